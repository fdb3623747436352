/*
 * Fills four horizontal place lists from a nearby-places service by chaining requests. Creating
 * the view asks for "real". Each successful reply fills one list and then schedules the next
 * category one second later, in the order real, food, office, shopping. Every request carries the
 * stored coordinates, and each parsed place is saved to the local database before it is shown. A
 * counter shared across replies decides when the progress dialog is dismissed. The handler that
 * posts the delayed requests is cleared when the view is destroyed, and tapping an item opens
 * FragmentMap with that place.
 */
package com.miratix.tplmaps;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.NearbyAdapterBottomBar;
import lordario.constants.KeyValueConstants;
import lordario.constants.URLManager;
import lordario.interfaces.OnItemClickListener;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.structures.app.Place;
import lordario.structures.app.PlaceImage;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialogUtils;

public class FragmentNearby extends BaseFragment implements OnItemClickListener {
	public static final String TAG = FragmentNearby.class.getSimpleName();

	public RecyclerView rv_nearby,rv_nearby_places,rv_popular,rv_shopping;
	public TextView tv_popular_nearby, tv_popular_work, tv_popular_restaurant, tv_shopping;
	/**
	 * Counts view creations plus successful replies and is never reset. For a fresh fragment it is
	 * 1 after onCreateView, 2 after the "real" reply and 3 after the "food" reply, which is the
	 * point where the dialog is dismissed.
	 */
	public int counter = 0;

	//server services
	private static final String SERVICE_REQ_TAG_POI = "request_server_poi_review";
	/**
	 * Static, so every instance shares it; if the URL lookup throws, it keeps whatever value an
	 * earlier call stored, or null.
	 */
	private static String SERVICE_URL_POI = null;

	private ArrayList<Place> mListPlaces = new ArrayList<>();
	/**
	 * Every reply branch replaces it, so it holds the adapter of whichever list was filled last.
	 */
	public NearbyAdapterBottomBar nearbyAdapter;

	public String office="office", food="food", real="real";
	private MaterialDialog mProgressDialog;
	/**
	 * Holds only the handler created by the most recent callingService call, and onDestroyView
	 * clears just that one.
	 */
	private Handler mHandler;


	public FragmentNearby() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nearby, container, false);

		rv_nearby = view.findViewById(R.id.rv_nearby);
		rv_nearby_places = view.findViewById(R.id.rv_nearby_places);
		rv_popular = view.findViewById(R.id.rv_popular);
		rv_shopping = view.findViewById(R.id.rv_nearby_shopping);
		tv_popular_nearby = view.findViewById(R.id.tv_popular_nearby);
		tv_popular_work = view.findViewById(R.id.tv_popular_work);
		tv_popular_restaurant = view.findViewById(R.id.tv_popular_restaurant);
		tv_shopping = view.findViewById(R.id.tv_shopping);
		counter++;
		// The dialog must exist before getNearby runs, because every callback path dismisses it.
		mProgressDialog = DialogUtils.createProgressDialog(getActivity(), null,
				getString(R.string.dialog_please_wait), false, true);
		// Starts the chain; the later categories are requested only from inside the success
		// callback.
		getNearby("real");
		return view;
	}

	@Override
	public void onItemClick(int position, Place place) {
	}

	@Override
	public void onDestroyView() {
		if (mHandler != null) {
			// Passing null removes every pending callback and message, so a delayed getNearby
			// cannot fire after the views are gone.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	private void getNearby(final String category) {

		// With no connection nothing is sent, and the chain stops at this category.
		if (ConnectionUtils.isInternetConnectionAvailable(getActivity(), true)) {
			try {
				SERVICE_URL_POI = URLManager.getInstance(getActivity()).getServiceUrlPoiReview();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// cancel any existing request
			RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(SERVICE_REQ_TAG_POI);

			// Sends the category as subcategory, the stored position as "lat;lng", a radius of
			// "10" and a limit of "5".
			Map<String, String> params = new HashMap<>();
			params.put("subcategory", category);
			params.put("point", KeyValueConstants.lat + ";" + KeyValueConstants.lng);
			params.put("radius", "10");
			params.put("limit", "5");

			NetworkCallsHandler.getInstance(getActivity()).getServiceUrlLoginLive(Request.Method.POST,
					SERVICE_URL_POI, params, 30000,
					new NetworkCallsProvider.NetworkCallBacks() {
						@Override
						public void onSuccess(String resp) {
							// The view may be gone by the time the reply arrives; returning here
							// also ends the chain, so no later category is requested.
							if (getView() == null) {
								mProgressDialog.dismiss();
								return;
							}
							try {
								// A body without a brace or a status other than "1" only closes the
								// dialog.
								if (resp.contains("{")) {
									JSONObject serverRes = new JSONObject(resp);
									if (serverRes.getString("status").equals("1")) {
										// Incremented before branching, so the reply for every
										// category adds to it, including the last.
										counter++;
										// The places come back in reverse server order and are
										// already saved to the database by this point.
										ArrayList<Place> latestReviewsData = getCheckedInPlaces(serverRes.getJSONArray("data"));
										// Each category owns one list and heading: food uses
										// rv_nearby, office uses rv_nearby_places, real uses
										// rv_popular, and any other value uses rv_shopping. Every
										// branch except the last queues the next category.
										if(category.equals("food")) {
											tv_popular_restaurant.setVisibility(View.VISIBLE);
											rv_nearby.setLayoutManager(new LinearLayoutManager(requireActivity(),
													LinearLayoutManager.HORIZONTAL, false));
											nearbyAdapter = new NearbyAdapterBottomBar(latestReviewsData, new OnItemClickListener() {
												@Override
												public void onItemClick(int position, Place place) {
													// Opens the map with action "action_map_search" and
													// the tapped place stored in the arguments.
													Fragment fragment = new FragmentMap();
													Bundle bundle = new Bundle();
													bundle.putString("key_action", "action_map_search");
													bundle.putParcelable("place", place);
													fragment.setArguments(bundle);

													ActivityMain.addRootUserFragmentActivity(fragment, FragmentMap.class.getSimpleName());

												}
											}, getActivity());
											rv_nearby.setAdapter(nearbyAdapter);
											callingService("office");
										}
										else if(category.equals("office")) {
											// Any exception while filling this list is dropped,
											// and "shopping" is then never requested.
											try {
												tv_popular_work.setVisibility(View.VISIBLE);
												rv_nearby_places.setLayoutManager(new LinearLayoutManager(requireActivity(),
														LinearLayoutManager.HORIZONTAL, false));
												nearbyAdapter = new NearbyAdapterBottomBar(latestReviewsData, new OnItemClickListener() {
													@Override
													public void onItemClick(int position, Place place) {
														Fragment fragment = new FragmentMap();
														Bundle bundle = new Bundle();
														bundle.putString("key_action", "action_map_search");
														bundle.putParcelable("place", place);
														fragment.setArguments(bundle);

														ActivityMain.addRootUserFragmentActivity(fragment, FragmentMap.class.getSimpleName());

													}
												}, getActivity());
												rv_nearby_places.setAdapter(nearbyAdapter);
												callingService("shopping");
											}catch (Exception e){}
										}
										else if(category.equals("real")) {
											tv_popular_nearby.setVisibility(View.VISIBLE);
											rv_popular.setLayoutManager(new LinearLayoutManager(requireActivity(),
													LinearLayoutManager.HORIZONTAL, false));
											nearbyAdapter = new NearbyAdapterBottomBar(latestReviewsData, new OnItemClickListener() {
												@Override
												public void onItemClick(int position, Place place) {
													Fragment fragment = new FragmentMap();
													Bundle bundle = new Bundle();
													bundle.putString("key_action", "action_map_search");
													bundle.putParcelable("place", place);
													fragment.setArguments(bundle);

													ActivityMain.addRootUserFragmentActivity(fragment, FragmentMap.class.getSimpleName());

												}
											}, getActivity());
											rv_popular.setAdapter(nearbyAdapter);
											callingService("food");
										}
										else {
											// Reached for "shopping", the end of the chain, so
											// nothing more is queued.
											tv_shopping.setVisibility(View.VISIBLE);
											rv_shopping.setLayoutManager(new LinearLayoutManager(requireActivity(),
													LinearLayoutManager.HORIZONTAL, false));
											nearbyAdapter = new NearbyAdapterBottomBar(latestReviewsData, new OnItemClickListener() {
												@Override
												public void onItemClick(int position, Place place) {
													Fragment fragment = new FragmentMap();
													Bundle bundle = new Bundle();
													bundle.putString("key_action", "action_map_search");
													bundle.putParcelable("place", place);
													fragment.setArguments(bundle);

													ActivityMain.addRootUserFragmentActivity(fragment, FragmentMap.class.getSimpleName());

												}
											}, getActivity());
											rv_shopping.setAdapter(nearbyAdapter);
										}

										// For a fresh fragment this first holds after the second
										// successful reply.
										if(counter >= 3)
											mProgressDialog.dismiss();
									} else {
										mProgressDialog.dismiss();
									}
								} else {
									mProgressDialog.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mProgressDialog.dismiss();
							}
						}

						@Override
						public void onError(Exception errorCode) {
							// A network failure closes the dialog and ends the chain at this
							// category.
							errorCode.printStackTrace();
							mProgressDialog.dismiss();
						}
					});
		}
	}

	/**
	 * Each call replaces mHandler with a new Handler on the calling thread's Looper and posts one
	 * getNearby call one second later.
	 */
	private void callingService(final String category) {
		mHandler = new Handler();
		Handler handler = mHandler;
		final Runnable r = new Runnable() {
			public void run() {
				getNearby(category);
			}
		};

		handler.postDelayed(r, 1000);
	}

	private ArrayList<Place> getCheckedInPlaces(JSONArray dataArray) {
		ArrayList<Place> placesList = new ArrayList<>();
		try {

			// Walks the array from the last element to the first, so data [A, B, C] becomes the
			// list [C, B, A].
			for (int i = dataArray.length() - 1; i >= 0; i--) {
				JSONObject dataArrayObject = dataArray.getJSONObject(i);

				Place place = new Place();
				place.setName(dataArrayObject.getString("locname").trim());
				place.setCategoryName(dataArrayObject.getString("subcategory").trim());
				place.setRatingValue(dataArrayObject.getString("rating").trim());
				place.setReviewsCount(dataArrayObject.getString("all_reviews").trim());
				place.setOpeningHoursWorkDaysCloseTime(dataArrayObject.getString("weekdays_closetime").trim());
				// lat feeds Y and lng feeds X. A non-numeric value throws NumberFormatException,
				// which ends the whole loop.
				place.setY(Double.parseDouble(dataArrayObject.getString("lat")));
				place.setX(Double.parseDouble(dataArrayObject.getString("lng")));
				place.setFKey(dataArrayObject.getString("fkey"));
				place.setType("poi");

				// parse images
				try {
					// Each image entry is kept in its string form. Without an "images" key the
					// place gets no image list. Any image error is swallowed, and the place is
					// still kept.
					ArrayList<PlaceImage> list = new ArrayList<PlaceImage>();
					if (dataArrayObject.has("images")) {
						JSONArray imagesArray = dataArrayObject.getJSONArray("images");
						for (int j = 0; j < imagesArray.length(); j++) {
							Object obj = imagesArray.get(j);
							String arrItem = obj.toString();

							PlaceImage pi = new PlaceImage();
							pi.setImageUrl(arrItem);
							list.add(pi);
						}
						place.setListImages(list);
					}
				} catch (Exception e) {
				}
				// The place is saved before it is added to the result, so it can be stored even if
				// it is never shown.
				MyApplication.getInstance().getDatabaseHandler().insertOrUpdatePlace(place, DateTimeUtils.getCurrentTimeStamp());
				placesList.add(place);
			}

		} catch (JSONException | NumberFormatException e) {
			// On a parse error, the places read so far are returned; with [A, B, C] and a bad B,
			// the result is [C].
			e.printStackTrace();
		}

		return placesList;
	}

	private void initList() {
		rv_nearby.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false));
		rv_nearby_places.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false));
		// Both lists share one adapter over mListPlaces, with this fragment as the click listener,
		// whose onItemClick does nothing.
		nearbyAdapter = new NearbyAdapterBottomBar(mListPlaces, this,getActivity());
		rv_nearby.setAdapter(nearbyAdapter);
		rv_nearby_places.setAdapter(nearbyAdapter);
	}

	/**
	 * Returns at once for a null place; otherwise it builds a collapsed detail view titled with
	 * the place name.
	 */
	public void showSlidingPanelDetail(final Place place) {
		if (place == null) {
			return;
		}
			// The hosting context must be ActivityMain, because the detail view is handed to it
			// through a cast.
			UserMapSearchResultDetailActivity userMapSearchResultDetailActivity = new UserMapSearchResultDetailActivity();

			userMapSearchResultDetailActivity.setPlace(place);
			userMapSearchResultDetailActivity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
			userMapSearchResultDetailActivity.setTitle(place.getName());

			((ActivityMain) requireContext()).onSearchResultDetailForMapView(userMapSearchResultDetailActivity);
	}

}
