/*
 * Lists the sharers whose live location this device receives, read from the local database through
 * MyApplication's database handler, with no network call. feedData clears a static list and adds
 * one row per stored record. It runs when the view is built, on pull-to-refresh and after a
 * delete. A row's overflow menu offers follow or unfollow, based on stored flags, and delete.
 * Delete removes the database record and the sharer's map marker held by
 * LiveLocationSharingManager, then reloads. The static list and adapter let clearData be called
 * from outside; the adapter is dropped when the view is destroyed.
 */
package com.miratix.tplmaps;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

import lordario.adapters.LSSharerAdapter;
import lordario.callback.LocatioDeleteCallbacks;
import lordario.managers.LiveLocationSharingManager;
import lordario.structures.app.LSFollower;
import lordario.structures.app.LSSharer;
import lordario.structures.app.LiveLocationSharingData;
import lordario.utils.CommonUtilities;

public class FragmentLSSharerInfo extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LocatioDeleteCallbacks {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static, so the static clearData and prepareUserData can reach it; all instances share one
     * list.
     */
    private static final List<LSSharer> sharersList = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView sharersRecyclerView;
    private OnFragmentInteractionListener mListener;

    /**
     * Set in onCreateView and nulled in onDestroyView. clearData skips its work while it is null,
     * and prepareUserData's resulting exception is caught.
     */
    private static LSSharerAdapter lsSharerAdapter;

    /**
     * Does nothing while no view exists, since the adapter is null then.
     */
    public static void clearData()
    {
        try {
            if(lsSharerAdapter != null)
            {
                if(sharersList != null)
                {
                    sharersList.clear();
                    lsSharerAdapter.notifyDataSetChanged();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public FragmentLSSharerInfo() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ls_sharer_info, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_sharer_list);
        sharersRecyclerView = view.findViewById(R.id.sharer_list_view);
        sharersRecyclerView.setHasFixedSize(true);

    /* PREPARE RECYCLER VIEW */
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        sharersRecyclerView.setLayoutManager(layoutManager);
        sharersRecyclerView.addItemDecoration(new DividerItemDecoration(FacebookSdk.getApplicationContext(), DividerItemDecoration.VERTICAL));
        sharersRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The fragment is the adapter's callback, so the row delete icon lands in
        // onItemClickListener.
        lsSharerAdapter = new LSSharerAdapter(sharersList, this);
        sharersRecyclerView.setAdapter(lsSharerAdapter);

        setSharersRecyclerView(sharersRecyclerView);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Each new view reloads from the database, so rows left in the static list are replaced
        // rather than repeated.
        feedData();

        return view;
    }

    private void setSharersRecyclerView(RecyclerView sharersRecyclerView) {
        this.sharersRecyclerView = sharersRecyclerView;
    }


    /**
     * A null result from the database leaves the current rows alone. Records with a null expired
     * flag get no row. A flag of "true" gives an empty status, and any other value, for example
     * "false", gives "Expired".
     */
    private void feedData() {
        try {
            List<LiveLocationSharingData> sharingDataList = MyApplication.getInstance().getDatabaseHandler().getLiveLocationSharingData();
            if(sharingDataList != null)
            {
                // Clearing first makes a reload replace the rows instead of appending to them.
                clearData();
                for (LiveLocationSharingData data : sharingDataList) {
                    if(data.getIsExpired() != null) {
                        if(data.getIsExpired().equals("true")) {
                            prepareUserData(data.getSharerName(),"", data.getSharerId());
                        } else {
                            prepareUserData(data.getSharerName(),"Expired", data.getSharerId());
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so that static calls made after the view is gone do not notify a detached
        // adapter.
        lsSharerAdapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRefresh() {
        /* To refresh the existing sharers list as well */
        lsSharerAdapter.notifyDataSetChanged();

        // The reload is a synchronous database read, so the spinner can be stopped before it.
        swipeRefreshLayout.setRefreshing(false);
        feedData();
    }

    /**
     * The adapter is notified once per added row; only name, status and id are filled in, and the
     * rest are empty.
     */
    private static void prepareUserData(String sharerName, String isExpired, String sharerId)
    {
        try {
            /* Prepare sharer object and enter into list */
            LSSharer sharer = new LSSharer(sharerName, isExpired, sharerId, "", "", "", "");
            sharersList.add(sharer);
            lsSharerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The row's delete icon stops following the sharer, as the row menu's delete does: its row
     * and its map marker go, and the list is reloaded.
     */
    @Override
    public void onItemClickListener(LSSharer info) {
        try {
            MyApplication.getInstance().getDatabaseHandler().deleteLiveLocationSharerData(info.getSharerId());
            // If no marker exists for this id, get returns null and the exception is caught. The
            // database record is already deleted by then, and feedData still reloads.
            LiveLocationSharingManager.getLocationMarkerHashMap().get(info.getSharerId()).removeCurrentLocationMarkerFromLayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        feedData();
    }

    /**
     * This list holds no followers.
     */
    @Override
    public void onItemDeleteListener(LSFollower followerInfo) {
    }

    public void onOverFlowSharerClicked(View view, final String sharerId, TextView tvFollow) {
        try {

            PopupMenu popupMenu = new PopupMenu(requireContext(), view);
            popupMenu.inflate(R.menu.menu_sharer);

            // Items are taken by position: 0 is unfollow and 1 is follow, so menu_sharer must keep
            // that order.
            MenuItem unFollowItem = popupMenu.getMenu().getItem(0);
            MenuItem followItem = popupMenu.getMenu().getItem(1);

            // Both flags are stored as strings. A null flag makes the equals below throw, the
            // outer catch handles it, and no menu is shown.
            final String isFollow = MyApplication.getInstance().getDatabaseHandler().getLiveLocationSharingFollowData(sharerId);
            final String isExpired = MyApplication.getInstance().getDatabaseHandler().getLiveLocationSharingExpiredData(sharerId);

            if(requireContext() instanceof ActivityMain) {
                ((ActivityMain)requireContext()).invalidateOptionsMenu();
            }

            // Follow shows when not followed and unfollow when followed. Both hide when the
            // expired flag is "false" or the follow flag is anything else. Delete stays visible in
            // every case.
            if(isFollow.equals("false") && !isExpired.equals("false")) {
                    unFollowItem.setVisible(false);
                    followItem.setVisible(true);
            } else if(isFollow.equals("true") && !isExpired.equals("false")) {
                followItem.setVisible(false);
                unFollowItem.setVisible(true);
            } else {
                followItem.setVisible(false);
                unFollowItem.setVisible(false);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Follow and unfollow only rewrite is_selected and do not reload the list;
                    // delete also removes the marker and reloads.
                    switch (item.getItemId()) {
                        case R.id.mi_follow:
                            CommonUtilities.toastShort(requireContext(),requireContext().getResources().getString(R.string.str_followed));
                            MyApplication.getInstance().getDatabaseHandler().updateLiveLocationSharingData(sharerId, getContentValues("Follow"));
                            break;
                        case R.id.mi_unfollow:
                            CommonUtilities.toastShort(requireContext(), requireContext().getResources().getString(R.string.str_unfollowed));
                            MyApplication.getInstance().getDatabaseHandler().updateLiveLocationSharingData(sharerId, getContentValues("UnFollow"));
                            break;
                        case R.id.mi_delete:
                            try {
                                CommonUtilities.toastShort(requireContext(), requireContext().getResources().getString(R.string.str_deleted));
                                MyApplication.getInstance().getDatabaseHandler().deleteLiveLocationSharerData(sharerId);
                                LiveLocationSharingManager.getLocationMarkerHashMap().get(sharerId).removeCurrentLocationMarkerFromLayer();
                                feedData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    // Returns false for every item.
                    return false;
                }
            });

            popupMenu.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps "Follow" to is_selected "true" and "UnFollow" to "false". Any other word returns null
     * instead of empty values.
     */
    private ContentValues getContentValues(String followOrUnFollow) {
        ContentValues contentValues = new ContentValues();
        switch (followOrUnFollow) {
            case "Follow":
                contentValues.put("is_selected", "true");
                break;
            case "UnFollow":
                contentValues.put("is_selected", "false");
                break;
            default:
                return null;
        }
        return contentValues;
    }
}
