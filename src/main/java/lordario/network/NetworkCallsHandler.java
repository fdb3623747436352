/*
 * Turns each NetworkCallsProvider call into a Volley StringRequest and hands it to
 * RequestManager's queue. Every public method only picks a tag constant and forwards to
 * baseRequestWithParams, which sends a form map through getParams, or to baseRequest, which sends
 * none. Both build the same kind of request, with gzip and X-Lang headers, gzip-aware parsing and
 * callbacks into NetworkCallBacks. setRequestParams then uses the tag both to choose a retry
 * policy and as the queue tag. Failures that look like an unreachable server or a 5xx answer flip
 * the shared static MapConstants.apiSet between 1 and 2, and one instance serves the whole process
 * through getInstance.
 */
package lordario.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.telvino.MapConstants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import retrofit2.http.FieldMap;

import lordario.constants.URLManager;
import lordario.libPackages.volley.RequestManager;
import lordario.preferences.AppPreferences;

/**
 * Keeps no per-request state: each call builds a fresh request, so the only mutable values shared
 * between calls are the singleton, PING_URL and MapConstants.apiSet.
 */
public class NetworkCallsHandler implements NetworkCallsProvider {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static NetworkCallsHandler networkCallsHandler;
    /**
     * Used to read the Urdu preference when headers are built and to reach RequestManager,
     * AppPreferences and URLManager; it is the context from the first getInstance call.
     */
    private Context context;

    /**
     * Each tag names one kind of request: setRequestParams matches it to pick a retry policy and
     * queues the request under it. Tags are compared with equals, so two constants with the same
     * text act as one tag; SERVICE_REQ_TAG_ROUTING_ESRI and SERVICE_ROUTING_ESRI_TBT_NAV_MANAGER
     * both read request_server_for_routing.
     */
    private final String SERVICE_REQ_TAG_LOGIN = "request_server_login";
    private final String SERVICE_REQ_TAG_OTP = "request_server_otp";
    public static final String SERVICE_REQ_TAG_GEOCODE_ROAD_NAME = "request_server_for_geocode_road_name";
    private final String SERVICE_REQ_TAG_VERIFY = "request_server_verify";
    private final String SERVICE_REQ_TAG_LIMIT_USER = "request_limit_user";
    private final String SERVICE_REQ_TAG_FORGET_PASS = "request_forget_pass";
    private final String SERVICE_REQ_TAG_CHANGE_PASS = "request_change_pass";
    private final String SERVICE_REQ_TAG_SIGNUP = "request_server_signup";
    private final String SERVICE_REQ_TAG_DELETE = "request_server_delete";
    private final String SERVICE_REQ_UPDATE_PHONE = "request_server_update_phone";

    private final String SERVICE_REQ_TAG_GET_FOLLOWERS_DATA = "request_server_get_followers_data";
    private final String SERVICE_REQ_TAG_ROUTING_ESRI = "request_server_for_routing";
    private final String SERVICE_REQ_TAG_NAVIGATION_SEARCH = "request_server_for_navigation_search_results";
    private final String SERVICE_REQ_TAG_GET_ADS = "request_server_for_ads";
    private final String SERVICE_REQ_TAG_SYNC_USER_INTERACTION = "request_server_to_sync_user_interactions";
    private final String SERVICE_REQ_TAG_AD_NOTIF = "req_tag_ad_notif";
    private final String REQ_TAG_WEATHER_UPDATE = "req_tag_weather_update";
    private final String REQ_TAG_WEATHER_FORECAST = "req_tag_weather_forecast";
    private final String SERVICE_REQ_TAG_AD_STATUS_SYNC = "req_tag_ad_status_sync";


    private final String SERVICE_REQ_TAG_EMAIL_CHANGE = "request_tag_email_change";
    private final String SERVICE_REQ_TAG_EMAIL_VERIF = "request_tag_email_verif";
    private final String SERVICE_REQ_TAG_EMAIL_RESEND = "request_tag_email_resend";
    public static final String SERVICE_REQ_TAG_REPORT_CLOSE = "request_server_for_poi_close";
    private final String REQ_TAG_SYNC_FAVOURITE = "sync_favourites_req";
    private final String REQ_TAG_EDIT_REVIEW = "edit_review_req";
    private final String SERVICE_REQ_TAG_LOAD_REPLIES = "request_server_for_replies";
    private final String SERVICE_REQ_TAG_LIKE_TO_REVIEW = "request_server_for_like_to_review";
    private final String REQ_TAG_REMOVE_REVIEW = "remove_review_req";
    private final String REQ_TAG_REVIEW_CLICKED = "remove_review_clicked";
    private final String REQ_TAG_REPORT_AS_SPAM = "report_as_spam_req";
    private final String REQ_TAG_SEARCHED_ITEM_LOG = "request_tag_searched_item_log";
    private final String REQ_TAG_SYNC_USER_REVIEWS = "request_sync_user_reviews";
    private final String REQ_TAG_SYNC_USER_CONTRIBUTIONS = "request_sync_user_contributions";
    private final String REQ_TAG_REPORT_PHOTO_AS_INAPPROPRIATE = "report_photo_as_inappropriate_req";
    private final String SERVICE_REQ_TAG_GET_SEARCH_CONTENT_DATA = "request_server_to_get_search_content_data";
    private final String SERVICE_REQ_TAG_POST_GPS_LOCATIONS = "request_server_to_post_gps_locs";

    public static final String SERVICE_REQ_TAG_LIVE_NAV_SCORE = "request_server_live_nav_score";
    public static final String SERVICE_REQ_CNG_CONTRIBUTION = "request_server_for_cng_contribution";
    public static final String SERVICE_REQ_CONTRIBUTION_PHOTO = "request_server_for_contribution_photo";
    public static final String SERVICE_REQ_RECENT_CONTRIBUTION = "request_server_for_recent_contribution";
    private final String SERVICE_REQ_CHECK_FOR_UPDATES = "request_server_check_for_updates";
    private final String SERVICE_REQ_TAG_COMMENT_TO_REVIEW = "request_server_for_comment_to_review";
    public static final String SERVICE_REQ_TAG_LEADER_BOARD_SCORE = "request_server_leaderboard_score";
    public static final String SERVICE_REQ_TAG_USER_PROFILE_GAMIFIED = "request_server_profile_gamified";
    private final String SERVICE_REQ_TAG_LEADER_BOARD = "request_leader_board";
    private final String SERVICE_REQ_TAG_DELETE_PHOTO = "request_server_for_place_details";
    public static final String SERVICE_REQ_POI_REVIEW = "request_server_poi_review";
    public static final String SERVICE_REQ_TAG_REPORT_SPAM = "request_server_for_poi_spam";
    public static final String SERVICE_REQ_TAG_PLACE_DETAILS = "request_server_for_place_details";
    private final String SERVICE_REQ_TAG_CHECKIN_POI = "request_server_for_checkin_poi";
    private final String SERVICE_REQ_TAG_ADD_SHARE = "request_server_add_share";
    private final String SERVICE_REQ_TAG_SEND_LOCATION = "request_server_send_location";
    private final String SERVICE_REQ_TAG_STOP_SEND_LOCATION = "request_server_stop_send_location";
    private final String SERVICE_REQ_TAG_OFFLINE_MAPS = "request_offline_maps";
    private final String SERVICE_REQ_TAG_W3W = "SERVICE_REQ_TAG_W3W";
    private static final String SERVICE_REQ_POI_DUPLICATION_CHECK = "request_server_poi_duplication_check";
    private final String REQ_TAG_SYNC_CATEGORIES = "req_tag_sync_categories";
    private final String REQ_TAG_UPDATE_DEVICE_DETAILS = "req_tag_update_device_details";
    private final String REQ_TAG_UPDATE_DEVICE_LOCATION = "req_tag_update_device_location";
    private final String REQ_TAG_UPDATE_DEVICE_FCM_TOKEN = "req_tag_update_device_fcm_token";
    private final String REQ_TAG_UPDATE_DEVICE_USER_STATUS = "req_tag_update_device_user_status";
    private final String REQ_TAG_ADD_IFTAR_POINT = "req_tag_add_iftar_point";
    private final String SERVICE_REQ_TAG_IFTAR_POINTS = "request_server_for_iftar_points";
    private final String SERVICE_REQ_TAG_PULL = "request_server_pull";
    private final String SERVICE_REQ_TAG_VALIDATE = "request_server_validate";
    private final String SERVICE_REQ_TAG_LIVE_TRAFFIC = "request_server_for_live_traffic_data";
    private final String REQ_TAG_USER_LOGIN_STATUS = "req_tag_user_login_status";
    private final String REQ_TAG_CHECK_FOR_UPDATED__RESOURCES = "check_for_updated_req";
    private final String SERVICE_REQ_TAG_STREET_VIEW_AVAILABLE = "request_server_for_street_view_available";
    private final String SERVICE_REQ_DISTANCE_MATRIX = "request_server_for_distance_to_route";
    private final String SERVICE_ROUTING_ESRI_TBT_NAV_MANAGER = "request_server_for_routing";
    /**
     * Sent on every request. The header is set by hand, so parseNetworkResponse checks
     * Content-Encoding and inflates gzip bodies itself.
     */
    private final String ACCEPT_ENCODING = "Accept-Encoding";
    private final String ACCEPT_ENCODING_VALUE = "gzip";
    /**
     * X-Lang carries ur when the Urdu preference is on and en otherwise, decided each time the
     * headers are built.
     */
    private final String X_LANG = "X-Lang";
    private final String ENGLISH = "en";
    private final String URDU = "ur";
    private final String SERVICE_REQ_TAG_CAPTCHA = "request_captcha_verification";
    /**
     * Starts equal to PING_URL1 and is reassigned only by handleServerError, which also stores the
     * new value in preferences.
     */
    private static String PING_URL = "https://api1.maps.example:8888/haproxy_status";
    public static final String REQ_TAG_DRIVE_MODE_START = "request_tag_drive_mode_start";
    public static final String REQ_TAG_DRIVE_MODE_FINISH = "request_tag_drive_mode_finish";
    public static final String REQ_TAG_DRIVE_MODE_ADD_LOCATION = "request_tag_drive_mode_add_location";
    public static final String REQ_TAG_DRIVE_MODE_DATA = "request_tag_drive_mode_data";

    /**
     * The two values handleServerError chooses between for PING_URL.
     */
    private static String PING_URL1 = "https://api1.maps.example:8888/haproxy_status";
    private static String PING_URL2 = "https://api2.maps.example:8888/haproxy_status";
    /**
     * Ping requests get exactly one retry in setRequestParams.
     */
    public static final String REQ_TAG_PING = "ping_tag";


    /**
     * Private, so instances come only from getInstance.
     */
    private NetworkCallsHandler(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance lazily. The context from the first call is kept, and contexts passed on
     * later calls are ignored.
     */
    public static NetworkCallsHandler getInstance(Context context) {
        if (networkCallsHandler == null) {
            networkCallsHandler = new NetworkCallsHandler(context);
        }
        return networkCallsHandler;
    }

    /**
     * Public path constant that getServiceLiveLocationData passes in the tag position of
     * baseRequest.
     */
    public static final String SERVICE_REQ_LIVELOCATIONDATA = "/php/route";

    /**
     * The int named url is the Volley HTTP method and URL is the address. The request goes out
     * through baseRequest, whose request has no getParams override.
     */
    @Override
    public void getServiceLiveLocationData(int url, String URL, @FieldMap Map<String,String> params,final int mSocketTimeout, final NetworkCallsProvider.NetworkCallBacks networkCallBacks) {
        baseRequest(url, URL, SERVICE_REQ_LIVELOCATIONDATA, mSocketTimeout, networkCallBacks);
    }

    /**
     * Like every method with a params map below, this forwards to baseRequestWithParams. Volley
     * asks getParams for a body only on methods that send one, such as POST or PUT, so with GET
     * the map is not transmitted.
     */
    @Override
    public void validateLiveShareSendLocationURL(int method, String url, Map<String,String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, url, SERVICE_REQ_TAG_VALIDATE,params, mSocketTimeout,callBacks);
    }

    @Override
    public void pullLiveShareSendLocationURL(int method, String url, Map<String,String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, url, SERVICE_REQ_TAG_PULL,params, mSocketTimeout,callBacks);
    }

    @Override
    public void getLiveShareFollowerData(int method, String url, Map<String,String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, url, SERVICE_REQ_TAG_GET_FOLLOWERS_DATA,params, mSocketTimeout,callBacks);
    }

    @Override
    public void getRoadNameByDropPinService(int url, String URL, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequest(url, URL, SERVICE_REQ_TAG_FORGET_PASS, mSocketTimeout,callBacks);
    }

    /**
     * Live share send, stop, add, validate, pull and follower requests each use their own tag, and
     * none is named in setRequestParams, so all take the default retry branch.
     */
    @Override
    public void getLiveShareSendLocationURLToRequestServer(int method, String url, Map<String,String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, url, SERVICE_REQ_TAG_SEND_LOCATION, params, mSocketTimeout, callBacks);
    }

    @Override
    public void stopLiveShareSendLocationURL(int method, String url, Map<String,String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, url, SERVICE_REQ_TAG_STOP_SEND_LOCATION, params, mSocketTimeout,callBacks);
    }

    @Override
    public void getLiveShareURLToRequestServer(int method, String url, Map<String,String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, url, SERVICE_REQ_TAG_ADD_SHARE, params, mSocketTimeout,callBacks);
    }

    /**
     * Methods without a params map go through baseRequest. Its request has no getParams override,
     * so no form body is sent.
     */
    @Override
    public void getServiceOfflineMaps(int method, String url, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequest(method, url, SERVICE_REQ_TAG_OFFLINE_MAPS,mSocketTimeout,callBacks);
    }

    @Override
    public void getW3WService(int method, String url, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequest(method, url, SERVICE_REQ_TAG_W3W,mSocketTimeout,callBacks);
    }

    /**
     * Account requests (login, OTP, verify, limit, sign-up, password, delete, phone update) all
     * take the default retry branch. A retry resends the whole form, so an attempt that times out
     * after reaching the server can be followed by a second identical request.
     */
    @Override
    public void getServiceUrlLoginLive(int method, String url, Map<String,String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, url, SERVICE_REQ_TAG_LOGIN, params, mSocketTimeout,callBacks);
    }

    @Override
    public void getServiceUrlForgetPass(int method, String url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, url, SERVICE_REQ_TAG_FORGET_PASS, params, mSocketTimeout,callBacks);
    }

    @Override
    public void getServiceUrlOTPLive(int method, String url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, url, SERVICE_REQ_TAG_OTP, params, mSocketTimeout,callBacks);
    }

    @Override
    public void getServiceUrlGetPlaceInfo(int method, String url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequest(method, url, SERVICE_REQ_TAG_GEOCODE_ROAD_NAME, mSocketTimeout,callBacks);
    }

    @Override
    public void getServiceUrlVerifyUserLive(int method, String url, Map<String,String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, url, SERVICE_REQ_TAG_VERIFY, params, mSocketTimeout,callBacks);
    }

    @Override
    public void getServiceUrlLimitUser(int method, String url, Map<String,String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, url, SERVICE_REQ_TAG_LIMIT_USER, params, mSocketTimeout,callBacks);
    }

    @Override
    public void getServiceUrlChangePass(int method, String url, Map<String,String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, url, SERVICE_REQ_TAG_CHANGE_PASS, params, mSocketTimeout,callBacks);
    }

    @Override
    public void getServiceUrlSignUpLive(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_SIGNUP, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlDeleteUser(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_DELETE, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlUpdatePhone(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_UPDATE_PHONE, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlGetPlaceDetails(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_PLACE_DETAILS, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlGetPlaceContentData(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_GET_SEARCH_CONTENT_DATA, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlSyncFavorites(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_SYNC_FAVOURITE, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlSyncUserInteractions(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_SYNC_USER_INTERACTION, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlPostGpsLocations(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_POST_GPS_LOCATIONS, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlEditReview(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_EDIT_REVIEW, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlGetReplies(int method, String Url, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequest(method, Url, SERVICE_REQ_TAG_LOAD_REPLIES, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlAddLikeToReview(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_LIKE_TO_REVIEW, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlGetAds(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_GET_ADS, params, mSocketTimeout, callBacks);
    }

    /**
     * Ad notification requests share the ad status sync case in setRequestParams: Volley's default
     * retry count with the caller's timeout.
     */
    @Override
    public void getServiceUrlLocationBasedAds(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_AD_NOTIF, params, mSocketTimeout, callBacks);
    }

    /**
     * Forecast requests fall to the default retry branch, unlike weather updates.
     */
    @Override
    public void getweatherforecast(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_WEATHER_FORECAST, params, mSocketTimeout, callBacks);
    }

    /**
     * Weather updates get five retries, the most of any tag. With a 5000 ms timeout the six
     * attempts wait 5000, 10000, 20000, 40000, 80000 and 160000 ms before onError is reached.
     */
    @Override
    public void getServiceUrlWeather(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_WEATHER_UPDATE, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getAdsNotificationStatSyncUrl(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_AD_STATUS_SYNC, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlRemoveReview(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_REMOVE_REVIEW, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlReviewClicked(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_REVIEW_CLICKED, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlReportAsSpam(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_REPORT_AS_SPAM, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlSearchTapLog(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_SEARCHED_ITEM_LOG, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getContributionsV2(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_SYNC_USER_CONTRIBUTIONS, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlReportPhotoAsInAppropriate(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_REPORT_PHOTO_AS_INAPPROPRIATE, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getEmailVerificationStatusUrl(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_EMAIL_VERIF, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getEmailChangeUrl(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_EMAIL_CHANGE, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getEmailResendUrl(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_EMAIL_RESEND, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getResponseForDuplicationCheck(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_POI_DUPLICATION_CHECK, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlReportPoiSpam(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_POI_DUPLICATION_CHECK, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlReportPoiClose(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_POI_DUPLICATION_CHECK, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlCategories(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_SYNC_CATEGORIES, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlAddDevice(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_UPDATE_DEVICE_DETAILS, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlUpdateDeviceLocation(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_UPDATE_DEVICE_LOCATION, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlUpdateDeviceFCMToken(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_UPDATE_DEVICE_FCM_TOKEN, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlUpdateUserLoginStatus(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_USER_LOGIN_STATUS, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlUpdateDeviceUserStatus(int method, String Url, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequest(method, Url, REQ_TAG_UPDATE_DEVICE_USER_STATUS, mSocketTimeout, callBacks);
    }

    /**
     * Adding an iftar point takes the default retry branch, while fetching iftar points gets two
     * retries.
     */
    @Override
    public void getServiceUrlAddIftarPoint(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_ADD_IFTAR_POINT, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlIftarPoints(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_IFTAR_POINTS, params, mSocketTimeout, callBacks);
    }

    /**
     * Live traffic gets two retries. With a 10000 ms timeout the attempts wait 10000, 20000 and
     * 40000 ms before onError.
     */
    @Override
    public void getServiceUrlLiveTraffic(int method, String Url, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequest(method, Url, SERVICE_REQ_TAG_LIVE_TRAFFIC, mSocketTimeout, callBacks);
    }


    /**
     * Its tag has the same text as SERVICE_REQ_TAG_ROUTING_ESRI, so setRequestParams gives it the
     * routing case with two retries and queues it under the same tag string.
     */
    @Override
    public void getESRIForMapTBTNavManager(int method, String Url, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequest(method,Url,SERVICE_ROUTING_ESRI_TBT_NAV_MANAGER, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlSyncReviews(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_SYNC_USER_REVIEWS, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlSyncCheckIns(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_SYNC_USER_REVIEWS, params, mSocketTimeout, callBacks);
    }

    /**
     * Routing requests get two retries in setRequestParams.
     */
    @Override
    public void getESRIRoutingServiceURL(int method, String Url, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequest(method, Url, SERVICE_REQ_TAG_ROUTING_ESRI, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlSearchSuggestions(int method, String Url, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequest(method, Url, SERVICE_REQ_TAG_NAVIGATION_SEARCH, mSocketTimeout, callBacks);
    }

    /**
     * Drive mode start, finish and session data use the default retry branch; only add-location is
     * left out of retry setup.
     */
    @Override
    public void getServiceUrlStartDriveMode(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_DRIVE_MODE_START, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlFinishDriveMode(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_DRIVE_MODE_FINISH, params, mSocketTimeout, callBacks);
    }

    /**
     * Drive mode add-location requests skip setRetryPolicy, so mSocketTimeout has no effect and
     * the request keeps the policy StringRequest was constructed with.
     */
    @Override
    public void getServiceUrlDriveModeAddLocation(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_DRIVE_MODE_ADD_LOCATION, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlUserDriveSessions(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, REQ_TAG_DRIVE_MODE_DATA, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceCngContributions(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_CNG_CONTRIBUTION, params, mSocketTimeout, callBacks);
    }

    @Override
    public void captchaVerification(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_CAPTCHA, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceContributionsPhotos(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_CONTRIBUTION_PHOTO, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServicePoiReview(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_POI_REVIEW, params, mSocketTimeout, callBacks);
    }

    /**
     * The score tag is not the one excluded in setRequestParams, so this request gets the default
     * policy built from mSocketTimeout, unlike getServiceUrlLeaderBoard.
     */
    @Override
    public void loadLeaderBoardFromServer(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_LEADER_BOARD_SCORE, params, mSocketTimeout, callBacks);
    }

    /**
     * SERVICE_REQ_TAG_LEADER_BOARD is excluded from retry setup, so mSocketTimeout is not applied
     * to this request.
     */
    @Override
    public void getServiceUrlLeaderBoard(int method, String Url, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequest(method, Url, SERVICE_REQ_TAG_LEADER_BOARD, mSocketTimeout, callBacks);
    }

    @Override
    public void loadUserProfileGamifiedFromServer(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_USER_PROFILE_GAMIFIED, params, mSocketTimeout, callBacks);
    }

    @Override
    public void fetchLiveNavScore(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_LIVE_NAV_SCORE, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceRecentContributions(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequest(method, Url, SERVICE_REQ_RECENT_CONTRIBUTION, mSocketTimeout, callBacks);
    }

    /**
     * Resource update checks go through baseRequest with no body and the default retry branch.
     */
    @Override
    public void getBaseURLMapResources(int method, String Url, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequest(method, Url, REQ_TAG_CHECK_FOR_UPDATED__RESOURCES, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlCheckForUpdates(int method, String Url, Map<String, String> params, final int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_CHECK_FOR_UPDATES, params, mSocketTimeout, callBacks);
    }

    @Override
    public void addCommentReview(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_COMMENT_TO_REVIEW, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlDeletePoiPhoto(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_DELETE_PHOTO, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getServiceUrlCheckinPoiLive(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_CHECKIN_POI, params, mSocketTimeout, callBacks);
    }

    @Override
    public void getMatrixDistance(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_DISTANCE_MATRIX, params, mSocketTimeout, callBacks);
    }

    /**
     * Street view availability checks get two retries, three attempts in all.
     */
    @Override
    public void getServiceUrlStreetViewCheckAvailableInArea(int method, String Url, Map<String, String> params, int mSocketTimeout, NetworkCallBacks callBacks) {
        baseRequestWithParams(method, Url, SERVICE_REQ_TAG_STREET_VIEW_AVAILABLE, params, mSocketTimeout, callBacks);
    }


    /**
     * Entry point for requests that carry a form parameter map. It only forwards, so both layers
     * take the same arguments.
     */
    private void baseRequestWithParams(int method,
                                       String url,
                                       final String TAG,
                                       final Map<String, String> params,
                                       final int mSocketTimeout,
                                       final NetworkCallsProvider.NetworkCallBacks networkCallBacks) {
        baseRequestServiceWithParams(method, url, TAG, params, mSocketTimeout, networkCallBacks);
    }

    /**
     * Builds one StringRequest whose success listener passes the decoded body to onSuccess and
     * whose error listener may switch the api set before calling onError. Volley delivers one of
     * the two for each finished request, and neither for a cancelled one. The request is queued by
     * setRequestParams before this returns, so callbacks arrive later and asynchronously.
     */
    private void baseRequestServiceWithParams(int method,
                                              String url,
                                              final String TAG,
                                              final Map<String, String> params,
                                              final int mSocketTimeout,
                                              final NetworkCallsProvider.NetworkCallBacks networkCallBacks) {


        StringRequest stringRequest = new StringRequest(method,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Receives the String from parseNetworkResponse, already inflated when the body
                // was gzip.
                networkCallBacks.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            // Captured when this listener object is created, which happens while the request is
            // being built. It therefore records MapConstants.apiSet at build time, not at failure
            // time.
            private final int usedSet = MapConstants.apiSet;

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure flips MapConstants.apiSet between 1 and 2 only when the server could
                // not be reached or answered 5xx, and only if no other failure has already
                // switched away from the set in use when this request was built. Any value other
                // than 1 becomes 1.
                switchApiSet(usedSet, error);
                error.printStackTrace();
                // onError runs after the set may have flipped, so code reacting to the error
                // already sees the new MapConstants.apiSet.
                networkCallBacks.onError(error);
                String.valueOf(MapConstants.apiSet);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // A new map on each call. Volley reads headers when it executes the request, so a
                // language change made while the request waits in the queue is still picked up.
                Map<String, String> headers = new HashMap<>();
                headers.put(ACCEPT_ENCODING, ACCEPT_ENCODING_VALUE);
                if (AppPreferences.getInstance(context).isUrduEnabled())
                    headers.put(X_LANG, URDU);
                else
                    headers.put(X_LANG, ENGLISH);

                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Returns the caller's map itself. Volley form-encodes it into the body, and a
                // null or empty map yields no body.
                return params;
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                // Only a Content-Encoding value of exactly gzip takes the inflate path. Anything
                // else, including a missing header, is decoded by StringRequest with the charset
                // from the response headers.
                if (response.headers.containsKey("Content-Encoding")
                        && response.headers.get("Content-Encoding").equals("gzip")) {
                    return decompressGzip(response);
                } else {
                    return super.parseNetworkResponse(response);
                }
            }
        };
        // Sets the retry policy and queues the request; nothing is sent before this call.
        setRequestParams(stringRequest, TAG, mSocketTimeout);
    }

    /**
     * The same request as baseRequestServiceWithParams minus the getParams override, so no form
     * body is sent. Keep the listeners, headers and parsing of the two in step when changing
     * either.
     */
    private void baseServiceRequest(int method,
                                    String url,
                                    final String TAG,
                                    final int mSocketTimeout,
                                    final NetworkCallsProvider.NetworkCallBacks networkCallBacks) {


        StringRequest stringRequest = new StringRequest(method,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                networkCallBacks.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            // As in the params variant, fixed at build time so switchApiSet can tell whether
            // another failure has already switched sets.
            private final int usedSet = MapConstants.apiSet;

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same switch rule as the params variant: only failures with no response that are
                // not ParseError, or 5xx answers, can flip the set.
                switchApiSet(usedSet, error);
                error.printStackTrace();
                networkCallBacks.onError(error);
                String.valueOf(MapConstants.apiSet);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(ACCEPT_ENCODING, ACCEPT_ENCODING_VALUE);
                if (AppPreferences.getInstance(context).isUrduEnabled())
                    headers.put(X_LANG, URDU);
                else
                    headers.put(X_LANG, ENGLISH);
                return headers;
            }

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                // Same gzip check as the params variant; both paths end in decompressGzip or
                // StringRequest's own decoding.
                if (response.headers.containsKey("Content-Encoding")
                        && response.headers.get("Content-Encoding").equals("gzip")) {
                    return decompressGzip(response);
                } else {
                    return super.parseNetworkResponse(response);
                }
            }
        };
        setRequestParams(stringRequest, TAG, mSocketTimeout);
    }

    /**
     * Inflates a gzip body into one String. It runs on Volley's parsing thread, not the main
     * thread. Any IOException, including a body that is not valid gzip despite the header, yields
     * a ParseError, which reaches onError but does not flip apiSet.
     */
    private Response<String> decompressGzip(NetworkResponse response) {
        // Collects the inflated text. readLine drops line terminators, so lines are appended with
        // nothing between them and the result holds no line breaks.
        StringBuilder stringBuilder = new StringBuilder();

        //Create gzipInputStream object.
        GZIPInputStream gzipInputStream = null;
        try {
            // Throws IOException at once if the data does not begin with a gzip header, and the
            // catch turns that into a ParseError.
            gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(response.data));

            //create InputStreamReader object
            InputStreamReader inputStreamReader = new InputStreamReader(gzipInputStream);

            //Create BufferedReader to get uncompressed data
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            // Reads to the end of the inflated stream; a truncated or corrupt body surfaces here
            // as an IOException.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            //close all resources
            inputStreamReader.close();
            // Closing inputStreamReader already closed the gzip stream beneath it, and these later
            // close calls on closed streams have no further effect.
            bufferedReader.close();
            gzipInputStream.close();
        } catch (IOException e) {
            // ParseError carries no network response, so switchApiSet treats it as no server
            // outage and leaves the set unchanged.
            return Response.error(new ParseError());
        }

        //return the uncompressed String with the response's cache headers
        return Response.success(stringBuilder.toString(), HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Entry point for requests without parameters; forwards unchanged to baseServiceRequest.
     */
    private void baseRequest(int method,
                             String url,
                             final String TAG,
                             final int mSocketTimeout,
                             final NetworkCallsProvider.NetworkCallBacks networkCallBacks) {

        baseServiceRequest(method, url, TAG, mSocketTimeout, networkCallBacks);

    }

    /**
     * Chooses a DefaultRetryPolicy from the tag, turns off response caching and queues the request
     * under the tag. Each policy uses mSocketTimeout as the first attempt's timeout, and the
     * backoff multiplier doubles it on each retry: with 2 retries and 8000 ms, the attempts wait
     * 8000, 16000 and 32000 ms.
     */
    private void setRequestParams(StringRequest stringRequest, String TAG, int mSocketTimeout) {
        // drive mode location updates and the leader board keep the request's own retry policy
        if (!TAG.equals(REQ_TAG_DRIVE_MODE_ADD_LOCATION) && !TAG.equals(SERVICE_REQ_TAG_LEADER_BOARD)) {
            // TAG must not be null: TAG.equals in the check above would throw NullPointerException
            // first.
            switch (TAG) {
                case REQ_TAG_PING:
                    // One retry: at most two attempts, the second with twice the timeout.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(mSocketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    break;
                case REQ_TAG_WEATHER_UPDATE:
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(mSocketTimeout, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    break;
                case SERVICE_REQ_TAG_AD_STATUS_SYNC:
                case SERVICE_REQ_TAG_AD_NOTIF:
                    // Ad status sync and ad notification get Volley's default retry count, with
                    // the timeout doubling each time.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(mSocketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    break;
                // Routing, live traffic, street view availability and iftar points get two
                // retries, three attempts in all.
                case SERVICE_REQ_TAG_LIVE_TRAFFIC:
                case SERVICE_REQ_TAG_ROUTING_ESRI:
                case SERVICE_REQ_TAG_STREET_VIEW_AVAILABLE:
                case SERVICE_REQ_TAG_IFTAR_POINTS:
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(mSocketTimeout, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    break;
                default:
                    // Every other tag, including any not named in this switch, uses Volley's
                    // default retry count with the caller's timeout.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(mSocketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    break;
            }
        }
        // Responses are never stored in or served from Volley's cache, so every call reaches the
        // network.
        stringRequest.setShouldCache(false);
        // RequestManager receives the tag with the request, so requests of the same kind share one
        // tag string.
        RequestManager.getInstance(context).addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Worked case: requests A and B are built while apiSet is 1, and both time out. A's failure
     * finds apiSet equal to its usedSet 1 and sets it to 2. B then finds apiSet 2, which differs
     * from its usedSet 1, and leaves it alone, so two failures against one server do not flip the
     * set back.
     */
    private static void switchApiSet(int usedSet, VolleyError error) {
        // No response and not a ParseError covers timeouts and connection failures. With a
        // response, 503 counts as down but 404 or 401 do not.
        boolean serverDown = error.networkResponse == null
                ? !(error instanceof ParseError) : error.networkResponse.statusCode >= 500;
        if (serverDown && MapConstants.apiSet == usedSet)
            MapConstants.apiSet = MapConstants.apiSet == 1 ? (byte) 2 : 1;
    }

    /**
     * Picks a backend pair: when baseUrl matches the stored switch value, ignoring case, it
     * selects PING_URL2 and URLManager's second base URL, otherwise PING_URL1 and the first. It
     * then stores the chosen ping address as the new switch value.
     */
    private void handleServerError(String baseUrl) {

        if (baseUrl.equalsIgnoreCase(AppPreferences.getInstance(context).getApiSwitchBaseUrl())) {
            PING_URL = PING_URL2;
            URLManager.getInstance(context).setBaseUrl2();
        } else {
            PING_URL = PING_URL1;
            URLManager.getInstance(context).setBaseUrl1();
        }
        AppPreferences.getInstance(context).setApiSwitchBaseUrl(PING_URL);
    }
}
