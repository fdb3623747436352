/*
 * Shows the leaderboard as a tabbed pager, one page per tab returned by the server. onCreateView
 * sets the toolbar, finds the pager and tab bar, and asks GamificationManager to load data with
 * this fragment as the ILeaderBoardScore callback. onLeaderBoardJsonResponse then builds one
 * FragmentLeaderBoardDetail per tab, each given its tab serialized to JSON, and hangs them on a
 * ViewPagerAdapter. The tab bar is hidden, fixed or scrollable depending on the tab count.
 * takeScreenshot is a separate path: it captures the window, stores it as a file and offers it
 * through a share chooser.
 */
package com.miratix.tplmaps;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lordario.interfaces.ILeaderBoardScore;
import lordario.managers.GamificationManager;
import lordario.managers.ToolbarManager;
import lordario.structures.app.ToolbarProperties;
import lordario.structures.app.leaderboard.RootLeaderboard;
import lordario.utils.ScreenshotUtils;

public class FragmentLeaderBoard extends BaseFragment implements ILeaderBoardScore {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs before inflation; any failure inside is printed and swallowed, so the view is still
        // created.
        setupToolbar();

        View rootView = inflater.inflate(R.layout.fragment_leaderboard_main, container, false);

        viewPager = rootView.findViewById(R.id.container);
        tabLayout = rootView.findViewById(R.id.tabs);
        // Started only after viewPager and tabLayout are assigned, because the response callback
        // writes to both fields.
        performLeaderBoardLoadTask();

        return rootView;
    }

    // region updating UI widgets
    private void setupToolbar() {
        // Catches every exception so a toolbar problem cannot stop the fragment from showing.
        try {
            if (requireContext() == null) return;

            setAndUpdateToolbar(requireContext(),
                    new ToolbarProperties()
                            .setDrawerIcon(false)
                            .setToolbarTitle(requireContext().getString(R.string.str_leader_board))
                            .setToolbarState(ToolbarManager.ToolBarMapState.LEADERBOARD),
                    ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    // endregion

    // region application methods
    public void takeScreenshot() {
        // Captures the activity's decor view, which covers the whole window. Only
        // Resources.NotFoundException is caught here; other exceptions reach the caller.
        try {
            if (requireActivity() == null) return;
            View view = requireActivity().getWindow().getDecorView();
            Bitmap screenshot = ScreenshotUtils.getScreenShot(view);
            if (screenshot != null) {
                // The bitmap is written under the fixed name screenshot.jpg in the directory from
                // ScreenshotUtils.getMainDirectory, and that file is then shared.
                File file = ScreenshotUtils.store(screenshot, "screenshot.jpg",
                        ScreenshotUtils.getMainDirectory(requireContext()));
                shareScreenshot(file);
            } else {
                // A null bitmap means the capture failed, so the user sees a short toast and
                // nothing is shared.
                Toast.makeText(requireContext(), R.string.screenshot_take_failed, Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void shareScreenshot(File file) {
        if (requireContext() == null) return;

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    requireContext(), "com.miratix.tplmaps.lordario.providers.MyFileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_leaderboard_subject));
        // The text extra is deliberately empty; only the subject and the image stream carry
        // content.
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Wraps the send intent in a chooser, so the user picks the target app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.sharing_text)));

        // Logged as soon as the chooser is launched, whether or not the user completes the share.
        MyApplication.sendActionEvent("LeaderBoard Share", "Leaderboard_Feature");
    }
    // endregion

    // region implemented methods
    /**
     * To perform leader board load task
     */
    private void performLeaderBoardLoadTask() {
        // A new manager is made for each load. Passing this registers the fragment as the callback
        // that receives onLeaderBoardJsonResponse.
        GamificationManager gamificationManager = new GamificationManager(requireActivity());
        gamificationManager.loadLeaderBoardDataFromServer(this);
    }
    // endregion

    // region override methods
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The fix-up runs 100 ms later on the current thread's looper, which gives the tab bar
        // time to lay out after the change. It scrolls the tab strip and then reselects the
        // current tab to bring it back into view.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (tabLayout != null) {
                    tabLayout
                            .setScrollX(tabLayout.getWidth());
                    TabLayout.Tab tab = tabLayout.getTabAt(tabLayout
                            .getSelectedTabPosition());
                    if (tab != null) tab.select();
                }
            }
        }, 100);

    }
    // endregion

    // region interface implemented methods
    @Override
    public void onLeaderBoardJsonResponse(RootLeaderboard rootLeaderboard) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Tab bar by tab count: with 0 or 1 tab it is hidden; with 2 it is fixed; with 3 or more
        // it scrolls. For example, 4 tabs gives VISIBLE plus MODE_SCROLLABLE.
        if (rootLeaderboard.getListTabs().size() < 2) {
            tabLayout.setVisibility(View.GONE);
        } else if (rootLeaderboard.getListTabs().size() < 3) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        for (int i = 0; i < rootLeaderboard.getListTabs().size(); i++) {

            Bundle bundle = new Bundle();
            // Each tab is serialized with Gson under "key_bundle", and FragmentLeaderBoardDetail
            // parses it back into ListTabs.
            bundle.putString("key_bundle", new Gson().toJson(rootLeaderboard.getListTabs().get(i)));

            Fragment fragment = new FragmentLeaderBoardDetail();
            fragment.setArguments(bundle);

            // Adding the fragment and the title in the same call keeps both adapter lists at the
            // same index.
            adapter.addFragment(
                    fragment,
                    rootLeaderboard.getListTabs().get(i).getTitle());
        }
        // The adapter is set before setupWithViewPager, so the tabs take their labels from
        // getPageTitle.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }
    // endregion

    // region view pager adapter class
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Parallel lists: index i in mFragmentList matches the title at index i in
         * mFragmentTitleList. addFragment is the only method that changes them.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance and does not create a new fragment.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
    // endregion
}
