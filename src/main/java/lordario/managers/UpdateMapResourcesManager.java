/*
 * Asks the map-resources server for the latest publish times of four resource sets (the YAML file,
 * map icons, search icons and rest icons). It starts a download service for each set whose stored
 * time in app preferences is missing or older. One shared instance holds the context.
 * updateResouces runs checkForUpdates, which returns early when there is no connection; otherwise
 * it issues a GET, and every comparison happens inside the success callback. A single Intent
 * carrying one result receiver is reused for every start, with its url, file_type and update_time
 * extras overwritten before each startService call.
 */
package lordario.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.MapResourceConstants;
import lordario.constants.URLManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.receiver.MapResourcesDownloadReceiver;
import lordario.services.DownloadUpdatedMapResourcesService;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;

import static lordario.utils.DateTimeUtils.getDateObjectForStringFormattedValue;
import static lordario.utils.StringUtils.isValidString;

public class UpdateMapResourcesManager {
	private static final String TAG = UpdateMapResourcesManager.class.getSimpleName();

	/**
	 * The static instance keeps the context from the first getInstance call; later calls return
	 * the same object and their context is not used.
	 */
	@SuppressLint("StaticFieldLeak")
	private static UpdateMapResourcesManager updateMapResourcesManager;

	private final Context context;

	private UpdateMapResourcesManager(Context context) {
		this.context = context;
	}

	private void checkForUpdates() {
		boolean isInternetConnectionAvailable = ConnectionUtils
				.isInternetConnectionAvailable(context, false);

		// With no connection, nothing is requested and no service is started.
		if (!isInternetConnectionAvailable) {
			return;
		}

		// The endpoint is the map-resources base URL with "/android" appended.
		String url = URLManager.getInstance(context).getBaseURLMapResources() + "/android";

		NetworkCallsHandler.getInstance(context).getBaseURLMapResources
				(Request.Method.GET, url, 30000, new NetworkCallsProvider.NetworkCallBacks() {
					@Override
					public void onError(Exception e) {
						e.printStackTrace();
					}

					@Override
					public void onSuccess(String responseBody) {
						CommonUtilities.log_i(TAG, "checkForUpdates(): Response: " + responseBody);

						try {
							// All four time keys are read with getString before any service
							// starts, so a reply missing any one of them throws JSONException and
							// no download begins.
							JSONObject jsonObject = new JSONObject(responseBody);
							String appTime = jsonObject.getString("time");
							String iconsTime = jsonObject.getString("map_icons_time");
							String searchIconsTime = jsonObject.getString("search_icons_time");
							String restIconsTime = jsonObject.getString("rest_icons_time");

							String yamlFileUpdateTime = AppPreferences.getInstance(context)
									.getYamlFileUpdateTime();
							String mapIconsUpdateTime = AppPreferences.getInstance(context)
									.getMapIconsUpdateTime();
							String mapSearchIconsUpdateTime = AppPreferences.getInstance(context)
									.getMapSearchIconsUpdateTime();
							String mapRestIconsUpdateTime = AppPreferences.getInstance(context)
									.getMapRestIconsUpdateTime();

							// One receiver is attached here and is shared by every service start
							// below.
							Intent intent = new Intent(context, DownloadUpdatedMapResourcesService
									.class);
							intent.putExtra("receiver",
									new MapResourcesDownloadReceiver(new Handler(), context));

							// A download is due when nothing is stored yet, or when both times are
							// present and the server time is strictly later. For example, an empty
							// stored time downloads whatever the server time is; equal times make
							// after() false, so the file is skipped; an empty server time with a
							// stored one also skips it.
							if (!isValidString(yamlFileUpdateTime) || (isValidString(appTime) &&
									isValidString(yamlFileUpdateTime) &&
									getDateObjectForStringFormattedValue(appTime)
											.after(getDateObjectForStringFormattedValue
													(yamlFileUpdateTime)))) {
								// yaml_url is read only when an update is due; if that key is
								// missing, the throw also skips the three checks that follow.
								intent.putExtra("url", jsonObject.getString("yaml_url"));
								intent.putExtra("file_type", MapResourceConstants.FILE_TYPE_YAML);
								intent.putExtra("update_time", appTime);
								context.startService(intent);
							}

							if (!isValidString(mapIconsUpdateTime) || (isValidString(iconsTime) &&
									isValidString(mapIconsUpdateTime) &&
									getDateObjectForStringFormattedValue(iconsTime)
											.after(getDateObjectForStringFormattedValue
													(mapIconsUpdateTime)))) {
								// putExtra with the same keys replaces the values set for the YAML
								// file, so this start carries only the icon set's url, type and
								// time.
								intent.putExtra("url", jsonObject.getString("map_icons"));
								intent.putExtra("file_type", MapResourceConstants.FILE_TYPE_MAP_ICONS);
								intent.putExtra("update_time", iconsTime);
								context.startService(intent);
							}

							if (!isValidString(mapSearchIconsUpdateTime) || (isValidString
									(searchIconsTime) && isValidString(mapSearchIconsUpdateTime) &&
									getDateObjectForStringFormattedValue(searchIconsTime)
											.after(getDateObjectForStringFormattedValue
													(mapSearchIconsUpdateTime)))) {
								intent.putExtra("url", jsonObject.getString("search_icons"));
								intent.putExtra("file_type", MapResourceConstants.FILE__TYPE_MAP_SEARCH_ICONS);
								intent.putExtra("update_time", searchIconsTime);
								context.startService(intent);
							}

							if (!isValidString(mapRestIconsUpdateTime) || (isValidString
									(restIconsTime) && isValidString(mapRestIconsUpdateTime) &&
									getDateObjectForStringFormattedValue(restIconsTime)
											.after(getDateObjectForStringFormattedValue
													(mapRestIconsUpdateTime)))) {
								intent.putExtra("url", jsonObject.getString("rest_icons"));
								intent.putExtra("file_type", MapResourceConstants.FILE__TYPE_MAP_REST_ICONS);
								intent.putExtra("update_time", restIconsTime);
								context.startService(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	public static UpdateMapResourcesManager getInstance(Context context) {
		if (updateMapResourcesManager == null) {
			updateMapResourcesManager = new UpdateMapResourcesManager(context);
		}

		return updateMapResourcesManager;
	}

	/**
	 * Public entry point; each call runs a full check against the server.
	 */
	public void updateResouces() {
		checkForUpdates();
	}
}
