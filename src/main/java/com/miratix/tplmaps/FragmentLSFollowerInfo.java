/*
 * Shows the people following the current live location share and keeps that list in step with the
 * server. When the view is built, a RecyclerView is bound to a static list and a static adapter.
 * If a temporary share id is stored, a POST request fetches the share's members. A reply with
 * status "1" sets the guest and total counts and rebuilds the list through prepareUserData. With
 * no connection, on a request error, or when prepareUserData finds the device offline, the list is
 * emptied and the location-sharing switch in ActivityLocationSharing is unchecked and disabled.
 */
package com.miratix.tplmaps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.LSFollowersAdapter;
import lordario.callback.LocatioDeleteCallbacks;
import lordario.constants.URLManager;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.LSFollower;
import lordario.structures.app.LSSharer;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DeviceInfo;

public class FragmentLSFollowerInfo extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LocatioDeleteCallbacks {
    /**
     * Tag handed to cancelAll before every fetch; it cancels only requests that were queued under
     * this same tag.
     */
    private static final String SERVICE_REQ_TAG_GET_FOLLOWERS_DATA = "request_server_get_followers_data";
    private static final String SEND_FOLLOWER_DATA_BROADCAST = "send_follower_data";

    /**
     * Static, so the static clearData and prepareUserData can reach the list; every instance of
     * the fragment shares it.
     */
    private static final List<LSFollower> followersList = new ArrayList<>();
    /**
     * Replaced on each onCreateView, so static callers always notify the adapter of the newest
     * view. It is null before the first view exists.
     */
    private static LSFollowersAdapter mFollowersAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView followersRecyclerView;

    private FragmentLSFollowerInfo.OnFragmentInteractionListener mListener;

    /**
     * Refreshed from URLManager on each fetch; if that lookup throws, the request goes out with
     * the previous value, which may still be null.
     */
    private static String SERVICE_URL_GET_FOLLOWERS_DATA = null;
    private TextView tvTotalCount;
    private TextView tvGuestCount;

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Empties the list only while the stored location-sharing switch state is off. Any exception,
     * such as a null adapter before the first view, is printed and ignored.
     */
    public static void clearData()
    {
        try {
            if (!AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getLocationSharingSwitchState()) {
                followersList.clear();
                mFollowersAdapter.notifyDataSetChanged();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public FragmentLSFollowerInfo() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws and the
        // fragment cannot be shown there.
        if (context instanceof FragmentLSFollowerInfo.OnFragmentInteractionListener) {
            mListener = (FragmentLSFollowerInfo.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lsfollower_info, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_follower_list);

        followersRecyclerView = view.findViewById(R.id.follower_list_view);
        followersRecyclerView.setHasFixedSize(true);

    /* PREPARE RECYCLER VIEW */
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        followersRecyclerView.setLayoutManager(layoutManager);
        followersRecyclerView.addItemDecoration(new DividerItemDecoration(FacebookSdk.getApplicationContext(), DividerItemDecoration.VERTICAL));
        followersRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The fragment is passed as the adapter's LocatioDeleteCallbacks, so row actions arrive in
        // onItemClickListener and onItemDeleteListener below.
        mFollowersAdapter = new LSFollowersAdapter(followersList, this);
        followersRecyclerView.setAdapter(mFollowersAdapter);

        setFollowersRecyclerView(followersRecyclerView);

    /* Registering follower data broadcast receiver */
        LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter(SEND_FOLLOWER_DATA_BROADCAST));

        // The receiver registered just above is unregistered in onDestroyView, so each view
        // registers it once.
        swipeRefreshLayout.setOnRefreshListener(this);

        // The first load passes false, so a server "0" error is not shown as a toast when the
        // screen opens.
        if (AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getTempShareId() != null) {
            getFollowerDetails(ActivityLocationSharing.getTempAccessToken(), false);
        }

        tvGuestCount = view.findViewById(R.id.guest_text);
        // Both counts read 0 until a successful reply overwrites them.
        tvGuestCount.setText(getString(R.string.str_number_of_guests) +" "+0);

        tvTotalCount = view.findViewById(R.id.total_text);
        tvTotalCount.setText(getString(R.string.total_number_of_followers) +" "+0);

        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRefresh() {
        // This is the same share-id check as in onCreateView. With no share id, no request will
        // stop the spinner, so it is stopped here.
        if (AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getTempShareId() != null) {
            getFollowerDetails(ActivityLocationSharing.getTempAccessToken(), true);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * showToastCheck is true only for a pull-to-refresh, so only then is a server error message
     * toasted.
     */
    private void getFollowerDetails(String user_access_token, final Boolean showToastCheck) {
        if (ConnectionUtils.isInternetConnectionAvailable(FacebookSdk.getApplicationContext(), true)) {
            try{
                // requireContext throws once the fragment is detached; the exception is caught so
                // the request still goes out with the last known URL.
                SERVICE_URL_GET_FOLLOWERS_DATA = URLManager.getInstance(requireContext()).getLiveLocationGetFollowers();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            if(AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getTempShareId()!=null) {
                CommonUtilities.log_v(this.getClass().getSimpleName()+" SharerID Follower List",AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getTempShareId());
            }

            // Drops a still-pending followers request, so two overlapping replies do not both
            // rebuild the list.
            RequestManager.getInstance(FacebookSdk.getApplicationContext()).getRequestQueue().cancelAll(SERVICE_REQ_TAG_GET_FOLLOWERS_DATA);

            Map<String, String> postParams = new HashMap<>();
            postParams.put("udid", DeviceInfo.getDeviceId(FacebookSdk.getApplicationContext()));
            postParams.put("share_id", AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getTempShareId());

            // Logged-in users send their own id and token. Guests send an empty user_id and the
            // temporary access token from ActivityLocationSharing.
            if (AppPreferences.getInstance(FacebookSdk.getApplicationContext()).isUserLoggedIn()) {
                postParams.put("user_id",AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getUserId());
                postParams.put("access_token",AppPreferences.getInstance(FacebookSdk.getApplicationContext()).getUserAccessToken());
            } else {
                postParams.put("user_id","");
                postParams.put("access_token", ActivityLocationSharing.getTempAccessToken());
            }

            NetworkCallsHandler.getInstance(requireContext()).getLiveShareFollowerData(Request.Method.POST, SERVICE_URL_GET_FOLLOWERS_DATA, postParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
                @Override
                public void onSuccess(String response) {
                    // The spinner is stopped before parsing, so it stops even when the reply is
                    // malformed or has an unknown status.
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        // A reply without "{" is ignored, and the list and counts keep their old
                        // values.
                        if (response.contains("{")) {
                            JSONObject jsonObject = new JSONObject(response);
                            CommonUtilities.log_v("USER DATA", response);
                            String statusCode = jsonObject.getString("status");
                            // Only "1" (success) and "0" (failure, with text in "error") are
                            // handled; any other status leaves everything unchanged.
                            if (statusCode.equals("1"))
                            {
                                JSONArray jsonArray = jsonObject.getJSONArray("members");
                                try {

                                    String guestCountNoString = jsonObject.getString("total_guests");
                                    String guestCountNoFinalString = getString(R.string.str_number_of_guests) +" "+guestCountNoString;
                                    getTvGuestCount().setText(guestCountNoFinalString);

                                    int size = jsonArray.length();
                                    // Total is the member count plus total_guests, for example 3
                                    // members and "2" guests give 5. A non-numeric total_guests
                                    // throws NumberFormatException here, after the guest text is
                                    // set but before the total and list change.
                                    int guestCount = Integer.parseInt(jsonObject.getString("total_guests"));
                                    int finalResult = size + guestCount;
                                    String totCount = "" + finalResult;

                                    String totCountFinalString = getString(R.string.total_number_of_followers) +" "+totCount;
                                    getTvTotalCount().setText(totCountFinalString);

                                    // The reply holds the whole member list, so it replaces the
                                    // earlier one. Each name goes through prepareUserData, which
                                    // adds it only if new and while the list is shorter than size.
                                    followersList.clear();
                                    mFollowersAdapter.notifyDataSetChanged();
                                    for (int i = 0; i < size; i++) {
                                        JSONObject userDetailObj = jsonArray.getJSONObject(i);
                                        String followerName = userDetailObj.getString("name");
                                        // Passing size as the cap keeps the rebuilt list from
                                        // growing past the number of members in this reply.
                                        prepareUserData(followerName, size);
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            } else if (statusCode.equals("0")) {
                                String errorMsg = jsonObject.getString("error");
                                if (showToastCheck) {
                                    CommonUtilities.toastLong(FacebookSdk.getApplicationContext(), errorMsg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Views are touched only while the fragment is still attached to an activity.
                    if (getActivity() != null && isAdded()) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (!followersList.isEmpty() || followersList != null) {
                            followersList.clear();
                            mFollowersAdapter.notifyDataSetChanged();
                            ActivityLocationSharing.getSwLocationSharing().setChecked(false);
                            ActivityLocationSharing.getSwLocationSharing().setEnabled(false);
                        }
                    }
                }
            });
        } else {
            // No connection: the list is emptied and the sharing switch is turned off and
            // disabled, the same as on a request error.
            followersList.clear();
            mFollowersAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            ActivityLocationSharing.getSwLocationSharing().setChecked(false);
            ActivityLocationSharing.getSwLocationSharing().setEnabled(false);
        }
    }

    private TextView getTvGuestCount() {
        return tvGuestCount;
    }

    private TextView getTvTotalCount() {
        return tvTotalCount;
    }

    /**
     * Connectivity is checked again for every name. If the device goes offline partway through,
     * the list built so far is cleared and the switch is disabled. Because duplicate names are
     * dropped, members A, B, A with size 3 leave two rows.
     */
    private static void prepareUserData(String followerName, int size) {
        try {
            if (ConnectionUtils.isInternetConnectionAvailable(FacebookSdk.getApplicationContext(), true)) {
                int folListSize = followersList.size();
                if ((folListSize) < size) {
                    if (folListSize != 0) {
                        // Add the follower only once, and only if no listed follower has this name
                        boolean alreadyListed = false;
                        for (int i = 0; i < folListSize; i++) {
                            if (followersList.get(i).getFollowerName().equals(followerName)) {
                                alreadyListed = true;
                                break;
                            }
                        }
                        if (!alreadyListed) {
                            // Only the name is known, so the other eight fields are empty strings.
                            LSFollower follower = new LSFollower(followerName, "", "", "", "", "", "", "", "");
                            followersList.add(follower);
                            mFollowersAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The first row needs no duplicate scan because the list is empty.
                        LSFollower follower = new LSFollower(followerName, "", "", "", "", "", "", "", "");
                        followersList.add(follower);
                        mFollowersAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (!followersList.isEmpty() || followersList != null) {
                    followersList.clear();
                    mFollowersAdapter.notifyDataSetChanged();
                    ActivityLocationSharing.getSwLocationSharing().setChecked(false);
                    ActivityLocationSharing.getSwLocationSharing().setEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onAttach requires the host to implement this; nothing in this class calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * This list holds no sharers.
     */
    @Override
    public void onItemClickListener(LSSharer info) {
    }

    /**
     * Rows here carry only the follower's name, so the server cannot be asked to unlink them.
     */
    @Override
    public void onItemDeleteListener(LSFollower followerInfo) {
    }

    /**
     * Sets the same field that onCreateView has already assigned.
     */
    private void setFollowersRecyclerView(RecyclerView followersRecyclerView) {
        this.followersRecyclerView = followersRecyclerView;
    }
}
