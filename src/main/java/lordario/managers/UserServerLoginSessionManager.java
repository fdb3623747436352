/*
 * Tells the server that a user has logged in or out on this device. updateUserLoginStatusToServer
 * drops invalid user ids. The private request method then checks connectivity, cancels queued
 * requests under the login-status tag and posts device id, a fixed device type, user id, a 1/0
 * login flag and the stored access token. The reply is only logged, and nothing is retried or
 * saved.
 */
package lordario.managers;

import android.content.Context;

import com.android.volley.Request;
import com.miratix.tplmaps.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.libPackages.deviceInfo.DeviceInfo;
import lordario.libPackages.deviceInfo.enums.DeviceInfoParams;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.StringUtils;

/**
 * Manager to notify the server whether user is logged in or logged out from the app
 */
public class UserServerLoginSessionManager
{
	private static final String TAG = UserServerLoginSessionManager.class.getSimpleName();

	/**
	 * Tag whose requests are cancelled in the shared queue before each new post.
	 */
	private static final String REQ_TAG_USER_LOGIN_STATUS = "req_tag_user_login_status";

	private static UserServerLoginSessionManager mInstance;

	private final Context mContext;

	private UserServerLoginSessionManager(Context context)
	{
		this.mContext = context;
	}

	/**
	 * Created on the first call only; that call's context is kept for every later request.
	 */
	public static UserServerLoginSessionManager getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new UserServerLoginSessionManager(context);
		}
		return mInstance;
	}

	/**
	 * Make service call hits the server to update the user login status
	 */
	private void requestServerToUpdateUserLoginStatus(String userId, boolean isLogin)
	{

		// Check for internet connectivity
		boolean isInternetConnectionAvailable = ConnectionUtils.isInternetConnectionAvailable(mContext, false);

		// Offline calls return quietly, so the status change is not sent later.
		if (!isInternetConnectionAvailable)
		{
			return;
		}

		CommonUtilities.log_i(TAG, "updateUserLoginStatusToServer(): Updating User Login Status to server");

		RequestManager requestManager = RequestManager.getInstance(mContext);

		// Drops any requests in the shared queue that carry this tag before the new one is posted.
		requestManager.getRequestQueue().cancelAll(REQ_TAG_USER_LOGIN_STATUS);

		Map<String, String> params = new HashMap<>();
		params.put("device_id", DeviceInfo.getInstance(mContext).getDeviceInfo(DeviceInfoParams.DEVICE_UUID));
		params.put("device_type", "a");
		params.put("user_id", userId);
		// A true isLogin sends "1" and false sends "0".
		params.put("is_login", isLogin ? "1" : "0");
		params.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

		NetworkCallsHandler.getInstance(mContext).getServiceUrlUpdateUserLoginStatus(Request.Method.POST,
				URLManager.getInstance(mContext).getServiceUrlUpdateUserLoginStatus(), params, 30000,
				new NetworkCallsProvider.NetworkCallBacks()
				{
					@Override
					public void onSuccess(String responseBody)
					{
						try
						{
							JSONObject jsonObject = new JSONObject(responseBody);

							if (jsonObject.has("status"))
							{
								String status = jsonObject.getString("status").trim();

								// Success means a status of exactly "1" after trimming; for
								// example, " 1 " succeeds while "true" or "0" is logged as a
								// failure.
								if (status.equals("1"))
								{
									CommonUtilities
											.log_i(TAG, "updateUserLoginStatusToServer(): User login status updated successfully");
								}
								else
								{
									CommonUtilities.log_i(TAG, "updateUserLoginStatusToServer(): User login status Failed to " + "update");
								}
							}
							else
							{
								// A reply without a status key is logged as an invalid response.
								CommonUtilities.log_e(TAG, mContext.getString(R.string.invalid_response));
							}
						}
						catch (Exception e)
						{
							// Unparseable JSON ends here with a printed stack trace and no retry.
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Exception e)
					{
						e.printStackTrace();
					}
				});
	}

	public void updateUserLoginStatusToServer(String userId, boolean isLogin)
	{
		// Returns without any network call when the id fails isValidString.
		if (!StringUtils.isValidString(userId))
		{
			return;
		}

		requestServerToUpdateUserLoginStatus(userId, isLogin);
	}
}
