/*
 * Builds the full endpoint URLs the app calls, mostly by decrypting a host, a port or service
 * segment and a path with CipherUtils.decrypt and joining them in that order on every call. One
 * shared instance, made by getInstance, holds the Context that every decrypt call receives. The
 * host comes from the static BASE_URL, which getBaseUrlLBSTiling, setBaseUrl1 and setBaseUrl2
 * overwrite, so which of those ran last decides the host for every later URL built from BASE_URL.
 * A few getters skip this scheme and return fixed literals or append plain path text after the
 * decrypted parts.
 */
package lordario.constants;

import android.content.Context;

import com.telvino.MapConstants;

import lordario.security.utils.CipherUtils;

public class URLManager {
    /**
     * Public and static, unlike the other path fragments, so other classes can read it; inside
     * this class it is decrypted only by getServiceUrlReportPhotoAsInAppropriate, after the B_SV
     * segment.
     */
    public static final String SURL_REPORT_PHOTO_AS_INAPPROPRIATE = "";
    /**
     * Holds the single shared instance; it stays null until the first getInstance call creates it.
     */
    private static URLManager mInstance;
    /**
     * Static and reassignable, so the host it holds is shared by every getter that reads it.
     * getBaseUrlLBSTiling, setBaseUrl1 and setBaseUrl2 replace it with BASE_URL1 or BASE_URL2;
     * getters that read it before any of these run use its initial value.
     */
    private static String BASE_URL = "";
    /**
     * Port or service segments, kept in the form CipherUtils.decrypt takes and placed between the
     * decrypted host and the decrypted path, so each getter's choice of segment decides which
     * service on the host it reaches.
     */
    private final String PORT_8888_SERVICES = "";
    private final String PORT_8888_SERVICE = "";
    private final String PORT_8888 = "";
    private final String PORT_8081 = "";
    private final String PORT_8003 = "";
    private final String PORT_8080 = "";
    /**
     * Segment used instead of a port segment by the route, live traffic, street view, subcategory
     * search and photo report getters.
     */
    private final String B_SV = "";
    /**
     * Path fragments, each decrypted and appended last by its matching getter; changing one
     * changes only the URL of the getter that reads it.
     */
    private final String SURL_SEARCH_MAP_SUBCAT_BASED = "";
    private final String SURL_ROUTE_NEW = "";
    private final String SURL_LIVE_TRAFFIC = "";
    private final String SURL_OFFLINE_MAPS_GET_AREAS = "";
    private final String SURL_STREETVIEW_NEAR_PANO = "";
    private final String SURL_STREETVIEW_NEXT_PANO = "";
    private final String SURL_STREETVIEW_PANO_IMGS = "";
    private final String SURL_STREETVIEW_AVAILABLE_IN_AREA = "";
    /**
     * These two paths are appended as plain text, not passed through decrypt, so they must stay
     * readable as they are written here.
     */
    private final String SURL_DISANCE_MATRIX = "/odcosts";
    private final String SURL_LIVELOCATIONDATA = "/php/route";
    /**
     * Passed to every CipherUtils.decrypt call; it is set once by the constructor and kept for the
     * life of the shared instance.
     */
    private final Context mContext;
    private final String SURL_CHECK_FOR_UPDATES = "";
    private final String SURL_FORGET_PASSWORD = "";
    private final String SURL_CHANGE_PASSWORD = "";
    private final String SURL_EDIT_PROFILE = "";
    private final String SURL_CHECKIN_POI = "";
    private final String SURL_ADD_POI = "";
    private final String SURL_EDIT_POI = "";
    private final String SURL_GET_PLACE_DETAILS = "";
    private final String SURL_ADD_REVIEW = "";
    private final String SURL_LIKE_TO_REVIEW = "";
    private final String SURL_COMMENT_TO_REVIEW = "";
    private final String SURL_EDIT_REVIEW = "";
    private final String SURL_REMOVE_REVIEW = "";
    private final String SURL_REPORT_AS_SPAM = "";
    private final String SURL_GET_REPLIES = "";
    private final String SURL_POST_GPS_LOCATIONS = "";
    private final String SURL_GET_PLACE_INFO = "";
    private final String SURL_GET_PLACE_CONTENT_DATA = "";
    private final String SURL_GET_ADS = "";
    private final String SURL_SYNC_USER_INTERACTIONS = "";
    private final String SURL_FEEDBACK = "";
    private final String SURL_POI_ADD_PHOTO = "";
    private final String SURL_CNG_PAK_SUBMIT = "";
    private final String SURL_REPORT_POI_CLOSE = "";
    private final String SURL_REPORT_POI_SPAM = "";
    private final String SURL_ADD_DEVICE = "";
    private final String SURL_UPDATE_DEVICE_FCM_TOKEN = "";
    private final String SURL_UPDATE_DEVICE_LOCATION = "";
    private final String SURL_UPDATE_USER_LOGIN_STATUS = "";
    private final String SURL_UPDATE_DEVICE_USER_STATUS = "";
    private final String SURL_LOCATION_BASED_ADS = "";
    private final String SURL_SEARCH_ITEM_LOG = "";
    private final String SURL_SYNC_REVIEWS = "";
    private final String SURL_SYNC_CHECKINS = "";
    private final String SURL_SYNC_CONTRIBUTIONS = "";
    private final String SURL_SYNC_FAVORITES = "";
    private final String SURL_FETCH_WEATHER = "";
    private final String SURL_GET_DRIVE_SESSIONS = "";
    private final String SURL_DRIVE_MODE_START = "";
    private final String SURL_DRIVE_MODE_FINISH = "";
    private final String SURL_DRIVE_MODE_ADD_LOCATION = "";
    private final String SURL_SYNC_SENSORS_LOG_DATA = "";
    private final String SURL_ADD_IFTAR_POINT = "";
    private final String SURL_GET_IFTAR_POINTS = "";
    private final String SURL_GET_CATS_AND_SUBCATS = "";
    private final String SURL_GET_MAP_RESOURCES = "";
    private final String SURL_DELETE_POI_PHOTO = "";
    private final String SURL_GET_IMAGES_CONTRIBUTION = "";
    private final String SURL_LEADERBOARD_SCORE = "";
    private final String SURL_USER_PROFILE_GAMIFIED = "";
    private final String SURL_USER_LIVE_NAV_SCORE = "";
    private final String SURL_LIVE_SHARE_VALIDATE_SHARE = "";
    private final String SURL_LIVE_SHARE_GET_LOCATION = "";
    private final String SURL_LIVE_SHARE = "";
    private final String SURL_LIVE_SHARE_STOP_SHARING = "";
    private final String SURL_LIVE_SHARE_SEND_LOCATION = "";
    private final String SURL_LIVE_LOCATION_GET_FOLLOWERS = "";
    private final String SURL_GET_CONTRIBUTIONS_V2 = "";
    private final String SURL_POI_DUPLICATION_CHECK = "";
    private final String SURL_LOGIN = "";
    private final String SURL_SIGNUP = "";
    private final String SURL_EMAIL_VERIF_STATUS = "";
    private final String SURL_EMAIL_RESEND = "";
    private final String SURL_EMAIL_CHANGE = "";
    private final String SURL_ADS_STATS_SYNC = "";
    private final String SURL_RECENT_CONTRIBUTION = "";
    private final String SURL_CNG_CONTRIBUTION = "";
    private final String SURL_LEADERBOARD_STATS = "";
    /**
     * Private, so getInstance is the only way to create the instance.
     */
    private URLManager(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the instance on the first call only; later calls return that same instance, and the
     * Context they pass is ignored, so the Context of the first caller is the one used for all
     * decryption.
     */
    public static URLManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new URLManager(context);
        }
        return mInstance;
    }

    /**
     * Shows the pattern most getters follow: decrypt BASE_URL, then a segment, then a path, and
     * concatenate in that order. All three parts are decrypted again on each call, and the host is
     * whatever BASE_URL holds at that moment.
     */
    public String getAdsNotificationStatSyncUrl() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_ADS_STATS_SYNC);
    }

    /**
     * These map-layer getters all return the same value by delegating to getBaseUrlLBSTiling, so
     * each call also resets BASE_URL from MapConstants.apiSet.
     */
    public String getBaseURLMapBuildings() {
        return getBaseUrlLBSTiling();
    }

    public String getBaseURLMapCompositeUrdu() {
        return getBaseUrlLBSTiling();
    }

    public String getBaseURLMapPOIsUrdu() {
        return getBaseUrlLBSTiling();
    }

    public String getBaseURLMapPois() {
        return getBaseUrlLBSTiling();
    }

    /**
     * Uses the PORT_8080 segment with the map resources path and reads BASE_URL without refreshing
     * it from apiSet.
     */
    public String getBaseURLMapResources() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8080) + CipherUtils.decrypt(mContext, SURL_GET_MAP_RESOURCES);
    }

    /**
     * Decrypts a literal argument instead of a field for the second part, so this URL is the
     * current host plus that decrypted value.
     */
    public String getBaseURLMapStreetView() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, "");
    }

    public String getBaseURLMapTiles() {
        return getBaseUrlLBSTiling();
    }

    /**
     * Returns only host plus PORT_8888, with no path; callers add their own path to it.
     */
    public String getBaseURLMapTraffic() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888);
    }

    /**
     * Besides returning host plus PORT_8081, this overwrites the shared BASE_URL, so calling it
     * changes the host for every other getter that reads BASE_URL. For example, with apiSet 2 it
     * sets BASE_URL to BASE_URL2, and a later getServiceUrlFeedback call also builds on BASE_URL2
     * even though that method never reads apiSet.
     */
    public String getBaseUrlLBSTiling() {
        // Picks the base host for the active API set
        switch (MapConstants.apiSet) {
            case 1:
                BASE_URL = BASE_URL1;
                break;
            case 2:
                BASE_URL = BASE_URL2;
                break;
        }
        // When apiSet is neither 1 nor 2, no case matches and BASE_URL keeps whatever value it
        // held before, from an earlier call or a setter.
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8081);
    }

    /**
     * Sets the shared host directly, without reading apiSet; a later getBaseUrlLBSTiling call can
     * replace it again when apiSet is 1 or 2.
     */
    public void setBaseUrl1() {
        BASE_URL = BASE_URL1;
    }

    public void setBaseUrl2() {
        BASE_URL = BASE_URL2;
    }

    /**
     * Returns the stored form of the host as it is, not decrypted, unlike the URL getters.
     */
    public String getBaseUrl1() {
        return BASE_URL1;
    }

    public String getBaseUrl2() {
        return BASE_URL2;
    }

    /**
     * Same host plus PORT_8888 pattern; like most account, review, sync and drive-mode getters
     * below, it reads BASE_URL without setting it.
     */
    public String getContributionsV2() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_GET_CONTRIBUTIONS_V2);
    }

    public String getEmailChangeUrl() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_EMAIL_CHANGE);
    }

    public String getEmailResendUrl() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_EMAIL_RESEND);
    }

    public String getEmailVerificationStatusUrl() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_EMAIL_VERIF_STATUS);
    }

    public String getLiveLocationGetFollowers() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_LIVE_LOCATION_GET_FOLLOWERS);
    }

    public String getLiveShare() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_LIVE_SHARE);
    }

    public String getLiveShareGetLocation() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_LIVE_SHARE_GET_LOCATION);
    }

    public String getLiveShareSendLocation() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_LIVE_SHARE_SEND_LOCATION);
    }

    public String getLiveShareStopSharing() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_LIVE_SHARE_STOP_SHARING);
    }

    public String getLiveShareValidateShare() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_LIVE_SHARE_VALIDATE_SHARE);
    }

    /**
     * Uses the PORT_8003 segment and appends the plain matrix path without decrypting it.
     */
    public String getMatrixDistance() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8003) + SURL_DISANCE_MATRIX;
    }

    /**
     * Uses PORT_8888_SERVICES instead of PORT_8888; the contribution and POI close or spam report
     * getters use this segment too.
     */
    public String getServiceChangePassword() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888_SERVICES) + CipherUtils.decrypt(mContext, SURL_CHANGE_PASSWORD);
    }

    public String getServiceCngContribution() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888_SERVICES) + CipherUtils.decrypt(mContext, SURL_CNG_CONTRIBUTION);
    }

    /**
     * Uses PORT_8080 and appends the plain live-location path, which is not passed through
     * decrypt.
     */
    public String getServiceLiveLocationData() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8080) + SURL_LIVELOCATIONDATA;
    }

    /**
     * Shares the PORT_8081 segment with the tiling base but reads BASE_URL directly, so unlike
     * getBaseUrlLBSTiling it does not refresh the host from apiSet.
     */
    public String getServiceOfflineMaps() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8081) + CipherUtils.decrypt(mContext, SURL_OFFLINE_MAPS_GET_AREAS);
    }

    public String getServiceRecentContribution() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_RECENT_CONTRIBUTION);
    }

    public String getServiceReportPoiClose() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888_SERVICES) + CipherUtils.decrypt(mContext, SURL_REPORT_POI_CLOSE);
    }

    public String getServiceReportPoiSpam() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888_SERVICES) + CipherUtils.decrypt(mContext, SURL_REPORT_POI_SPAM);
    }

    /**
     * Built on the B_SV segment, like the other route, traffic and street view getters, rather
     * than on a port segment.
     */
    public String getServiceURLRoute() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, B_SV) + CipherUtils.decrypt(mContext, SURL_ROUTE_NEW);
    }

    public String getServiceUrlAddCommentToReview() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_COMMENT_TO_REVIEW);
    }

    public String getServiceUrlAddDevice() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_ADD_DEVICE);
    }

    public String getServiceUrlAddIftarPoint() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_ADD_IFTAR_POINT);
    }

    public String getServiceUrlAddLikeToReview() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_LIKE_TO_REVIEW);
    }

    public String getServiceUrlAddPoiLive() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_ADD_POI);
    }

    public String getServiceUrlAddReview() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_ADD_REVIEW);
    }

    public String getServiceUrlCNGPakSubmit() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_CNG_PAK_SUBMIT);
    }

    public String getServiceUrlCategories() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_GET_CATS_AND_SUBCATS);
    }

    /**
     * The host part comes from BASE_URL_TPLMAPS instead of BASE_URL, so changes to the shared
     * BASE_URL do not affect this URL.
     */
    public String getServiceUrlCheckForUpdates() {
        return CipherUtils.decrypt(mContext, BASE_URL_TPLMAPS) + CipherUtils.decrypt(mContext, SURL_CHECK_FOR_UPDATES);
    }

    public String getServiceUrlCheckinPoiLive() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_CHECKIN_POI);
    }

    public String getServiceUrlDeletePoiPhoto() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_DELETE_POI_PHOTO);
    }

    /**
     * Drive-mode add-location URL, using the same host plus PORT_8888 pattern as the start and
     * finish drive-mode getters.
     */
    public String getServiceUrlDriveModeAddLocation() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_DRIVE_MODE_ADD_LOCATION);
    }

    public String getServiceUrlEditPoiLive() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_EDIT_POI);
    }

    public String getServiceUrlEditProfile() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_EDIT_PROFILE);
    }

    public String getServiceUrlEditReview() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_EDIT_REVIEW);
    }

    public String getServiceUrlFeedback() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_FEEDBACK);
    }

    public String getServiceUrlFinishDriveMode() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_DRIVE_MODE_FINISH);
    }

    public String getServiceUrlForgetPass() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_FORGET_PASSWORD);
    }

    public String getServiceUrlGetAds() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_GET_ADS);
    }

    public String getServiceUrlGetPlaceContentData() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_GET_PLACE_CONTENT_DATA);
    }

    public String getServiceUrlGetPlaceDetails() {
        // Ignores BASE_URL: it decrypts a literal argument for the host and then appends the port
        // and path as plain text, so only the host part goes through decrypt.
        return CipherUtils.decrypt(mContext, "") + ":8888" + "/es/mobile/services/getDetails_v0.9";
    }

    public String getServiceUrlGetPlaceInfo() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_GET_PLACE_INFO);
    }

    public String getServiceUrlGetReplies() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_GET_REPLIES);
    }

    public String getServiceUrlIftarPoints() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_GET_IFTAR_POINTS);
    }

    public String getServiceUrlImagesContribution() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_GET_IMAGES_CONTRIBUTION);
    }

    public String getServiceUrlLeaderBoardStats() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_LEADERBOARD_STATS);
    }

    /**
     * Live traffic goes through the B_SV segment, not the PORT_8888 base that getBaseURLMapTraffic
     * returns.
     */
    public String getServiceUrlLiveTraffic() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, B_SV) + CipherUtils.decrypt(mContext, SURL_LIVE_TRAFFIC);
    }

    public String getServiceUrlLocationBasedAds() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_LOCATION_BASED_ADS);
    }

    public String getServiceUrlLoginLive() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_LOGIN);
    }

    public String getServiceUrlPoiAddPhoto() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_POI_ADD_PHOTO);
    }

    public String getServiceUrlPostGpsLocations() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_POST_GPS_LOCATIONS);
    }

    public String getServiceUrlRemoveReview() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_REMOVE_REVIEW);
    }

    public String getServiceUrlReportAsSpam() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_REPORT_AS_SPAM);
    }

    public String getServiceUrlReportPhotoAsInAppropriate() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, B_SV) + CipherUtils.decrypt(mContext, SURL_REPORT_PHOTO_AS_INAPPROPRIATE);
    }

    /**
     * Appends a plain search path to the tiling base, so calling it also resets BASE_URL from
     * MapConstants.apiSet as a side effect.
     */
    public String getServiceUrlSearchMap() {
        return getBaseUrlLBSTiling() + "/search/buffer";
    }

    public String getServiceUrlSearchMapBasedSubcategory() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, B_SV) + CipherUtils.decrypt(mContext, SURL_SEARCH_MAP_SUBCAT_BASED);
    }

    /**
     * Returns a fixed literal with no decryption, so it does not follow BASE_URL or apiSet.
     */
    public String getServiceUrlSearchSuggestions() {
        return "https://api1.mapservice.example:8888/search/optimizedSearch";
    }

    public String getServiceUrlSearchTapLog() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_SEARCH_ITEM_LOG);
    }

    public String getServiceUrlSignUpLive() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_SIGNUP);
    }

    public String getServiceUrlStartDriveMode() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_DRIVE_MODE_START);
    }

    public String getServiceUrlStreetViewCheckAvailableInArea() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, B_SV) + CipherUtils.decrypt(mContext, SURL_STREETVIEW_AVAILABLE_IN_AREA);
    }

    public String getServiceUrlStreetViewNearPano() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, B_SV) + CipherUtils.decrypt(mContext, SURL_STREETVIEW_NEAR_PANO);
    }

    public String getServiceUrlStreetViewNextPano() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, B_SV) + CipherUtils.decrypt(mContext, SURL_STREETVIEW_NEXT_PANO);
    }

    public String getServiceUrlStreetViewPanoImgs() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, B_SV) + CipherUtils.decrypt(mContext, SURL_STREETVIEW_PANO_IMGS);
    }

    public String getServiceUrlSyncCheckIns() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_SYNC_CHECKINS);
    }

    public String getServiceUrlSyncFavorites() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_SYNC_FAVORITES);
    }

    public String getServiceUrlSyncReviews() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_SYNC_REVIEWS);
    }

    public String getServiceUrlSyncSensorsLogData() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_SYNC_SENSORS_LOG_DATA);
    }

    public String getServiceUrlSyncUserInteractions() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_SYNC_USER_INTERACTIONS);
    }

    /**
     * Device token update URL on host plus PORT_8888, reading the current BASE_URL without
     * changing it.
     */
    public String getServiceUrlUpdateDeviceFCMToken() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_UPDATE_DEVICE_FCM_TOKEN);
    }

    public String getServiceUrlUpdateDeviceLocation() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_UPDATE_DEVICE_LOCATION);
    }

    public String getServiceUrlUpdateDeviceUserStatus() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_UPDATE_DEVICE_USER_STATUS);
    }

    public String getServiceUrlUpdateUserLoginStatus() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_UPDATE_USER_LOGIN_STATUS);
    }

    public String getServiceUrlUserDriveSessions() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_GET_DRIVE_SESSIONS);
    }

    public String getServiceUrlWeather() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_FETCH_WEATHER);
    }

    /**
     * The leaderboard score, gamified profile, live-nav score and duplicate-check getters that
     * follow all use host plus PORT_8888 with their own decrypted path.
     */
    public String getUrlLeaderboardScore() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_LEADERBOARD_SCORE);
    }

    public String getUrlLiveNavGamifiedScore() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_USER_LIVE_NAV_SCORE);
    }

    public String getUrlPOIDuplicationCheck() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_POI_DUPLICATION_CHECK);
    }

    public String getUrlUserProfileGamified() {
        return CipherUtils.decrypt(mContext, BASE_URL) + CipherUtils.decrypt(mContext, PORT_8888) + CipherUtils.decrypt(mContext, SURL_USER_PROFILE_GAMIFIED);
    }

    /**
     * Static but never reassigned in this class; it is read only by getServiceUrlCheckForUpdates
     * as that URL's host.
     */
    private static String BASE_URL_TPLMAPS = "";
    /**
     * The two hosts that BASE_URL is switched between, by apiSet in getBaseUrlLBSTiling or
     * directly by the setters.
     */
    private static final String BASE_URL1 = "";
    private static final String BASE_URL2 = "";
    private static final String BASE_URL6 = "";
    private static final String BASE_URL_6 = "https://api6.mapservice.example";
    /**
     * These full URLs are stored as plain text and returned unchanged, with no decryption and no
     * dependence on BASE_URL or apiSet.
     */
    private static final String BASE_URL_LIMIT_USER = "https://api1.mapservice.example:8888/services/check_device_status";
    private static final String BASE_URL_APP_UPDATE = "https://api1.mapservice.example:8888/services/checkForUpdateV2";

    /**
     * Returns the fixed update-check URL as it is; it is a different value from what
     * getServiceUrlCheckForUpdates builds.
     */
    public String getServiceUrlCHECKAPPVERSION(){

        return BASE_URL_APP_UPDATE;
    }

    /**
     * Returns its fixed URL directly, without CipherUtils.
     */
    public String getServiceUrlLimitUser(){

        return BASE_URL_LIMIT_USER;
    }

    private static final String BASE_URL_VERIFY = "https://api1.mapservice.example:8888/services/verify_user";

    /**
     * Fixed URL, unaffected by setBaseUrl1, setBaseUrl2 or apiSet.
     */
    public String getServiceUrlVerifyUserLive(){

        return BASE_URL_VERIFY;
    }

    private static final String BASE_URL_USER_DELETE = "https://api1.mapservice.example:8888/services/users/delete";

    /**
     * Returns the stored user-delete URL unchanged.
     */
    public String getServiceUrlDeleteUser(){

        return BASE_URL_USER_DELETE;
    }

    /**
     * Stored whole, with its host and path in the literal rather than built from a host field and
     * a segment.
     */
    private static final String BASE_URL_POI_REVIEW = "https://api3.mapservice.example/service/getPOIReviews_v0.2";

    /**
     * Returns the fixed POI review URL as it is.
     */
    public String getServiceUrlPoiReview(){

        return BASE_URL_POI_REVIEW;
    }

    private static final String BASE_URL_OTP = "https://api1.mapservice.example:8888/services/user/otp";

    /**
     * Fixed URL returned without decryption.
     */
    public String getServiceUrlOTPLive(){

        return BASE_URL_OTP;
    }

    private static final String BASE_URL_EDIT_USER_DETAILS = "https://api1.mapservice.example:8888/services/edit_user_details";

    /**
     * Returns the fixed edit-details URL; it is separate from getServiceUrlEditProfile, which
     * builds its URL from the decrypted parts.
     */
    public String getUpdateEditDetails(){

        return BASE_URL_EDIT_USER_DETAILS;
    }

}
