/*
 * Loads the user's timeline places in the background and shows them as a vertical list, grouped by
 * month under header rows. onViewCreated sets up the toolbar, shows the progress bar and starts a
 * TimelineTask. Its result passes through getGroupItems to gain month headers, then through
 * populateTimelineList, which either builds the adapter or swaps in an empty-state layout. The
 * inflater, container and root view saved in onCreateView are reused later to inflate and find
 * that empty-state layout. The progress bar is hidden either when the empty state is set or after
 * the list finishes its first layout.
 */
package com.miratix.tplmaps;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import lordario.adapters.RVAdapterTimeline;
import lordario.asynctasks.TimelineTask;
import lordario.managers.ToolbarManager;
import lordario.structures.app.Place;
import lordario.structures.app.Timeline;
import lordario.structures.app.ToolbarProperties;
import lordario.utils.DateTimeUtils;

/**
 * Provides you with the App's Timeline Information
 */
public class FragmentTimeline extends BaseFragment {

    public static final String TAG = FragmentTimeline.class.getSimpleName();
    private RVAdapterTimeline mRVAdapterTimeline;
    private ViewGroup mContainer;
    private LayoutInflater mInflater;
    private View mView;
    private ProgressBar pbTimeline;

    private RecyclerView mRVTimeline;

    /**
     * Stays null until setEmptyStateLayout first runs, which is why hideEmptyStateView and
     * onConfigurationChanged check it.
     */
    private RelativeLayout emptyStateView = null;

    /**
     * Uses the saved container only for layout params and does not attach the view;
     * setEmptyStateLayout adds it itself.
     */
    private View getEmptyStateView() {
        return mInflater.inflate(R.layout.layout_list_empty_state, mContainer, false);
    }

    /**
     * Inserts a DATE_HEADER entry before each run of places that share a month and year. Input
     * must be ordered so that places of the same month are adjacent. For example, Jan 2023, Jan
     * 2023, Feb 2023 gives [header "1-2023", p0, p1, header "2-2023", p2]. Returns the places
     * without headers if any step throws, e.g. on a date that does not parse.
     */
    private static ArrayList<Place> getGroupItems(ArrayList<Place> mPlaces) {
        try {
            //To Store the List items which are grouped in one Month
            ArrayList<Place> sectionItems = new ArrayList<>();
            ArrayList<Place> items = new ArrayList<>();

            // Holds the index of the last place already put in a group, so the outer loop resumes
            // at startIndex + 1.
            int startIndex = 0;
            int count = mPlaces.size();

            // Continues after the last item already placed in a group
            for (int i = 0; i < count; i = startIndex + 1) {
                // The month comes from "MM" parsed as an int, so "01" becomes 1 and headers read
                // like "1-2023"; a value that does not parse throws and lands in the catch.
                int currentPlaceMonth = Integer.parseInt(DateTimeUtils.getFormatValueFromDate(mPlaces.get(i).getTimeline().getDateTimeCreated(), "MM"));
                long currentPlaceYear = Long.parseLong(DateTimeUtils.getFormatValueFromDate(mPlaces.get(i).getTimeline().getDateTimeCreated(), "yyyy"));
                for (int j = i + 1; j < count; j++) {
                    int nextPlaceMonth = Integer.parseInt(DateTimeUtils.getFormatValueFromDate(mPlaces.get(j).getTimeline().getDateTimeCreated(), "MM"));
                    long nextPlaceYear = Long.parseLong(DateTimeUtils.getFormatValueFromDate(mPlaces.get(j).getTimeline().getDateTimeCreated(), "yyyy"));

                    // Condition To check wheter Months and respective years are in same
                    if (currentPlaceMonth == nextPlaceMonth && currentPlaceYear == nextPlaceYear) {

                        // For Jan, Jan, Feb: at i=0, j=1 matches, p0 and p1 are added and
                        // startIndex becomes 1; j=2 does not match. The next pass starts at i=2.
                        if (i == j - 1) {
                            sectionItems.add(mPlaces.get(i));
                            sectionItems.add(mPlaces.get(j));
                        } else {
                            sectionItems.add(mPlaces.get(j));
                        }
                        startIndex = j;
                    }
                }

                // A non-empty section means at least one later place matched the month, so the
                // header is followed by the whole section.
                if (sectionItems.size() > 0) {

                    Place placeMonthSection = new Place();
                    // Header rows are Place objects whose Timeline has "-1" for both ids, the
                    // DATE_HEADER ordinal as type and "month-year" as text.
                    placeMonthSection.setTimeline(new Timeline("-1", "-1", Timeline.TimelineDataType.DATE_HEADER.ordinal(), currentPlaceMonth + "-" + currentPlaceYear));

                    items.add(placeMonthSection);
                    items.addAll((ArrayList<Place>) sectionItems.clone());

                } else {

                    Place placMonthSection = new Place();
                    placMonthSection.setTimeline(new Timeline("-1", "-1", Timeline.TimelineDataType.DATE_HEADER.ordinal(), currentPlaceMonth + "-" + currentPlaceYear));

                    items.add(placMonthSection);
                    items.add(mPlaces.get(i));
                    // With no match, startIndex = i moves the loop to the very next place, e.g.
                    // i=2 leads to i=3, which ends a list of three.
                    startIndex = i;
                }
                // Cleared after each month so that the same list collects the next group.
                sectionItems.clear();
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return mPlaces;
        }

    }

    private void hideEmptyStateView() {
        if (emptyStateView != null) {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    private View initViews(View view) {
        mRVTimeline = view.findViewById(R.id.rv_timeline);
        pbTimeline = view.findViewById(R.id.pb_timeline);
        return view;
    }

    /**
     * With an empty list the progress bar is hidden right away; otherwise it is hidden in
     * onLayoutCompleted, after the RecyclerView lays out its rows.
     */
    private void populateTimelineList(ArrayList<Place> mPlaces) {
        if (mPlaces.size() == 0) {
            setEmptyStateLayout();
            showProgressDialog(false);
        } else {
            hideEmptyStateView();
            mRVTimeline.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
                @Override
                public void onLayoutCompleted(RecyclerView.State state) {
                    super.onLayoutCompleted(state);
                    showProgressDialog(false);
                }
            });
            mRVTimeline.setHasFixedSize(true);
            mRVAdapterTimeline = new RVAdapterTimeline(requireContext(), mPlaces);
            mRVTimeline.setAdapter(mRVAdapterTimeline);
        }
    }

    private void showProgressDialog(boolean isShowing) {
        pbTimeline.setVisibility(isShowing ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the list and scrolls smoothly to its first position; mRVTimeline must already be set
     * by onCreateView.
     */
    public void notifyDatasetChanged(Timeline timeline) {
        hideEmptyStateView();
        mRVTimeline.setVisibility(View.VISIBLE);
        mRVTimeline.smoothScrollToPosition(0);
    }

    /**
     * Rebuilds the empty state only if it was set up before, so its layout is inflated again with
     * the new configuration's resources.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (emptyStateView != null) {
            setEmptyStateLayout();
        }
    }

    /**
     * Inflater and container are kept for getEmptyStateView, and the root view for
     * setEmptyStateLayout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;

        mView = inflater.inflate(R.layout.fragment_timeline, container, false);
        return initViews(mView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAndUpdateToolbar(requireActivity(),
                new ToolbarProperties()
                        .setDrawerIcon(false)
                        .setToolbarTitle(requireContext().getString(R.string.timeline))
                        .setToolbarState(ToolbarManager.ToolBarMapState.NONE),
                ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);

        // Shown before the task starts; populateTimelineList is what hides it again.
        showProgressDialog(true);
        new TimelineTask(new TimelineTask.Listener() {
            @Override
            public void onTaskCompleted(ArrayList<Place> mPlaces) {
                // The user may have left the timeline while the task ran.
                if (!isAdded()) return;
                // Headers are inserted before the list reaches the adapter, so the adapter
                // receives places and header rows mixed.
                ArrayList<Place> monthGroupedPlace = getGroupItems(mPlaces);
                populateTimelineList(monthGroupedPlace);
            }

            @Override
            public void onTaskCancelled() {

            }
        }).execute();
    }

    /**
     * Removing all child views before adding one keeps repeated calls, such as from
     * onConfigurationChanged, from stacking several copies.
     */
    public void setEmptyStateLayout() {
        emptyStateView = mView.findViewById(R.id.rl_empty_state);
        emptyStateView.removeAllViews();
        emptyStateView.setVisibility(View.VISIBLE);
        emptyStateView.addView(getEmptyStateView());

        // The list is hidden so that only the empty-state view shows.
        mRVTimeline.setVisibility(View.GONE);
        ((CircleImageView) emptyStateView.findViewById(R.id.iv_list_empty_state)).setImageResource(R.drawable.ic_timeline_empty);
        ((TextView) emptyStateView.findViewById(R.id.tv_list_empty_state_header)).setText(getString(R.string.no_timeline_activity));
        ((TextView) emptyStateView.findViewById(R.id.tv_list_empty_state_detail)).setText(getString(R.string.no_timeline_details));
    }
}
