/*
 * Sends gamification requests to the server and turns the JSON replies into profile objects,
 * stored points or listener callbacks. Each request method checks connectivity, puts a new
 * progress dialog in the shared mProgressDialog field, cancels queued requests under a tag, then
 * posts the saved access token through NetworkCallsHandler. The leaderboard and profile loaders
 * keep their listener in a field before the request, and the callback later reads it from there.
 * The nav score call instead adds earned points to preferences and refreshes the drawer. Every
 * success, error and parse-failure path ends by dismissing the dialog if it is still showing.
 */
package lordario.managers;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miratix.tplmaps.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.dialogs.RewardDialog;
import lordario.interfaces.ClassILogin;
import lordario.interfaces.ILeaderBoardScore;
import lordario.interfaces.IUserProfileScore;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Profile;
import lordario.structures.app.UserGamifiedProfile;
import lordario.structures.app.UserProfile;
import lordario.structures.app.leaderboard.RootLeaderboard;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DialogUtils;

/**
 * Holds one Context for its whole life and reaches the network, preferences and database
 * singletons through it.
 */
public class GamificationManager {
    /**
     * Set once by the constructor and read only through requireContext().
     */
    private Context context = null;
    /**
     * Shared by all four request methods; each start replaces it, so a callback dismisses
     * whichever dialog was created last.
     */
    private MaterialDialog mProgressDialog;
    private final String TAG = "GamificationManager : ";

    /**
     * Returns the constructor's context as is, with no null check, so every call below needs a
     * non-null context.
     */
    private Context requireContext(){
        return context;
    }

    /**
     * Filled with the current user's own entry by the private leaderboard parser, then kept across
     * calls.
     */
    private final UserGamifiedProfile userProfileScore = new UserGamifiedProfile();
    /**
     * Set by loadUserProfileFromServer before the request is sent and read later inside its
     * onSuccess callback.
     */
    private IUserProfileScore profileInterface;
    /**
     * Set by loadLeaderBoardDataFromServer and read when its response arrives.
     */
    private ILeaderBoardScore leaderboardInterface;

    /**
     * No request is sent here; each public method starts its own call.
     */
    public GamificationManager(Context context) {
        this.context = context;
    }

    /**
     * Parses the leaderboard reply by hand: the user_data block goes into the userProfileScore
     * field, and each data entry into a new UserGamifiedProfile. The leaderboardScore argument is
     * not read.
     */
    private void loadLeaderBoardFromServer(ILeaderBoardScore leaderboardScore) {
        // With no connection nothing below runs, so no dialog opens and no callback fires.
        if (ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {
            mProgressDialog = DialogUtils.createProgressDialog(requireContext(), null, requireContext().getString(R.string.dialog_please_wait), false, true);
            // Drops any queued request under this tag before a new one is added.
            RequestManager.getInstance(requireContext()).getRequestQueue().cancelAll("request_server_leaderboard_score");

            Map<String, String> params = new HashMap<>();
            // The server identifies the user by this token alone; no user id is sent.
            params.put("access_token", AppPreferences.getInstance(requireContext()).getUserAccessToken());

            // POST with the shared leaderboard URL and the same 30000 value every call here
            // passes.
            NetworkCallsHandler.getInstance(requireContext()).loadLeaderBoardFromServer(
                    Request.Method.POST,
                    URLManager.getInstance(requireContext()).getUrlLeaderboardScore(),
                    params, 30000,
                    new NetworkCallsProvider.NetworkCallBacks() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                // A body without a brace skips parsing entirely, and only the
                                // dialog is dismissed below.
                                if (result.contains("{")) {
                                    JSONObject jsonResult = new JSONObject(result);
                                    String status = jsonResult.getString("status");
                                    // Status is compared as the string "1"; any other value takes
                                    // the error branch, which needs an "error" key.
                                    if (status.equals("1")) {
                                        JSONArray dataArray = jsonResult.getJSONArray("data");
                                        JSONObject userData = jsonResult.getJSONObject("user_data");
                                        // An empty user_data object skips the fill, so
                                        // userProfileScore keeps values from any earlier call.
                                        if (userData.length() != 0 && userData.getString("user_id") != null
                                                && userData.getString("points") != null) {
                                            userProfileScore.setUserId(userData.getString("user_id"));
                                            userProfileScore.setPoints(userData.getString("points"));
                                            userProfileScore.setUserName(userData.getString("user_name"));
                                            userProfileScore.setUserCity(userData.getString("address"));
                                            userProfileScore.setUserImageUrl(userData.getString("profile_image"));
                                            // Miles, photos, reviews, contributions and rank sit
                                            // in a nested leader_board object, not beside the user
                                            // fields.
                                            JSONObject leaderBoard = userData.getJSONObject("leader_board");
                                            userProfileScore.setMiles(leaderBoard.getString("miles"));
                                            userProfileScore.setPhotos(leaderBoard.getString("photos"));
                                            userProfileScore.setReviews(leaderBoard.getString("reviews"));
                                            userProfileScore.setContributions(leaderBoard.getString("contributions"));
                                            userProfileScore.setRank(leaderBoard.getString("rank"));
                                        }
                                        // Each array entry is read the same way as user_data, one
                                        // fresh profile per index.
                                        if (dataArray != null && dataArray.length() > 0) {
                                            for (int i = 0; i < dataArray.length(); i++) {
                                                String userId = dataArray.getJSONObject(i).getString("user_id");
                                                UserGamifiedProfile profile = new UserGamifiedProfile();
                                                profile.setUserId(userId);
                                                profile.setUserName(dataArray.getJSONObject(i).getString("user_name"));
                                                profile.setUserCity(dataArray.getJSONObject(i).getString("address"));
                                                profile.setPoints(dataArray.getJSONObject(i).getString("points"));
                                                profile.setUserImageUrl(dataArray.getJSONObject(i).getString("profile_image"));
                                                profile.setMiles(dataArray.getJSONObject(i).getJSONObject("leader_board").getString("miles"));
                                                profile.setPhotos(dataArray.getJSONObject(i).getJSONObject("leader_board").getString("photos"));
                                                profile.setReviews(dataArray.getJSONObject(i).getJSONObject("leader_board").getString("reviews"));
                                                profile.setContributions(dataArray.getJSONObject(i).getJSONObject("leader_board").getString("contributions"));
                                                profile.setRank(dataArray.getJSONObject(i).getJSONObject("leader_board").getString("rank"));
                                            }
                                        }
                                    } else {
                                        // A missing "error" key throws JSONException here and
                                        // lands in the catch below.
                                        String errorMessage = jsonResult.getString("error");
                                        CommonUtilities.toastShort(requireContext(), errorMessage);
                                    }
                                }
                            } catch (JSONException e) {
                                // Dismisses here too, though the check after the try block would
                                // also catch it.
                                e.printStackTrace();
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                            }
                            // Runs on every path through onSuccess, including an unparsed body.
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        }

                        @Override
                        public void onError(Exception error) {
                            // Network failures only log and close the dialog; the user sees no
                            // message.
                            error.printStackTrace();
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Reports a finished route and its endpoints, and on a reward adds the earned points to the
     * stored total. Coordinates and distance are sent as String.valueOf of the doubles, for
     * example 31.5 becomes "31.5".
     */
    public  void    fetchLiveNavScore(final String routeType, final double source_lat, final double source_lon,
                                      final double destination_lat, final double destination_lon, final double distance) {
        if (ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {
            mProgressDialog = DialogUtils.createProgressDialog(requireContext(), null, requireContext().getString(R.string.dialog_please_wait), false, true);
            // Its own tag, so it does not cancel leaderboard or profile requests.
            RequestManager.getInstance(requireContext()).getRequestQueue().cancelAll("request_server_live_nav_score");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", AppPreferences.getInstance(requireContext()).getUserAccessToken());
            // routeType is passed through as is; no value is checked here.
            params.put("type", routeType);
            params.put("s_lat", String.valueOf(source_lat));
            params.put("s_lng", String.valueOf(source_lon));
            params.put("f_lat", String.valueOf(destination_lat));
            params.put("f_lng", String.valueOf(destination_lon));
            params.put("distance", String.valueOf(distance));

            NetworkCallsHandler.getInstance(requireContext()).fetchLiveNavScore(
                    Request.Method.POST,
                    URLManager.getInstance(requireContext()).getUrlLiveNavGamifiedScore(),
                    params, 30000,
                    new NetworkCallsProvider.NetworkCallBacks() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                // No brace check here, so a non-JSON body throws JSONException
                                // straight away.
                                JSONObject jsonResult = new JSONObject(result);
                                String status = null;
                                // A missing or unreadable status leaves it null, which later goes
                                // to the error branch.
                                if (jsonResult.has("status")) {
                                    try {
                                        status = jsonResult.getString("status");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Any status other than "1", for example "0", dismisses the dialog
                                // and returns with no toast.
                                if (status!=null)
                                    if (!status.equals("1")) {
                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        return;
                                    }
                                // Only a null status reaches the else branch, because every
                                // non-"1" value already returned.
                                if (status != null && status.equals("1")) {
                                    String points = jsonResult.getString("points");
                                    // A reply of "0" points shows no reward and leaves stored
                                    // points unchanged.
                                    if(!points.equals("0")){
                                        RewardDialog rewardDialog = new RewardDialog(requireContext());
                                        rewardDialog.showPopupWindow(points);
                                        // Adds to the stored total as integers: stored "120" plus
                                        // reply "30" gives 150, saved back as "150".
                                        int gamifiedPoint = Integer.valueOf(AppPreferences.getInstance(requireContext()).getPoints()) + Integer.valueOf(points);
                                        AppPreferences.getInstance(requireContext()).setPoints(String.valueOf(gamifiedPoint));
                                        // Reloads the profile from the local database by the
                                        // stored user id so the drawer shows the new state.
                                        Profile profile = DatabaseHandler.getInstance(requireContext()).getProfile(AppPreferences.getInstance(requireContext()).getUserId(),null);
                                        ClassILogin.getInstance().setDrawerViewsForProfile(profile);
                                    }

                                    if (mProgressDialog != null && mProgressDialog.isShowing())
                                        mProgressDialog.dismiss();
                                } else {
                                    // Reached with a null status; without an "error" key this
                                    // throws and the catch dismisses the dialog.
                                    String errorMessage = jsonResult.getString("error");
                                    CommonUtilities.toastShort(requireContext(), errorMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                            }
                            // Final dismissal for every non-returning path.
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        }

                        @Override
                        public void onError(Exception error) {
                            error.printStackTrace();
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        }
                    });
        }
    }



    /**
     * Loads the leaderboard through Gson instead of by hand, passing the whole parsed reply to the
     * listener.
     */
    public void loadLeaderBoardDataFromServer(ILeaderBoardScore leaderboardl) {
        // Stored before the connectivity check, so it is replaced even when no request is sent.
        leaderboardInterface = leaderboardl;
        if (ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {
            mProgressDialog = DialogUtils.createProgressDialog(requireContext(), null, requireContext().getString(R.string.dialog_please_wait), false, true);
            // Uses the same tag as loadUserProfileFromServer, so starting one cancels a queued
            // request of the other.
            RequestManager.getInstance(requireContext()).getRequestQueue().cancelAll("request_server_profile_gamified");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", AppPreferences.getInstance(requireContext()).getUserAccessToken());

            // Goes through the profile network call but with the leaderboard URL.
            NetworkCallsHandler.getInstance(requireContext()).loadUserProfileGamifiedFromServer(
                    Request.Method.POST,
                    URLManager.getInstance(requireContext()).getUrlLeaderboardScore(),
                    params, 30000,
                    new NetworkCallsProvider.NetworkCallBacks() {
                        @Override
                        public void onSuccess(String result) {
                            // Logs the full raw reply before parsing.
                            CommonUtilities.log_i(TAG, "loadLeaderBoard: " + result);
                            try {
                                if (result.contains("{")) {
                                    JSONObject jsonResult = new JSONObject(result);
                                    String status = jsonResult.getString("status");
                                    if (status.equals("1")) {
                                        // Maps the whole reply string, not just the data array,
                                        // onto RootLeaderboard.
                                        Gson gson = new GsonBuilder().create();
                                        RootLeaderboard rootLeaderboard = gson.fromJson(result, RootLeaderboard.class);
                                        // The listener is called only when status is "1" and Gson
                                        // parsing succeeds.
                                        leaderboardInterface.onLeaderBoardJsonResponse(rootLeaderboard);
                                    } else {
                                        String errorMessage = jsonResult.getString("error");
                                        CommonUtilities.toastShort(requireContext(), errorMessage);
                                    }
                                }
                            } catch (Exception e) {
                                // Catches every Exception, so a Gson or listener failure also ends
                                // up only logged.
                                e.printStackTrace();
                            }
                            // Dismisses on every path, since the catch block does not.
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        }

                        @Override
                        public void onError(Exception error) {
                            error.printStackTrace();
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Fetches the user's level, limits and activity counts and hands them to the listener as a
     * UserProfile.
     */
    public void loadUserProfileFromServer(IUserProfileScore profileInt) {
        // Replaced even when the connection check fails and no callback will come.
        profileInterface = profileInt;
        if (ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {
            mProgressDialog = DialogUtils.createProgressDialog(requireContext(), null, requireContext().getString(R.string.dialog_please_wait), false, true);
            // Same tag as the leaderboard loader; see the cancel there.
            RequestManager.getInstance(requireContext()).getRequestQueue().cancelAll("request_server_profile_gamified");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", AppPreferences.getInstance(requireContext()).getUserAccessToken());

            NetworkCallsHandler.getInstance(requireContext()).loadUserProfileGamifiedFromServer(
                    Request.Method.POST,
                    URLManager.getInstance(requireContext()).getUrlUserProfileGamified(),
                    params, 30000,
                    new NetworkCallsProvider.NetworkCallBacks() {
                        @Override
                        public void onSuccess(String result) {
                            // Logs the raw reply under the performLoginTask() label.
                            CommonUtilities.log_i(TAG, "performLoginTask(): " + result);
                            try {
                                if (result.contains("{")) {
                                    JSONObject jsonResult = new JSONObject(result);
                                    String status = jsonResult.getString("status");

                                    // Any status other than "1" is ignored silently: no toast, no
                                    // callback, only the dialog closes.
                                    if (status.equals("1")) {
                                        // A new local object, separate from the userProfileScore
                                        // field used by the leaderboard parser.
                                        UserProfile userProfileScore = new UserProfile();
                                        // Every field is read as a string; a missing key throws
                                        // and skips the callback.
                                        userProfileScore.setStatus(jsonResult.getString("status"));
                                        userProfileScore.setLevel(jsonResult.getString("level"));
                                        userProfileScore.setLevelName(jsonResult.getString("level_name"));
                                        userProfileScore.setMinLimit(jsonResult.getString("min_limit"));
                                        userProfileScore.setMaxLimit(jsonResult.getString("max_limit"));
                                        userProfileScore.setPoints(jsonResult.getString("points"));
                                        userProfileScore.setMiles(jsonResult.getString("miles"));
                                        userProfileScore.setPhotos(jsonResult.getString("photos"));
                                        userProfileScore.setReviews(jsonResult.getString("reviews"));
                                        userProfileScore.setContributions(jsonResult.getString("contributions"));
                                        userProfileScore.setCleanAndGreen(jsonResult.getString("green_pakistan_issues_reported"));

                                        CommonUtilities.log_i(TAG, result);
                                        // Called only after every field above was read.
                                        profileInterface.onUserProfileScoreResponse(userProfileScore);
                                    }
                                }
                                // Inside the try, so a JSONException skips this and relies on the
                                // catch to dismiss.
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            // Logs only; the listener is not told of the failure.
                            error.printStackTrace();
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        }
                    });
        }
    }


}
