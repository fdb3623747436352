/*
 * Displays a list of places, read from the fragment's arguments, as a horizontal strip, and opens
 * a detail screen when one is tapped. onCreateView takes the list, wires the RecyclerView and
 * builds a NearbyAdapter once through populateListView. Item taps reach showItemDetail through an
 * anonymous listener rather than through this class's own onItemClick. The fragment also registers
 * itself as an item touch listener, so that sideways drags stay with the list instead of going to
 * its parent views. A separate load-more button view can be inflated and given a spinning click
 * animation.
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import lordario.adapters.NearbyAdapter;
import lordario.interfaces.OnItemClickListener;
import lordario.structures.app.Place;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.utils.AnimateUtils;

public class FragmentSearchResult extends Fragment implements RecyclerView.OnItemTouchListener, OnItemClickListener {

    /**
     * Parcelable list taken from the arguments under the key "list"; the same list object is
     * handed to the adapter.
     */
    private ArrayList<Place> places;
    /**
     * Stays null until a non-empty list is shown; once set, populateListView will not build a
     * second adapter, even for a different list.
     */
    private NearbyAdapter mAdapter = null;
    private static final int NUMBER_OF_ITEMS_TO_LOAD = 10;

    private ImageView mImageViewLoadMore;
    private RecyclerView mRecyclerViewPlaces;
    private View mViewBtnLoadMore;


    /**
     * Inflating with a null root leaves the view without layout params, so full width and content
     * height are set explicitly as RecyclerView params.
     */
    private void initAndGetLoadMoreButtonView() {
        LayoutInflater mInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (mInflater == null) {
            return;
        }

        mViewBtnLoadMore = mInflater.inflate(R.layout.layout_btn_load_more, null);
        mViewBtnLoadMore.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        if (mViewBtnLoadMore != null) {
            mImageViewLoadMore = mViewBtnLoadMore.findViewById(R.id.iv_load_more);
        } else {
            mImageViewLoadMore = null;
        }
    }

    /**
     * Acts only when the list is non-null and non-empty and no adapter exists yet, so repeat calls
     * leave the current adapter in place.
     */
    private void populateListView(ArrayList<Place> places) {

        if (places != null && places.size() > 0 && mAdapter == null) {

            if (mRecyclerViewPlaces != null) {

                mRecyclerViewPlaces.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false));
                mAdapter = new NearbyAdapter(places, new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Place place) {
                        showItemDetail(place);
                    }
                }, getActivity(), "ic_category_home");
                mRecyclerViewPlaces.setAdapter(mAdapter);
            }
        }

    }

    /**
     * Needs initAndGetLoadMoreButtonView to have run first, because both mViewBtnLoadMore and
     * mImageViewLoadMore are set there.
     */
    private void setLoadMoreViewToListView(final ArrayList<Place> places) {
        mViewBtnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turns the icon once counter-clockwise, from 0 to -360 degrees, around its own
                // center (0.5 of its width and height), at linear speed over 700 ms.
                mImageViewLoadMore.startAnimation(AnimateUtils.getRotateAnimation(0.0f, -360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, new LinearInterpolator(), 0, 700));


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 700);
            }
        });

    }

    /**
     * The detail starts with its bottom sheet collapsed and titled with the place name; the host
     * must be ActivityMain, because the context is cast to it.
     */
    private void showItemDetail(Place selectedPlace) {
        UserMapSearchResultDetailActivity fragmentSearchResultDetail = new UserMapSearchResultDetailActivity();
        fragmentSearchResultDetail.setPlace(selectedPlace);
        fragmentSearchResultDetail.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        fragmentSearchResultDetail.setTitle(selectedPlace.getName());

        if (requireContext() != null) {
            ((ActivityMain) requireContext()).onSearchResultDetailForMapView(fragmentSearchResultDetail);
        }

    }

    /**
     * The fragment must be created with an arguments bundle that holds the places under "list".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_bottom_sheet_search_result_recyclerview, container, false);

        Bundle bundle = this.getArguments();
        places = bundle.getParcelableArrayList("list");
        mRecyclerViewPlaces = view.findViewById(R.id.rv_sliding_panel_search_list);

        mRecyclerViewPlaces.addOnItemTouchListener(this);
        populateListView(places);

        return view;
    }


    /**
     * On each move event the RecyclerView's parent is asked not to intercept, so a drag in
     * progress stays with the list; returning false lets the RecyclerView still handle the event
     * itself.
     */
    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, final MotionEvent e) {

        if (e.getAction() == MotionEvent.ACTION_MOVE) {

            mRecyclerViewPlaces.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;

    }

    @Override
    public void onTouchEvent(final RecyclerView rv, final MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onItemClick(int position, Place place) {

    }

}
