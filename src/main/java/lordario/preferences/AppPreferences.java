/*
 * Keeps the app's saved settings, session data and sync timestamps in one SecurePreferences file,
 * reached through a single instance that getInstance creates lazily. Getters read a fixed key and
 * fall back to a default chosen per key. Setters write through one shared editor and commit
 * synchronously, so keys written together in one method land in the same commit. The language
 * choice is the exception: it lives in the default SharedPreferences under a key taken from a
 * string resource. Several method pairs share keys, such as saveDriveModeSession and
 * voidDriveModeSession toggling the drive sync flag.
 */
package lordario.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.securepreferences.SecurePreferences;
import com.miratix.tplmaps.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import lordario.constants.AppPreferenceConstants;
import lordario.structures.app.DriveModeSession;
import lordario.structures.app.Place;
import lordario.utils.KeyHashUtils;
import lordario.weather.structures.Weather;

/**
 * Every accessor uses a literal key string, so a getter and its setter are linked only by typing
 * the same text; renaming a key in one place leaves data already stored under the old name
 * unreadable through the other.
 */
public class AppPreferences {

    /**
     * Created on the first getInstance call and kept for the life of the process; the Context
     * passed on that call is the one held in mContext.
     */
    private static AppPreferences mInstance;
    private final SharedPreferences mPreference;
    /**
     * One editor is reused by every write method, and edits pile up on it until a commit, so a put
     * left uncommitted by one method would be flushed by the next method that commits.
     */
    private final SharedPreferences.Editor mEditor;
    private final Context mContext;

    /**
     * The file name comes from AppPreferenceConstants.PREFERENCE_NAME_APP and the password
     * argument from KeyHashUtils.getKeyHashBase64 for this context; mContext is kept for the
     * default-preferences lookups and string resources used by the language methods.
     */
    private AppPreferences(Context context) {
        mPreference = new SecurePreferences(context, KeyHashUtils.getKeyHashBase64(context), AppPreferenceConstants.PREFERENCE_NAME_APP);
        mContext = context;
        mEditor = mPreference.edit();
        mEditor.apply();
    }

    /**
     * Calls after the first return the same object and ignore their context argument.
     */
    public static AppPreferences getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppPreferences(context);
        }
        return mInstance;
    }

    /**
     * Clears every key in the secure file, including login and drive data, but not the language
     * value that setLanguage keeps in the default preferences.
     */
    public void clearAll() {
        mEditor.clear();
        mEditor.commit();
    }

    public void deleteFavPlaces() {
        mEditor.remove("FAV");
        mEditor.commit();
    }

    public String getAdNotificationStatSyncTimeStamp() {
        return mPreference.getString("key_ad_notification_stat_sync_timestamp", "");
    }

    public String getApiSwitchBaseUrl() {
        return mPreference.getString("key_base_url_switch", "");
    }

    public String getAppAdNotificationTimestamp() {
        return mPreference.getString("key_ad_notification_timestamp", "");
    }

    /**
     * Defaults to true, so this reads true until setAppCacheClear(false) has been stored.
     */
    public boolean getAppCacheClear() {
        return mPreference.getBoolean("app_cache_clear", true);
    }

    /**
     * The four corners are stored as separate latitude and longitude strings with "0" as the
     * default, so an unsaved box reads as all zeros; each corner setter commits on its own, so a
     * read between setter calls can see a mix of old and new corners.
     */
    public String getBottomLeftLat() {
        return mPreference.getString("key_bottom_left_lat", "0");
    }

    public String getBottomLeftLng() {
        return mPreference.getString("key_bottom_left_lng", "0");
    }

    public String getBottomRightLat() {
        return mPreference.getString("key_bottom_right_lat", "0");
    }

    public String getBottomRightLng() {
        return mPreference.getString("key_bottom_right_lng", "0");
    }

    public String getCategorySyncTimeStamp() {
        return mPreference.getString("key_category_sync_time_stamp", "");
    }

    /**
     * Rebuilds a session from the keys that saveDriveModeSession writes, and falls back to -1 for
     * the id, "00:00:00" for the duration and "0" for the other fields when the keys are absent,
     * as they are after voidDriveModeSession.
     */
    public DriveModeSession getDriveModeSession() {
        DriveModeSession session = new DriveModeSession();
        session.setDriveID(mPreference.getInt("key_drive_id", -1));
        session.setAvgSpeed(mPreference.getString("key_avg_speed", "0"));
        session.setMaxSpeed(mPreference.getString("key_max_speed", "0"));
        session.setDuration(mPreference.getString("key_duration", "00:00:00"));
        session.setDistance(mPreference.getString("key_distance", "0"));
        session.setPoints(mPreference.getString("key_points", "0"));
        return session;
    }

    public String getFCMToken() {
        return mPreference.getString("key_fcm_token", null);
    }

    /**
     * Returns the JSON array text written by saveFavPlaces, or null when nothing was saved or
     * after deleteFavPlaces.
     */
    public String getFavPlaces() {
        return mPreference.getString("FAV", null);
    }

    /**
     * getString throws ClassCastException if the key holds a non-string value; the catch turns
     * that, or any other failure, into null, the same result as a missing key.
     */
    public String getLastAppVersionCode() {
        try {
            return mPreference.getString("app_last_version_code", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getLevelName() {
        // "Newbie" here and level "1" below are what callers see once logoutUser has removed the
        // leaderboard keys.
        return mPreference.getString("key_level_name", "Newbie");
    }

    public String getLevelNo() {
        return mPreference.getString("key_level_no", "1");
    }

    /**
     * The "" default sends a missing key to the fallback branch, so the fixed coordinate is
     * returned until setLocationForNamazSeharNotificaiton has stored one; text that is not a
     * number makes Double.parseDouble throw NumberFormatException.
     */
    public double getLocationLatForNamazSeharNotificaiton() {
        String value = mPreference.getString("key_app_namaz_sehar_location_lat", "");

        if (value != null && !value.isEmpty() && value.length() > 0) {
            return Double.parseDouble(value);
        } else {
            return 33.7294;
        }
    }

    /**
     * Mirrors the latitude getter for the longitude key, with its own fixed fallback.
     */
    public double getLocationLngForNamazSeharNotificaiton() {
        String value = mPreference.getString("key_app_namaz_sehar_location_lng", "");
        if (value != null && !value.isEmpty() && value.length() > 0) {
            return Double.parseDouble(value);
        } else {
            return 73.0931;
        }
    }

    public Boolean getLocationSharingSwitchState() {
        return mPreference.getBoolean("location_sharing_switch_state", false);
    }

    public String getMapIconsUpdateTime() {
        return mPreference.getString("key_map_icons_update_time_stamp", "");
    }

    /**
     * The "13" default keeps a missing key consistent with getMapModeName, which also reports Day
     * in that case.
     */
    public String getMapMode() {
        return mPreference.getString("MapMode", "13");
    }

    /**
     * Maps the stored code to a label: "12" gives "Night" and "10" gives "Vibrant". A missing key
     * reads as "", and that or any unknown code such as "9" falls through to "Day". Each branch
     * reads the preference again.
     */
    public String getMapModeName() {
        if (mPreference.getString("MapMode", "").equals("13")) {
            return "Day";
        } else if (mPreference.getString("MapMode", "").equals("12")) {
            return "Night";
        } else if (mPreference.getString("MapMode", "").equals("11")) {
            return "Walkabout";
        } else if (mPreference.getString("MapMode", "").equals("10")) {
            return "Vibrant";
        }
        return "Day";
    }

    public String getMapRestIconsUpdateTime() {
        return mPreference.getString("key_map_rest_icons_time_stamp", "");
    }

    public String getMapSearchIconsUpdateTime() {
        return mPreference.getString("key_map_search_icons_time_stamp", "");
    }

    public String getMaxLimit() {
        return mPreference.getString("key_max_limit", "0");
    }

    public String getMinLimit() {
        return mPreference.getString("key_min_limit", "0");
    }

    public String getNewRouteName() {
        return mPreference.getString("record_route_name", "");
    }

    public String getPoints() {
        return mPreference.getString("key_user_points", "0");
    }

    /**
     * Reads the default SharedPreferences, not the secure file, under the key text from
     * R.string.key_app_language; "1" gives "ur", and anything else, including the empty default,
     * gives "en".
     */
    public String getPrefLanguage() {
        String value = PreferenceManager.getDefaultSharedPreferences(mContext).
                getString(mContext.getString(R.string.key_app_language), "");
        return value.equalsIgnoreCase("1") ? "ur" : "en";
    }

    public int getSVIntroIntValue() {
        return mPreference.getInt("key_street_view_intro", 0);
    }

    public boolean getStreetViewActivityBeforeForceSwitchOff() {
        return mPreference.getBoolean("key_user_street_view_activity", false);
    }

    public String getTempShareId() {
        return mPreference.getString("temp_self_share_id", null);
    }

    public String getTopLeftLat() {
        return mPreference.getString("key_top_left_lat", "0");
    }

    public String getTopLeftLng() {
        return mPreference.getString("key_top_left_lng", "0");
    }

    public String getTopRightLat() {
        return mPreference.getString("key_top_right_lat", "0");
    }

    public String getTopRightLng() {
        return mPreference.getString("key_top_right_lng", "0");
    }

    /**
     * When the stored value is not an int, getInt throws ClassCastException and the catch returns
     * -1, the same as a missing key.
     */
    public int getUpdateAvailableAppVersionCode() {
        try {
            return mPreference.getInt("update_available_version_code", -1);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public String getUpdateAvailableMessage() {
        return mPreference.getString("update_available_message", null);
    }

    public int getUpdateAvailableSeverityLevel() {
        return mPreference.getInt("update_available_severity_level", -1);
    }

    public String getUserAccessToken() {
        return mPreference.getString("user_access_token", "");
    }

    public String getUserEmail() {
        return mPreference.getString("user_email", null);
    }

    public String getUserId() {
        return mPreference.getString("user_id", null);
    }

    public Boolean getUserLimit() {
        return mPreference.getBoolean("UserLimit", false);
    }

    public String getUserLoggedVia() {
        return mPreference.getString("user_logged_via", null);
    }

    public String getUsername() {
        return mPreference.getString("user_name", null);
    }

    /**
     * A missing key passes null to Gson, which returns null; malformed or mismatched JSON throws
     * and is also reported as null, so callers cannot tell the two cases apart.
     */
    public Weather getWeatherDetail() {
        try {
            return new Gson().fromJson(mPreference.getString("app_weather_update", null), Weather.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getYamlFileUpdateTime() {
        return mPreference.getString("key_yaml_update_time_stamp", "");
    }

    public String getpullTempShareId() {
        return mPreference.getString("temp_pull_share_id", null);
    }

    public boolean hasAppIntroShown() {
        return mPreference.getBoolean("app_first_run", false);
    }

    public boolean hasNewFeatureAppIntroShown() {
        return mPreference.getBoolean("app_first_run_new_feature", false);
    }

    public boolean hasOBBottomSheetPlaceDetailsShown() {
        return mPreference.getBoolean("key_on_boarding_bottom_sheet_place_details", false);
    }

    public boolean hasOBMapComponentsShown() {
        return mPreference.getBoolean("key_on_boarding_map_components", false);
    }

    public boolean hasOBMapGesturesShown() {
        return mPreference.getBoolean("key_on_boarding_map_gestures", false);
    }

    public boolean hasOBOfflineMapsShown() {
        return mPreference.getBoolean("key_on_boarding_offline_maps", false);
    }

    public boolean hasOBRouteOverviewShown() {
        return mPreference.getBoolean("key_on_boarding_route_overview", false);
    }

    public boolean hasOBTBTNavigationShown() {
        return mPreference.getBoolean("key_on_boarding_tbt_navigation", false);
    }

    public boolean isCNGPakIntroShown() {
        return mPreference.getBoolean("key_cng_pak_intro", false);
    }

    public boolean isDeviceDetailsPosted() {
        return mPreference.getBoolean("key_is_device_details_updated", false);
    }

    public boolean isDriveModeDataSynced() {
        return mPreference.getBoolean("key_drive_data_sync", true);
    }

    public boolean isGPSStatus() {
        return mPreference.getBoolean("key_gps_status", true);
    }

    public boolean isLanguageSettingsShown() {
        return mPreference.getBoolean("app_first_install_tasks_done", false);
    }

    public boolean isNamazSeharNotificationManuallyUpdated() {
        return mPreference.getBoolean("key_namaz_sehar_notificaiton_off", false);
    }

    public boolean isNavigationTBTVoiceMute() {
        return mPreference.getBoolean("navigation_tbt_mute_voice", false);
    }

    public boolean isOfflineModeEnabled() {
        return mPreference.getBoolean("key_offline_mode_enabled", false);
    }

    public boolean isRouteRecording() {
        return mPreference.getBoolean("record_route", false);
    }

    public boolean isStreetViewOn() {
        return mPreference.getBoolean("key_street_view", false);
    }

    public boolean isTrafficOn() {
        return mPreference.getBoolean("key_traffic", false);
    }

    public boolean isTutorialCheckEnabled() {
        return mPreference.getBoolean("app_tutorial", false);
    }

    public boolean isTutorialDialogShown() {
        return mPreference.getBoolean("app_tutorial_dialog", false);
    }

    /**
     * Uses the same source and test as getPrefLanguage, and returns true exactly when that method
     * would return "ur".
     */
    public boolean isUrduEnabled() {
        String value = PreferenceManager.getDefaultSharedPreferences(mContext).
                getString(mContext.getString(R.string.key_app_language), "");
        return value.equalsIgnoreCase("1");
    }

    public boolean isUserDetailsUpdatedForDevice() {
        return mPreference.getBoolean("key_is_user_details_updated_for_device", false);
    }

    public boolean isUserLoggedIn() {
        return mPreference.getBoolean("user_logged_in", false);
    }

    /**
     * Removes the identity, token and leaderboard keys in one commit and sets the logged-in flag
     * to false rather than removing it; isUserLoggedIn reads false either way.
     */
    public void logoutUser() {
        mEditor.remove("user_id");
        mEditor.remove("user_name");
        mEditor.remove("user_email");
        mEditor.remove("user_logged_via");
        mEditor.remove("user_access_token");
        mEditor.remove("key_min_limit");
        mEditor.remove("key_max_limit");
        mEditor.remove("key_user_points");
        mEditor.remove("key_level_name");
        mEditor.remove("key_level_no");
        mEditor.putBoolean("user_logged_in",
                false);
        mEditor.commit();
    }

    public String mapType() {
        return mPreference.getString("MapType", null);
    }

    /**
     * Removing the key makes getAdNotificationStatSyncTimeStamp return "" again, the same as
     * before any sync was recorded.
     */
    public void removeAdNotificationStatSyncTimeStamp() {
        mEditor.remove("key_ad_notification_stat_sync_timestamp");
        mEditor.commit();
    }

    public void removeAppAdNotificationTimestamp() {
        mEditor.remove("key_ad_notification_timestamp");
        mEditor.commit();
    }

    /**
     * After this, getCategorySyncTimeStamp returns its "" default again.
     */
    public void removeCategoriesSyncTimeStamp() {
        mEditor.remove("key_category_sync_time_stamp");
        mEditor.commit();
    }

    public void resetUserEmail(String email) {
        mEditor.putString("user_email", email);
        mEditor.commit();
    }

    /**
     * Writes all six drive fields and the sync flag in one commit, so a reader never sees a
     * session that is only half saved.
     */
    public void saveDriveModeSession(DriveModeSession session) {
        mEditor.putString("key_drive_id", "" + session.getDriveID());
        mEditor.putString("key_avg_speed", session.getAvgSpeed());
        mEditor.putString("key_max_speed", session.getMaxSpeed());
        mEditor.putString("key_duration", session.getDuration());
        mEditor.putString("key_distance", session.getDistance());
        mEditor.putString("key_points", session.getPoints());

        // false marks the session as not yet synced; isDriveModeDataSynced reports this until
        // voidDriveModeSession sets the flag back to true.
        mEditor.putBoolean("key_drive_data_sync", false);

        mEditor.commit();
    }

    /**
     * places must not be null: Gson turns null into a JsonNull tree, and getAsJsonArray then
     * throws IllegalStateException. An empty list is stored as "[]".
     */
    public void saveFavPlaces(ArrayList<Place> places) {

        Gson gson = new GsonBuilder().create();
        JsonArray myCustomArray = gson.toJsonTree(places).getAsJsonArray();


        // String.valueOf produces the array's JSON text, which getFavPlaces later returns
        // unchanged.
        mEditor.putString("FAV", String.valueOf(myCustomArray));
        mEditor.commit();
    }

    public void saveLocationSharingSwitchState(Boolean status) {
        mEditor.putBoolean("location_sharing_switch_state", status);
        mEditor.commit();
    }

    /**
     * Writes the identity, phone, login method and token along with the logged-in flag in a single
     * commit. Passing isLoggedIn as false still stores the details, but isUserLoggedIn then reads
     * false.
     */
    public void saveLoginSession(String id, String username, String email,
                                 String contact, boolean isLoggedIn, String loggedinVia, String accessToken) {
        mEditor.putString("user_id", id);
        mEditor.putString("user_name", username);
        mEditor.putString("user_email", email);
        mEditor.putString("user_phone",
                contact);
        mEditor.putString("user_logged_via", loggedinVia);

        mEditor.putString("user_access_token", accessToken);

        mEditor.putBoolean("user_logged_in",
                isLoggedIn);
        mEditor.commit();
    }

    // Save map mode
    public void saveMapMode(String mode) {
        mEditor.putString("MapMode", mode);
        mEditor.commit();
    }

    // Save map type
    public void saveMapType(String maptype) {
        mEditor.putString("MapType", maptype);
        mEditor.commit();

    }

    public void saveTempSelfShareId(String id) {
        mEditor.putString("temp_self_share_id", id);
        mEditor.commit();

    }

    public void saveTemppullShareId(String id) {
        mEditor.putString("temp_pull_share_id", id);
        mEditor.commit();

    }

    public void saveUpdateAvailableInfo(int versionCode, int severityLevel, String message) {
        mEditor.putInt("update_available_version_code", versionCode);
        mEditor.putInt("update_available_severity_level", severityLevel);
        mEditor.putString("update_available_message", message);
        mEditor.commit();
    }

    // Save user Limit
    public void saveUserLimit(boolean userlimit) {
        mEditor.putBoolean("UserLimit", userlimit);
        mEditor.commit();
    }

    public void saveUsersData(String userdata) {
        mEditor.putString("self_shared_location_user", userdata);
        mEditor.commit();
    }

    public void setAdNotificationStatSyncTimeStamp(String timeStamp) {
        mEditor.putString("key_ad_notification_stat_sync_timestamp", timeStamp);
        mEditor.commit();
    }

    public void setApiSwitchBaseUrl(String baseUrl) {
        if (mEditor == null) return;
        mEditor.putString("key_base_url_switch", baseUrl);
        mEditor.commit();
    }

    public void setAppAdNotificationTimestamp(String lastno) {
        mEditor.putString("key_ad_notification_timestamp", lastno);
        mEditor.commit();
    }

    public void setAppCacheClear(boolean status) {
        mEditor.putBoolean("app_cache_clear", status);
        mEditor.commit();
    }

    public void setAppIntroShown(boolean status) {
        mEditor.putBoolean("app_first_run", status);
        mEditor.commit();
    }

    public void setBottomLeftLat(String bottomleftlat) {
        mEditor.putString("key_bottom_left_lat", bottomleftlat);
        mEditor.commit();
    }

    public void setBottomLeftLng(String bottomleftlng) {
        mEditor.putString("key_bottom_left_lng", bottomleftlng);
        mEditor.commit();
    }

    public void setBottomRightLat(String bottomrightlat) {
        mEditor.putString("key_bottom_right_lat", bottomrightlat);
        mEditor.commit();
    }

    public void setBottomRightLng(String bottomrightlng) {
        mEditor.putString("key_bottom_right_lng", bottomrightlng);
        mEditor.commit();
    }

    public void setCNGPakIntroShown(boolean status) {
        mEditor.putBoolean("key_cng_pak_intro", status);
        mEditor.commit();
    }

    public void setCategorySyncTimeStamp(String timeStamp) {
        mEditor.putString("key_category_sync_time_stamp", timeStamp);
        mEditor.commit();
    }

    public void setFCMToken(String FCM_Token) {
        mEditor.putString("key_fcm_token", FCM_Token);
        mEditor.commit();
    }

    public void setGPSStatus(boolean status) {
        mEditor.putBoolean("key_gps_status", status);
        mEditor.commit();
    }

    public void setIsAppRunning(boolean status) {
        mEditor.putBoolean("key_is_running", status);
        mEditor.commit();
    }

    public void setIsDeviceDetailsUpdated(boolean status) {
        mEditor.putBoolean("key_is_device_details_updated", status);
        mEditor.commit();
    }

    public void setIsLanguageSettingsShown(boolean status) {
        mEditor.putBoolean("app_first_install_tasks_done", status);
        mEditor.commit();
    }

    public void setIsUserDetailsUpdatedForDevice(boolean status) {
        mEditor.putBoolean("key_is_user_details_updated_for_device", status);
        mEditor.commit();
    }

    /**
     * Writes to the default SharedPreferences that getPrefLanguage and isUrduEnabled read, using
     * apply instead of commit. Later reads see the new value at once, but the write reaches disk
     * asynchronously.
     */
    public void setLanguage(String language) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString(mContext.getString(R.string.key_app_language), language);
        editor.apply();
    }

    public void setLastAppVersionCode(String code) {
        mEditor.putString("app_last_version_code", code);
        mEditor.commit();
    }

    /**
     * Writes the five leaderboard keys that logoutUser removes. key_user_points is also written by
     * setPoints and read by getPoints, and it is separate from the drive session's key_points.
     */
    public void setLeatherBoardPref(String minLimit, String maxLimit, String Pts, String levelName, String levelno) {
        mEditor.putString("key_min_limit", minLimit);
        mEditor.putString("key_max_limit", maxLimit);
        mEditor.putString("key_user_points", Pts);
        mEditor.putString("key_level_name", levelName);
        mEditor.putString("key_level_no", levelno);
        mEditor.commit();
    }

    /**
     * Stores both coordinates as strings, which the two Namaz/Sehar getters read back with
     * Double.parseDouble.
     */
    public void setLocationForNamazSeharNotificaiton(Location location) {
        // Eight fixed decimals with DOWN rounding truncate toward zero, so 33.123456789 becomes
        // "33.12345678" and -73.0931234567 becomes "-73.09312345". The "#" integer pattern prints
        // no leading zero, so 0.5 becomes ".50000000", which parseDouble still reads as 0.5.
        DecimalFormat df = new DecimalFormat("#.00000000");
        df.setRoundingMode(RoundingMode.DOWN);
        String lat = df.format(location.getLatitude());
        String lng = df.format(location.getLongitude());

        mEditor.putString("key_app_namaz_sehar_location_lat", lat);
        mEditor.putString("key_app_namaz_sehar_location_lng", lng);
        mEditor.commit();
    }

    public void setMapIconsUpdateTime(String lastno) {
        mEditor.putString("key_map_icons_update_time_stamp", lastno);
        mEditor.commit();
    }

    public void setMapRestIconsUpdateTime(String lastno) {
        mEditor.putString("key_map_rest_icons_time_stamp", lastno);
        mEditor.commit();
    }

    public void setMapSearchIconsUpdateTime(String lastno) {
        mEditor.putString("key_map_search_icons_time_stamp", lastno);
        mEditor.commit();
    }

    public void setNamazSeharNotificationManuallyUpdate(boolean status) {
        mEditor.putBoolean("key_namaz_sehar_notificaiton_off", status);
        mEditor.commit();
    }

    public void setNavigationTBTVoiceMute(boolean mute) {
        mEditor.putBoolean("navigation_tbt_mute_voice", mute);
        mEditor.commit();
    }

    public void setNewFeatureAppIntroShown(boolean status) {
        mEditor.putBoolean("app_first_run_new_feature", status);
        mEditor.commit();
    }

    public void setOBBottomSheetPlaceDetailsShown(boolean status) {
        mEditor.putBoolean("key_on_boarding_bottom_sheet_place_details", status);
        mEditor.commit();
    }

    public void setOBMapComponentsShown(boolean status) {
        mEditor.putBoolean("key_on_boarding_map_components", status);
        mEditor.commit();
    }

    public void setOBMapGesturesShown(boolean status) {
        mEditor.putBoolean("key_on_boarding_map_gestures", status);
        mEditor.commit();
    }

    public void setOBOfflineMapsShown(boolean status) {
        mEditor.putBoolean("key_on_boarding_offline_maps", status);
        mEditor.commit();
    }

    public void setOBRouteOverviewShown(boolean status) {
        mEditor.putBoolean("key_on_boarding_route_overview", status);
        mEditor.commit();
    }

    public void setOBTBTNavigationShown(boolean status) {
        mEditor.putBoolean("key_on_boarding_tbt_navigation", status);
        mEditor.commit();
    }

    public void setOfflineMode(boolean status) {
        mEditor.putBoolean("key_offline_mode_enabled", status);
        mEditor.commit();
    }

    public void setPoints(String points) {
        mEditor.putString("key_user_points", points);
        mEditor.commit();
    }

    /**
     * Stores the raw count that shouldShowStreetViewIntro compares with 1.
     */
    public void setSVIntroIntValue(int count) {
        mEditor.putInt("key_street_view_intro", count);
        mEditor.commit();
    }

    public void setShouldShowAppSessionDialog(boolean status) {
        mEditor.putBoolean("key_app_session", status);
        mEditor.commit();
    }

    public void setStreetView(boolean status) {
        mEditor.putBoolean("key_street_view", status);
        mEditor.commit();
    }

    public void setStreetViewActivityBeforeForceSwitchOff(boolean status) {
        if (mEditor == null) return;
        mEditor.putBoolean("key_user_street_view_activity", status);
        mEditor.commit();
    }

    public void setTopLeftLat(String topleftlat) {
        mEditor.putString("key_top_left_lat", topleftlat);
        mEditor.commit();
    }

    public void setTopLeftLng(String topleftlng) {
        mEditor.putString("key_top_left_lng", topleftlng);
        mEditor.commit();
    }

    public void setTopRightLat(String toprightlat) {
        mEditor.putString("key_top_right_lat", toprightlat);
        mEditor.commit();
    }

    public void setTopRightLng(String toprightlng) {
        mEditor.putString("key_top_right_lng", toprightlng);
        mEditor.commit();
    }

    public void setTraffic(boolean status) {
        mEditor.putBoolean("key_traffic", status);
        mEditor.commit();
    }

    public void setTutorialCheck(boolean tutorialcheck) {
        mEditor.putBoolean("app_tutorial", tutorialcheck);
        mEditor.commit();
    }

    public void setTutorialDialog(boolean status) {
        mEditor.putBoolean("app_tutorial_dialog", status);
        mEditor.commit();
    }

    /**
     * Stores the object as Gson JSON for getWeatherDetail to read; a null argument is written as
     * the text "null", which getWeatherDetail reads back as null.
     */
    public void setWeatherDetail(Weather weatherUpdate) {
        String json = new Gson().toJson(weatherUpdate);
        mEditor.putString("app_weather_update", json);
        mEditor.commit();
    }

    public void setYamlFileUpdateTime(String lastno) {
        mEditor.putString("key_yaml_update_time_stamp", lastno);
        mEditor.commit();
    }

    /**
     * Defaults to true, so the dialog is shown until setShouldShowAppSessionDialog(false) has been
     * stored.
     */
    public boolean shouldShowAppSessionDialog() {
        return mPreference.getBoolean("key_app_session", true);
    }

    /**
     * Returns true only while the stored count is below 1: a fresh install reads 0 and gets true,
     * and once setSVIntroIntValue(1) or any higher count is stored it returns false.
     */
    public boolean shouldShowStreetViewIntro() {
        int count = getSVIntroIntValue();
        return count < 1;
    }

    /**
     * Stores the flag and the name in the same commit, so isRouteRecording and getNewRouteName
     * always change together.
     */
    public void startRecordRouteSession(boolean status, String newroutename) {
        mEditor.putBoolean("record_route", status);
        mEditor.putString("record_route_name", newroutename);
        mEditor.commit();
    }

    /**
     * Resets the name to "", the same value getNewRouteName returns for a missing key.
     */
    public void stopRecordRouteSession() {
        mEditor.putBoolean("record_route", false);
        mEditor.putString("record_route_name", "");
        mEditor.commit();
    }

    /**
     * Removing the session fields makes getDriveModeSession fall back to its defaults.
     */
    public void voidDriveModeSession() {
        mEditor.remove("key_drive_id");
        mEditor.remove("key_avg_speed");
        mEditor.remove("key_max_speed");
        mEditor.remove("key_duration");
        mEditor.remove("key_distance");
        mEditor.remove("key_points");
        // true restores the synced state that isDriveModeDataSynced also reports when the key has
        // never been written.
        mEditor.putBoolean("key_drive_data_sync", true);
        mEditor.commit();
    }
}
