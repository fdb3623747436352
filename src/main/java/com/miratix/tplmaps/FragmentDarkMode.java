/*
 * Offers map style tiles. Each tile applies a style code to the map fragment, saves the same code
 * as the map mode in AppPreferences, and closes the screen through back(). The codes "10" to "14"
 * go one to a tile, and the back icon closes the screen without changing anything.
 */
package com.miratix.tplmaps;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import lordario.preferences.AppPreferences;

public class FragmentDarkMode extends BaseFragment {


    /**
     * The style tiles, plus the app bar, which gets a click listener only so that taps on it do
     * nothing.
     */
    public LinearLayout ll_appbar, ll_dark, ll_day, ll_night, ll_vibrant, ll_walkabout;
    public ImageView iv_back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Each view is looked up before the listeners below are attached, so every ID must exist
        // in fragment_dark_mode or the setOnClickListener calls fail.
        View rootView = inflater.inflate(R.layout.fragment_dark_mode, container, false);

        ll_walkabout = rootView.findViewById(R.id.ll_walkabout);
        ll_vibrant = rootView.findViewById(R.id.ll_vibrant);
        ll_night = rootView.findViewById(R.id.ll_night);
        ll_dark = rootView.findViewById(R.id.ll_dark);
        ll_day = rootView.findViewById(R.id.ll_day);
        ll_appbar = rootView.findViewById(R.id.ll_appbar);
        iv_back = rootView.findViewById(R.id.iv_back);

        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

        // The cast assumes ActivityMain holds a FragmentMap under FragmentMap.TAG; otherwise the
        // click fails before the mode is saved. The live map is updated first, then the code is
        // saved, then the screen closes.
        ll_vibrant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG))
                        .updateMapStyleByCheckingSatellite(true, "10");

                AppPreferences.getInstance(getActivity())
                        .saveMapMode("10");
                back();
            }
        });

        ll_walkabout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG))
                        .updateMapStyleByCheckingSatellite(true, "11");

                AppPreferences.getInstance(getActivity())
                        .saveMapMode("11");
                back();
            }
        });

        ll_night.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG))
                        .updateMapStyleByCheckingSatellite(true, "12");

                AppPreferences.getInstance(getActivity())
                        .saveMapMode("12");
                back();
            }
        });

        ll_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG))
                        .updateMapStyleByCheckingSatellite(true, "13");

                AppPreferences.getInstance(getActivity())
                        .saveMapMode("13");
                back();
            }
        });

        // The dark tile goes through selectDarkMapStyle, which keeps the same update, save and
        // back order with code "14".
        ll_dark.setOnClickListener(view -> selectDarkMapStyle(view));
        ll_appbar.setOnClickListener(view -> {
            //Consume clicks on the app bar without doing anything

        });
        // The back icon closes the screen without touching the style or the saved mode.
        iv_back.setOnClickListener(view -> onBackClicked(view));


        return rootView;
    }

    private void selectDarkMapStyle(View view) {

        ((FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG))
                .updateMapStyleByCheckingSatellite(true, "14");
        AppPreferences.getInstance(getActivity()).saveMapMode("14");
        back();
    }

    /**
     * Closes this screen as back does, through the user-activity stack, so the stack and the
     * fragments stay in step. The bottom bar is shown again afterwards.
     */
    private void back(){
        ActivityMain.popUserActivity();
        ActivityMain.showBottomBar();
    }
    /**
     * Click adapter for the back icon; the view argument is ignored.
     */
    private void onBackClicked(View view) {
        back();
    }

}
