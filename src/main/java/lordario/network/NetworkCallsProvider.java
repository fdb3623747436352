/*
 * Declares one request method per back-end call, and every method shares one parameter shape: an
 * int service type, a String service tag, an int timeout and a NetworkCallBacks receiver, with
 * most also taking a String-to-String map of request parameters. All 79 methods return void, so
 * the caller gets its outcome only through the callback object it passes in. An implementing class
 * that is not abstract must supply every method, because none has a default body, so adding a
 * method here forces a change in each implementer.
 */
package lordario.network;

import java.util.Map;

/**
 * Network calls to the back-end services; results are delivered through {@link NetworkCallBacks}.
 */
@SuppressWarnings({"unused", "squid:S1186"})
public interface NetworkCallsProvider {
    // The parameter order set here is kept by every method below: service type, service tag,
    // optional request map, timeout, then the callback; callers pass arguments by position, so
    // swapping the two ints would compile without error.
    void fetchLiveNavScore(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallsProvider.NetworkCallBacks networkCallBacks);
    void getServiceLiveLocationData(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getMatrixDistance(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    // Unlike most methods here, this one takes no request map, so a caller has no per-call
    // parameter slot in this signature beyond the type, tag and timeout.
    void getRoadNameByDropPinService(final int serviceType, String serviceTag, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void loadLeaderBoardFromServer(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void loadUserProfileGamifiedFromServer(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getResponseForDuplicationCheck(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlUpdateUserLoginStatus(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    // This and the next two methods also take no request map, matching the shape of
    // getRoadNameByDropPinService above.
    void getServiceUrlLiveTraffic(final int serviceType, String serviceTag, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlSearchSuggestions(final int serviceType, String serviceTag, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getW3WService(final int serviceType, String serviceTag, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlDeleteUser(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlSyncUserInteractions(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlRemoveReview(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlEditReview(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    // These two methods and getBaseURLMapResources below form another run of map-less signatures,
    // so only the type, tag and timeout reach the implementation from the caller.
    void getESRIRoutingServiceURL(final int serviceType, String serviceTag, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getESRIForMapTBTNavManager(final int serviceType, String serviceTag, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getBaseURLMapResources(final int serviceType, String serviceTag, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlCheckinPoiLive(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlOTPLive(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlVerifyUserLive(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlSignUpLive(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlChangePass(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlDeletePoiPhoto(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlReportPoiClose(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlUpdatePhone(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlReviewClicked(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlReportAsSpam(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlPostGpsLocations(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlForgetPass(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlUserDriveSessions(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlUpdateDeviceFCMToken(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    // This method has no request map, while its neighbours on both sides take one, so callers
    // cannot reuse the same argument list when switching between them.
    void getServiceUrlUpdateDeviceUserStatus(final int serviceType, String serviceTag, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    // The missing final on requestParams here and in the next two methods changes nothing for
    // callers or implementers, since final on a parameter of an abstract interface method is not
    // part of the signature.
    void getServiceUrlStartDriveMode(final int serviceType, String serviceTag, Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlFinishDriveMode(final int serviceType, String serviceTag, Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlDriveModeAddLocation(final int serviceType, String serviceTag, Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlLoginLive(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlSearchTapLog(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getServiceUrlLimitUser(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void pullLiveShareSendLocationURL(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void validateLiveShareSendLocationURL(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void stopLiveShareSendLocationURL(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    void getLiveShareURLToRequestServer(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getLiveShareSendLocationURLToRequestServer(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getLiveShareFollowerData(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void addCommentReview(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void captchaVerification(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getContributionsV2(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);

    void getEmailChangeUrl(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getEmailResendUrl(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getEmailVerificationStatusUrl(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlUpdateDeviceLocation(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallBacks);
    // The callback parameter is spelled networkCallbacks here and in the next three methods; its
    // type is the same NetworkCallBacks, and callers are unaffected because Java matches arguments
    // by position, not name.
    void getServiceUrlSyncFavorites(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallbacks);
    void getServiceCngContributions(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallbacks);
    void getServiceUrlSyncReviews(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallbacks);
    void getServiceUrlSyncCheckIns(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec, final NetworkCallBacks networkCallbacks);
    void getServiceUrlGetAds(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getAdsNotificationStatSyncUrl(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlLocationBasedAds(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    // Takes no request map, like the other map-less methods in this interface.
    void getServiceOfflineMaps(final int serviceType, String serviceTag, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlCategories(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlReportPhotoAsInAppropriate(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlCheckForUpdates(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceContributionsPhotos(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceRecentContributions(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlWeather(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlIftarPoints(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlAddDevice(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlAddIftarPoint(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlGetPlaceContentData(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlReportPoiSpam(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlGetPlaceDetails(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlGetPlaceInfo(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    void getServiceUrlAddLikeToReview(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    // Takes no request map and has no space after the tag parameter, which has no effect on the
    // signature.
    void getServiceUrlGetReplies(final int serviceType, String serviceTag,int timeoutMilliSec,  final NetworkCallBacks networkCallBacks);
    // This leaderboard method takes no map, whereas loadLeaderBoardFromServer higher up takes one,
    // so the two are separate overloads in effect and an implementer must provide both.
    void getServiceUrlLeaderBoard(final int serviceType, String serviceTag, int timeoutMilliSec, NetworkCallBacks networkCallBacks);
    // The callback here and in the methods that follow is not marked final, which, as with the
    // other parameters, does not change what an implementation may declare.
    void getServicePoiReview(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  NetworkCallBacks networkCallBacks);
    void getweatherforecast(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  NetworkCallBacks networkCallBacks);
    void getServiceUrlStreetViewCheckAvailableInArea(final int serviceType, String serviceTag, final Map<String, String> requestParams, int timeoutMilliSec,  NetworkCallBacks networkCallBacks);
    // As a member of an interface this nested interface is implicitly public and static, so it can
    // be implemented without any NetworkCallsProvider instance, and the qualified form used in
    // fetchLiveNavScore names the same type.
    interface NetworkCallBacks {
        /**
         * Receives the response as a plain String, so any parsing into structured data falls to
         * the code that implements this callback.
         */
        void onSuccess(final String response);
        /**
         * Receives failures as a general Exception; the interface itself does not restrict which
         * exception types arrive or declare that only one of onSuccess and onError is called per
         * request.
         */
        void onError(final Exception ex);
    }
}
