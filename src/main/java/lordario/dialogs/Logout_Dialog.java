/*
 * Asks the user to confirm logout and, on confirmation, tears down the session. The positive card
 * dismisses the dialog and sends a delete request for the live-share record to the server. It then
 * clears stored user data, logs out of the Facebook SDK login manager, shows a success toast and
 * clears favourites on the map fragment. Finally it resets navigation so the map fragment is the
 * only root. The server reply arrives later through a ServiceListener and only shows its success
 * text as a toast.
 */
package lordario.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.cardview.widget.CardView;

import com.facebook.login.LoginManager;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.HttpUtils.AppServices;
import com.miratix.tplmaps.HttpUtils.ServiceListener;
import com.miratix.tplmaps.R;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.preferences.AppPreferences;
import lordario.utils.CommonUtilities;
import lordario.utils.DeviceInfo;

public class Logout_Dialog extends Dialog implements android.view.View.OnClickListener {

	public Dialog d;
	public CardView positive, negative;
	public Activity c;
	private Context context;

	public Logout_Dialog(Activity activity) {
		super(activity);
		this.c = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_logout_dialog);
		positive = (CardView) findViewById(R.id.positive);
		negative = (CardView) findViewById(R.id.negative);
		positive.setOnClickListener(this);
		negative.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.positive:
				dismiss();
				// The map fragment is looked up by FragmentMap.TAG in the navigator, and its
				// context supplies the device id and the toast context for the request.
				FragmentMap fragmentMap = ((FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG));
				// deleteLiveDataFromServer builds its JSON body right away, so the share id, user
				// id and access token are read from preferences before logoutUser runs below.
				deleteLiveDataFromServer(AppPreferences.getInstance(getContext()).getTempShareId(), fragmentMap.getContext());

				AppPreferences
						.getInstance(c)

						.logoutUser();
				LoginManager
						.getInstance()
						.logOut();
				CommonUtilities.showToastWithLayout(c, c.getString(R.string.str_logout_successful_alert)
						, R.drawable.success_icon
						, false);


				if (fragmentMap != null) {
					fragmentMap.clearUserFavouriteOnLogOut();
				}
				fragmentMap.getActivity().getSupportFragmentManager();

				// Navigation history is cleared and the same map fragment is re-added as root,
				// leaving the map as the only screen.
				ActivityMain.getUserActivityNavigator().clearAll();
				ActivityMain.addRootUserFragmentActivity(fragmentMap, FragmentMap.class.getSimpleName());


				break;
			case R.id.negative:
				dismiss();
				break;

		}
		dismiss();
	}


	/**
	 * Sends the share id, device id, user id, a "true" logout flag and the access token. A
	 * JSONException while building is printed, and the partly filled object is still sent.
	 */
	private void deleteLiveDataFromServer(final String currentLiveDriver, Context context) {

		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("share_id", currentLiveDriver);
			mJsonObject.put("udid", DeviceInfo.getDeviceId(context));
			mJsonObject.put("user_id", AppPreferences.getInstance(getContext()).getUserId());
			mJsonObject.put("logout", "true");
			mJsonObject.put("access_token", AppPreferences.getInstance(getContext()).getUserAccessToken());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The request is tagged with the share-location sheet's class name rather than this
		// dialog's.
		AppServices.delete_data(BottomSHeetshareLocation.class.getSimpleName(), mJsonObject,
				new ServiceListener<JSONObject, JSONObject>() {
					@Override
					public void success(JSONObject body) {
						try {
							body.getString("success");

							CommonUtilities.toastShort(context, body.getString("success"));


						} catch (JSONException e) {
							e.printStackTrace();


						}

					}

					@Override
					public void error(JSONObject body) {

					}
				});
	}
}
