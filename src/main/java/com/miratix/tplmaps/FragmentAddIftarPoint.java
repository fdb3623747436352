/*
 * Collects an iftar point's contact name, phone numbers, donation type and a map location, and
 * posts them to the add-iftar-point service. The host activity, cast to IMapDropPin in onAttach,
 * starts the map pin picker. The picked place comes back through onActivityResult or a direct call
 * to selectPOILocation, which stores mLocationPOI. The donation choice goes through a
 * BottomSheetDialogFragmentDonation whose callback fills the donation field and mDonationType.
 * performSubmitDataTask, called from outside, reads the fields, refuses to send without a
 * location, and on a status of "1" returns to the previous screen.
 */
package com.miratix.tplmaps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.dialogs.BottomSheetDialogFragmentDonation;
import lordario.interfaces.IMapDropPin;
import lordario.libPackages.volley.RequestManager;
import lordario.managers.ToolbarManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.ToolbarProperties;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.GoogleAnalyticsUtils;
import lordario.utils.LocationUtils;

public class FragmentAddIftarPoint extends BaseFragment implements View.OnClickListener, BottomSheetDialogFragmentDonation.IDonationSelection {

	public static final String TAG = FragmentAddIftarPoint.class.getSimpleName();
	private static final String REQ_TAG_ADD_IFTAR_POINT = "req_tag_add_iftar_point";

	private AppCompatImageButton btnAddPhone;
	private Button btnDropPin;

	private EditText etContactName;
	private EditText etPhone;
	private EditText etDonation;

	private TextView tvLocationError;

	/**
	 * Host activity seen as IMapDropPin; set in onAttach and left null if the host does not
	 * implement it, and buttonDropPinTasks calls it without a check.
	 */
	private IMapDropPin iMapDropPin;

	/**
	 * Location picked on the map, with latitude taken from the Place's Y and longitude from its X;
	 * null until a valid pick and reset to null by an invalid one, which makes submit show the
	 * location error.
	 */
	private Location mLocationPOI;
	private BottomSheetDialogFragmentDonation mDialogFragmentDonation;
	/**
	 * Donation index sent as the donation parameter; setViews replaces it during view creation by
	 * calling onDonationSelected with the not-sure label.
	 */
	private String mDonationType = "2";

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		try {
			iMapDropPin = (IMapDropPin) context;
		} catch (Exception e) {
			CommonUtilities.log_e(TAG, "onAttach(): " + e.toString());
		}

		// The toolbar is set in onAttach, before any view exists, with no drawer icon, the
		// add-iftar title and the add/edit POI state.
		setAndUpdateToolbar(requireContext(), new ToolbarProperties()
						.setDrawerIcon(false)
				.setToolbarTitle(requireContext().getString(R.string.add_iftar_point))
						.setToolbarState(ToolbarManager.ToolBarMapState.ADD_EDIT_POI),
				ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);

	}

	public FragmentAddIftarPoint() {
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//change soft keyboard UI mode to 'adjusting resize'
		requireActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		View v = inflater.inflate(R.layout.fragment_add_iftar_point, container, false);

		// initViews must run before setViews, because setViews writes into etDonation through
		// onDonationSelected.
		initViews(v);
		setViews();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideKeyboardFromActivity();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses any open donation sheet and drops the reference together with the view, then
		// returns the soft input mode set in onCreateView to adjust-nothing.
		disposeBottomSheetDonation();
		onDestroy();
		requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnalyticsUtils.getInstance()
				.sendScreenViewedName(TAG);
	}

	private void initViews(View v) {

		tvLocationError = v.findViewById(R.id.tv_add_iftar_error_location);

		btnAddPhone = v.findViewById(R.id.btn_add_iftar_phone);
		btnDropPin = v.findViewById(R.id.btn_add_iftar_drop_pin);

		etContactName = v.findViewById(R.id.et_add_iftar_name);
		etPhone = v.findViewById(R.id.et_add_iftar_phone);
		etDonation = v.findViewById(R.id.et_add_iftar_donation);

		// The location error stays hidden until a submit is attempted without a location.
		tvLocationError.setVisibility(View.GONE);

		btnDropPin.setOnClickListener(this);
		btnAddPhone.setOnClickListener(this);
		etDonation.setOnClickListener(this);
	}

	private void setViews() {
		onDonationSelected(getString(R.string.not_sure));
	}

	private void hideKeyboardFromActivity() {
		CommonUtilities.hideShowSoftKeyboardFromFocusedView(requireActivity(), true);
	}

	/**
	 * Asks the host to start pin dropping, passing this fragment's TAG as the drop-pin type.
	 */
	private void buttonDropPinTasks() {
		UserDropPinActivity userDropPinActivity = new UserDropPinActivity();
		userDropPinActivity.setDropPinType(TAG);
		iMapDropPin.onMapDropPin(userDropPinActivity);
	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden first on every click; the phone and donation branches then call
		// the same helper with false to open it.
		hideKeyboardFromActivity();
		switch (view.getId()) {
			case R.id.btn_add_iftar_drop_pin:
				buttonDropPinTasks();
				break;

			case R.id.btn_add_iftar_phone:

				etPhone.requestFocus();
				// A ';' is appended only when shouldConcat allows it, and the cursor is moved to
				// the end so the next number is typed after the separator.
				if (shouldConcat(etPhone.getText().toString())) {
					etPhone.setText(etPhone.getText().toString().concat(";"));
					etPhone.setSelection(etPhone.length());
				}
				CommonUtilities.hideShowSoftKeyboardFromFocusedView(requireActivity(), false);//only open but don't close
				break;

			case R.id.et_add_iftar_donation:
				CommonUtilities.hideShowSoftKeyboardFromFocusedView(requireActivity(), false);//only open but don't close
				showBottomSheetDonation();
				break;

			default:
				break;
		}
	}

	private void disposeBottomSheetDonation() {
		hideBottomSheetDonation();
		mDialogFragmentDonation = null;
	}

	/**
	 * Builds a new sheet on each call, replacing the old reference, and registers this fragment to
	 * receive onDonationSelected.
	 */
	private void showBottomSheetDonation() {
		mDialogFragmentDonation = new BottomSheetDialogFragmentDonation();
		mDialogFragmentDonation.setListener(this);
		mDialogFragmentDonation.show(requireActivity().getSupportFragmentManager(), mDialogFragmentDonation.getTag());
	}

	/**
	 * Does nothing when no sheet was shown, which lets onDonationSelected run during creation,
	 * before any sheet exists.
	 */
	private void hideBottomSheetDonation() {
		if (mDialogFragmentDonation == null)
			return;
		mDialogFragmentDonation.dismiss();
	}

	@Override
	public void onDonationSelected(String donation) {
		etDonation.setText(donation);

		// The stored value is the index that AppUtils maps from the label, not the label shown in
		// the field.
		mDonationType = AppUtils.getDonationIndexByValue(requireContext(), donation);

		hideBottomSheetDonation();
	}

	/**
	 * True when the text does not already end in ';' and its last segment is long enough, measured
	 * as length minus lastIndexOf(";"), which is -1 when there is no ';'. For example, "12345"
	 * gives 5 - (-1) = 6, below 7, so false; "030012" gives 7, so true; "0300123;" ends in ';', so
	 * false; "0300123;456789" gives 14 - 7 = 7, so true.
	 */
	private boolean shouldConcat(String phone) {

		return (phone.lastIndexOf(";") != phone.length() - 1) &&
				((phone.length() > 5 && phone.length() < 7) ||
						(phone.length() - phone.lastIndexOf(";") >= 7));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with request code 10001 and RESULT_OK is handled, and its intent must
		// carry a Place under "place".
		if (requestCode == 10001 && resultCode == Activity.RESULT_OK) {
			selectPOILocation((Place) data.getSerializableExtra("place"));
		}

	}

	/**
	 * Returns null and shows the location error when no location has been picked; the name and
	 * phone are copied as typed, whether empty or not.
	 */
	private Place getInputPlaceObject() {

		Place place = new Place();

		//Set name and phone
		place.setName(etContactName.getText().toString());
		place.setPhone(etPhone.getText().toString());

		//Check for errors and get location data from the location picked on the map
		boolean hasErrorsLocation = true;
		if (mLocationPOI == null) {
			tvLocationError.setVisibility(View.VISIBLE);

		} else {
			hasErrorsLocation = false;
			tvLocationError.setVisibility(View.GONE);

			//Set x and y coordinates
			place.setY(mLocationPOI.getLatitude());
			place.setX(mLocationPOI.getLongitude());
		}

		//Set phone
		if (!TextUtils.isEmpty(etPhone.getText().toString()))
			place.setPhone(etPhone.getText().toString());

		return hasErrorsLocation ? null : place;
	}

	/**
	 * Stops without sending when there is no connection or no picked location. Otherwise it
	 * cancels requests tagged REQ_TAG_ADD_IFTAR_POINT in the shared queue and posts the form.
	 */
	public void performSubmitDataTask() {
		if (!ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {
			return;
		}

		Place place = getInputPlaceObject();
		if (place == null) {

			return;
		}

		RequestManager.getInstance(requireContext()).getRequestQueue().cancelAll(REQ_TAG_ADD_IFTAR_POINT);

		String url = URLManager.getInstance(requireContext()).getServiceUrlAddIftarPoint();

		Map<String, String> params = new HashMap<>();
		params.put("userId", AppPreferences.getInstance(requireContext()).getUserId());
		params.put("name", place.getName());
		params.put("device_type", "a");
		params.put("phone", place.getPhone());

		// Y holds latitude and X longitude, as set in selectPOILocation, so they map to lat and
		// lng here.
		params.put("lat", String.valueOf(place.getY()));
		params.put("lng", String.valueOf(place.getX()));

		params.put("donation", mDonationType);

		params.put("access_token", AppPreferences.getInstance(requireContext()).getUserAccessToken());

		// 5000 is passed as the timeout argument. Errors are only printed, so a failed post leaves
		// the form on screen unchanged.
		NetworkCallsHandler.getInstance(requireContext())
				.getServiceUrlAddIftarPoint(Request.Method.POST, url,
						params, 5000, new NetworkCallsProvider.NetworkCallBacks() {
					@Override
					public void onError(Exception e) {
						e.printStackTrace();
					}

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.has("status")) {
								// Only a status of exactly "1" after trimming counts as success:
								// the server's success text is shown, and back navigation closes
								// this screen when the host is ActivityMain. Any other status
								// shows the server's error text.
								if (jsonObject.getString("status").trim()
										.equals("1")) {
									CommonUtilities.toastShort(requireContext(), jsonObject.getString("success"));
									if (requireContext() instanceof ActivityMain)
										((ActivityMain) requireContext()).onBackPressed();
								} else {
									CommonUtilities.toastShort(requireContext(), jsonObject.getString("error"));
								}
							} else {
								// A response without a status is only logged; bad JSON or a
								// missing success or error key is caught below.
								CommonUtilities.log_e(TAG, getString(R.string.invalid_response));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Accepts the place only if LocationUtils validates its Y/X pair. The button text changes only
	 * when the name is non-blank and the button exists, so a nameless pick keeps the previous
	 * label.
	 */
	public void selectPOILocation(Place place) {


		if (LocationUtils.isValidLocation(place.getY(), place.getX())) {
			Location location = new Location("Selected Location from Map");
			location.setLatitude(place.getY());
			location.setLongitude(place.getX());

			mLocationPOI = location;

			if (place.getName() != null && btnDropPin != null &&
					!TextUtils.isEmpty(place.getName().trim())) {


				String text = getString(R.string.add_poi_tap_to_change_location)
						//new line
						+ "\n" + "'"
						+ place.getName().trim() + "'";
				btnDropPin.setText(text);

			}

			tvLocationError.setVisibility(View.GONE);

		} else {
			// An invalid pick clears any earlier location, so submit refuses until a valid one
			// arrives; the button text and error label are left as they were.
			mLocationPOI = null;
		}
	}


}
