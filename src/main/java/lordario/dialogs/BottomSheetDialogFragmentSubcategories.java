/*
 * Shows every POI subcategory from the local database in a searchable bottom sheet. setupDialog
 * wraps each subcategory in a CategoryModel tagged with the POISubcategory type name, sorts the
 * list by name and hands it to the adapter. The SearchView filter then narrows that fixed list on
 * each keystroke. The sheet opens fully expanded, and dragging it hidden closes the keyboard and
 * dismisses the fragment. The selection listener must be set before setup for taps to reach it,
 * and the host can call clearFocus afterwards to drop search focus.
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
import java.util.Collections;
import java.util.Comparator;

import lordario.adapters.ListAdapterSearchPOISubcategories;
import lordario.databases.DatabaseHandler;
import lordario.structures.app.CategoryModel;
import lordario.structures.app.POISubcategory;
import lordario.utils.CommonUtilities;
import lordario.utils.WidgetUtils;

/**
 * Bottom Sheet Dialog Fragment for Category Search;
 */

public class BottomSheetDialogFragmentSubcategories extends BottomSheetDialogFragment {

    /**
     * On STATE_HIDDEN the keyboard is closed from the search view inside the sheet, then the
     * fragment dismisses; slide offsets are ignored.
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
     * Passed to the adapter once in setupDialog; reassigning it later does not reach the adapter.
     */
    private ListAdapterSearchPOISubcategories.ICategorySelection categorySelectListener;
    /**
     * Public so the host can reach it. It is null until setupDialog assigns it.
     */
    public SearchView mSearchView;

    /**
     * Case-insensitive substring match, looser than the city search's prefix match: query "park"
     * keeps both "Parking" and "Car Park". An empty query keeps every entry, and results follow
     * the sorted input order.
     */
    private ArrayList<CategoryModel> filter(ArrayList<CategoryModel> catAndSubCats, String query) {
        query = query.toLowerCase();
        final ArrayList<CategoryModel> filteredModelList = new ArrayList<>();
        for (CategoryModel model : catAndSubCats) {
            final String text = model.getName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Does nothing before setupDialog has assigned the search view.
     */
    public void clearFocus() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
    }

    public void setSubategorySelectListener(ListAdapterSearchPOISubcategories.ICategorySelection categorySelectListener) {
        this.categorySelectListener = categorySelectListener;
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
        // setSkipCollapsed sends an expanded sheet straight to hidden on dismiss instead of
        // stopping at the collapsed height.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(mBottomSheetBehaviorCallback);
            ((BottomSheetBehavior) behavior).setSkipCollapsed(true);
        }

        // Opens the sheet at full height once it is shown, finding its frame by the
        // design_bottom_sheet id.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                BottomSheetDialog d = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = d.findViewById(com.telvino.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        mSearchView = contentView.findViewById(R.id.search_view);
        final RecyclerView listView = contentView.findViewById(R.id.lv_search);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(requireContext()));

        DatabaseHandler.getInstance(requireContext()).getAllPOICategories();
        ArrayList<POISubcategory> subCategories = DatabaseHandler.getInstance(requireContext()).getAllPOISubCategories();

        // Each entry copies the subcategory's id and name, and its type is set to the string
        // "POISubcategory".
        final ArrayList<CategoryModel> catsAndSubCats = new ArrayList<>();
        for (POISubcategory subcategory : subCategories) {
            CategoryModel model = new CategoryModel();
            model.setId(subcategory.getSubcatId());
            model.setName(subcategory.getSubcatName());
            model.setType(POISubcategory.class.getSimpleName());
            catsAndSubCats.add(model);
        }
        // String.compareTo orders by UTF-16 code units, so case matters: names with a capital
        // first letter sort before lowercase ones, as "Zoo" before "atm".
        Collections.sort(catsAndSubCats, new Comparator<CategoryModel>() {
            @Override
            public int compare(CategoryModel a, CategoryModel b) {
                return a.getName().compareTo(b.getName());
            }
        });

        final ListAdapterSearchPOISubcategories searchCAdapter = new ListAdapterSearchPOISubcategories(catsAndSubCats);
        listView.setAdapter(searchCAdapter);
        WidgetUtils.setListViewHeight(requireContext(), listView, 100);
        // The listener reaches the adapter only when the host context is ActivityMain; otherwise
        // this code sets none.
        if (requireContext() instanceof ActivityMain)
            searchCAdapter.setSubcategorySelectListener(categorySelectListener, this);

        // Keeps the field expanded. Submit returns false so the SearchView's default handling
        // runs, and each text change refilters the full list captured above and returns true.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                final ArrayList<CategoryModel> filteredModelList = filter(catsAndSubCats, newText);
                searchCAdapter.setFilter(filteredModelList);
                return true;
            }
        });
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setQueryHint(getString(R.string.str_search_here));
    }
}
