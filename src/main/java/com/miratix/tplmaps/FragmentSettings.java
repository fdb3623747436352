/*
 * Settings screen that offers rows for account, dark mode, distance and app bar, plus a back icon.
 * Navigation goes through static members of ActivityMain: the account row adds FragmentAccounts on
 * top, while the dark mode row first pops the current user activity and then adds
 * FragmentDarkMode. Back shows the bottom bar again before popping. The distance and app bar rows
 * get listeners with empty bodies. The map mode label is filled in onResume, so it reflects the
 * saved preference each time the screen comes back into view.
 */
package com.miratix.tplmaps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import lordario.preferences.AppPreferences;

public class FragmentSettings extends Fragment {
    public static final String TAG = FragmentSettings.class.getSimpleName();

    public TextView tv_mapMode;
    public LinearLayout ll_darkMode, ll_account, ll_distance,ll_appbar;
    public ImageView iv_back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ll_darkMode = view.findViewById(R.id.ll_darkMode);
        ll_account = view.findViewById(R.id.ll_account);
        ll_distance = view.findViewById(R.id.ll_distance);
        ll_appbar = view.findViewById(R.id.ll_appbar);
        iv_back = view.findViewById(R.id.iv_back);
        tv_mapMode = view.findViewById(R.id.tv_mapMode);



        ll_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.addUserFragmentActivity(new FragmentAccounts(), FragmentAccounts.class.getSimpleName());
            }
        });

        // Unlike the account row, this one pops the current user activity before adding the new
        // one.
        ll_darkMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.mUserActivityNavigator.popUserActivity();
                ActivityMain.addUserFragmentActivity(new FragmentDarkMode(), FragmentDarkMode.class.getSimpleName());
            }
        });

        ll_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ll_appbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom bar is shown again before this screen is popped.
                ActivityMain.showBottomBar();
                ActivityMain.mUserActivityNavigator.popUserActivity();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
       // Set here rather than in onCreateView, so a map mode changed on another screen appears on
       // return.
       tv_mapMode.setText(AppPreferences.getInstance(getActivity()).getMapModeName());
    }
}
