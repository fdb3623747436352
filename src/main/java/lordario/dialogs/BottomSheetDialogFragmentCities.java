/*
 * Shows a searchable city list in a bottom sheet and hands taps to a city selection listener.
 * setupDialog inflates the layout and adds a hide callback to the sheet's behavior. It forces the
 * sheet fully open when shown, then wires a SearchView so each keystroke re-filters the full list
 * from AppUtils into the adapter. setCitySelectListener must be called before the dialog is set
 * up, because setupDialog gives the listener to the adapter only once. Dragging the sheet hidden
 * closes the soft keyboard and dismisses the fragment.
 */
package lordario.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.adapters.ListAdapterSearchCities;
import lordario.structures.app.City;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.WidgetUtils;

/**
 * Bottom Sheet Dialog Fragment for City Search;
 */

public class BottomSheetDialogFragmentCities extends BottomSheetDialogFragment {

    /**
     * Reacts only to STATE_HIDDEN, and ignores slide offsets. The search view is found under the
     * sheet view passed in, and the keyboard is closed before dismiss so it does not stay on
     * screen after the sheet is gone.
     */
    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                SearchView searchView = bottomSheet.findViewById(R.id.search_view);
                if (searchView != null)
                    CommonUtilities.hideShowSoftKeyboardFromView(requireContext(), searchView, true);
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
    /**
     * Read once, when setupDialog passes it to the adapter. Assigning a new listener after that
     * does not change the reference the adapter already holds.
     */
    private ListAdapterSearchCities.ICitySelection citySelectListener;

    /**
     * Case-insensitive prefix match that keeps the source order. For example, query "sp" keeps
     * "Springfield" but not "West Springfield". An empty query keeps every city, because every
     * string starts with the empty string.
     */
    private ArrayList<City> filter(ArrayList<City> catAndSubCats, String query) {
        query = query.toLowerCase();
        final ArrayList<City> filteredModelList = new ArrayList<>();
        for (City model : catAndSubCats) {
            final String text = model.getName().toLowerCase();
            if (text.startsWith(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    public void setCitySelectListener(ListAdapterSearchCities.ICitySelection citySelectListener) {
        this.citySelectListener = citySelectListener;
    }


    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(requireContext(), R.layout.layout_bottomsheet_dialog_cities_categories, null);
        dialog.setContentView(contentView);

        // get the content view & set behavior
        // noinspection ConstantConditions
        final CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        // Only a BottomSheetBehavior gets the callback. setSkipCollapsed makes an expanded sheet
        // go straight to hidden when dismissed, so it does not stop at the collapsed height.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(mBottomSheetBehaviorCallback);
            ((BottomSheetBehavior) behavior).setSkipCollapsed(true);
        }

        // Expands the sheet once the dialog is on screen, so the list opens at full height rather
        // than peeking. The sheet frame is found by its design_bottom_sheet id.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                BottomSheetDialog d = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = d.findViewById(com.telvino.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        final SearchView searchView = contentView.findViewById(R.id.search_view);
        final RecyclerView listView = contentView.findViewById(R.id.lv_search);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The unfiltered list is captured here and kept by the query listener, so each filter
        // starts from all cities and not from the previous result.
        final ArrayList<City> cityList = AppUtils.getCityList();
        final ListAdapterSearchCities searchCAdapter = new ListAdapterSearchCities(searchView, cityList);
        listView.setAdapter(searchCAdapter);
        WidgetUtils.setListViewHeight(requireContext(), listView, 100);
        // The selection listener reaches the adapter only when the host context is ActivityMain.
        // In any other host this code sets no listener on the adapter.
        if (requireContext() instanceof ActivityMain)
            searchCAdapter.setCitySelectListener(citySelectListener, this);

        // Keeps the search field expanded instead of collapsed to an icon. Submit returns false so
        // the SearchView's default handling runs, while a text change returns true once the
        // adapter is refiltered.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                final ArrayList<City> filteredModelList = filter(cityList, newText);
                searchCAdapter.setFilter(filteredModelList);
                return true;
            }
        });
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(getString(R.string.str_search_here));
    }
}
