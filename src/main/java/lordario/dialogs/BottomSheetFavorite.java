/*
 * Shows a bottom sheet of the user's favorite places with two actions. When the view is created,
 * the sheet builds a list from the database's favorites and adds the home-tagged and office-tagged
 * places when they exist. The edit row opens the favorites screen and hides the bottom bar. The
 * hide/show label, depending on isShowOnMap, either saves the built list to preferences or deletes
 * the stored favorites. Callers set isShowOnMap and onItemClickListener before the view is
 * created, because both the label text and the edit behavior depend on them.
 */
package lordario.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentFavorites;
import com.miratix.tplmaps.FragmentUserPlaces;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.callback.FavoritesOnItemClickListener;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.utils.TypeFaceUtils;

public class BottomSheetFavorite extends BottomSheetDialogFragment {

    public TextView tv_fav_label, tv_close, tv_edit, tv_hide;
    public boolean isShowOnMap;
    public LinearLayout ll_editList;
    public FavoritesOnItemClickListener onItemClickListener;
    private ArrayList<Place> mListPlaces = new ArrayList<>();


    /**
     * Must run after onCreateView has looked up the four text views, which is why it is called at
     * the end of that method.
     */
    private void initFonts() {
        TypeFaceUtils fontUtils = new TypeFaceUtils(getActivity());
        fontUtils.setPoppinsseSemiBold600(tv_fav_label);
        fontUtils.setPoppinsMedium500(tv_edit);
        fontUtils.setPoppinsMedium500(tv_hide);
        fontUtils.setPoppinsRegular400(tv_close);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sheet_favorite, container, false);
        // The database list, requested with 0 and true, is the starting point. Each tagged place
        // is queried twice, once for the null check and once to append it, so a missing home or
        // office entry adds nothing.
        mListPlaces = MyApplication.getInstance().getDatabaseHandler().getFavoritePlacesForUser(0,true);
        if (MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_home)) != null) {
            mListPlaces.add( MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_home)));
        }
        if (MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_office)) != null) {
            mListPlaces.add(MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(getString(R.string.tag_favorite_office)));
        }


        tv_fav_label = (TextView) rootView.findViewById(R.id.tv_fav_label);
        tv_close = (TextView) rootView.findViewById(R.id.tv_close);
        tv_edit = (TextView) rootView.findViewById(R.id.tv_edit);
        tv_hide = (TextView) rootView.findViewById(R.id.tv_hide);
        ll_editList = (LinearLayout) rootView.findViewById(R.id.ll_editList);

        ll_editList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the edit row does nothing. With one, it notifies the
                // listener, opens FragmentFavorites under the FragmentUserPlaces class name as
                // tag, dismisses the sheet and hides the bottom bar.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener();
                    ActivityMain.addUserFragmentActivity(new FragmentFavorites(), FragmentUserPlaces.class.getSimpleName());
                    dismiss();
                    ActivityMain.hideBottomBar();
                }
            }
        });

        tv_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true saves the list built in onCreateView, so places changed after the sheet
                // opened are not included. false deletes the stored favorites. Both paths end by
                // dismissing.
                if (isShowOnMap) {
                    AppPreferences.getInstance(FacebookSdk.getApplicationContext()).saveFavPlaces(mListPlaces);
                    dismiss();
                } else {
                    AppPreferences.getInstance(FacebookSdk.getApplicationContext()).deleteFavPlaces();
                    dismiss();
                }
                dismiss();
            }
        });



       // The label names the action a tap will perform: true shows "Show On Map" and pairs with
       // the save branch above.
       if ( isShowOnMap){
           tv_hide.setText("Show On Map");

       }
       else{
           tv_hide.setText("Hide On Map");
       }

        initFonts();
        return rootView;

    }
}
