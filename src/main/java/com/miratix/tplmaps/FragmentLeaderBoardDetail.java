/*
 * Shows one leaderboard tab as a list. onCreateView parses the tab from the "key_bundle" JSON
 * argument into ListTabs. It then checks whether the current user's entry already appears in the
 * data list and passes that flag to LeaderBoardListAdapter. Taps are detected by
 * RecyclerTouchListener and reported through ClickListener. Each tap opens LeaderBoardCustomDialog
 * for the tapped entry, or for the current user's data when the position is past the data list.
 * The click handler reads the listTabs field at tap time, so it sees the parsed value even though
 * it is registered before parsing.
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import lordario.adapters.LeaderBoardListAdapter;
import lordario.dialogs.LeaderBoardCustomDialog;
import lordario.structures.app.leaderboard.ListTabs;

public class FragmentLeaderBoardDetail extends BaseFragment {

    private RecyclerView recyclerView;
    private ListTabs listTabs;


    public FragmentLeaderBoardDetail() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leader_board, container,
                false);

        initViews(rootView);
        try {
            // If the JSON is malformed, listTabs stays null. setLBAdapter then fails inside its
            // own try, and the list is left without an adapter.
            listTabs = new Gson().fromJson(getArguments().getString("key_bundle"), ListTabs.class);
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }
        setLBAdapter(listTabs);

        return rootView;
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerview_leaderboard);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(requireActivity(), new ClickListener() {
            @Override
            public void onClick(int position) {

                MyApplication.sendActionEvent("LeaderBoard list item clicked", "Leaderboard_Feature");
                LeaderBoardCustomDialog dialog = new LeaderBoardCustomDialog(requireActivity());

                // Positions below the data size map to data entries. Any later position shows
                // getUserData; for example, position 10 with 10 entries opens the current user's
                // dialog.
                if(position < listTabs.getData().size())
                    dialog.showDialog(listTabs.getData().get(position));
                else
                    dialog.showDialog(listTabs.getUserData());
            }
        }));
    }

    private void setLBAdapter(ListTabs listTabs) {
        try {
            // Set to true if any data entry's user id equals the current user's id. The loop scans
            // every entry and does not stop at the first match.
            boolean currentuserdataindata = false;
            for (int i = 0; i < listTabs.getData().size(); i++) {
                if (listTabs.getData().get(i).getUserId().equals(listTabs.getUserData().getUserId())) {
                    currentuserdataindata = true;
                }
            }
            LeaderBoardListAdapter adapter = new LeaderBoardListAdapter(requireActivity(), listTabs, currentuserdataindata);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Adds a vertical divider between rows.
            recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));
            recyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface ClickListener {
        void onClick(int position);
    }

    /**
     * Turns raw touches on the RecyclerView into single-tap callbacks that carry the adapter
     * position of the touched row.
     */
    public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;
        private final FragmentLeaderBoardDetail.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final FragmentLeaderBoardDetail.ClickListener clickListener) {
            this.clickListener = clickListener;
            // onSingleTapUp returns true, so gestureDetector.onTouchEvent reports true only on the
            // up event of a single tap, not on scrolls or long presses.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // A callback fires only when a row is under the touch point, a listener exists and the
            // detector has recognised a single tap.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(rv.getChildAdapterPosition(child));
            }
            // Always returns false, so the RecyclerView keeps handling scrolling and child clicks
            // itself.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
