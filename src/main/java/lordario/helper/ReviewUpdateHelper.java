/*
 * Drives the review-detail UI: a full-screen popup that shows one review with its replies, an
 * overflow menu for editing, removing or reporting a review, like/dislike taps, and a stats dialog
 * opened from a reviewer's avatar. Every network action first checks connectivity, posts form
 * fields plus the stored access token through the shared network handler, and parses a JSON reply
 * in which a "status" of "1" marks success in most handlers. On success the in-memory Review is
 * changed, often the local database too, the popup views are refreshed and a registered listener
 * is told. showPopupWindow binds the view fields and adapter that the reply, like and refresh
 * paths later write to, so it must run before those paths touch them. Edit and remove also need
 * the Place passed to the two-argument constructor.
 */
package lordario.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miratix.tplmaps.ActivityAddReview;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.RVAdapterReplies;
import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.dialogs.LeaderBoardCustomDialog;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Comment;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.Review;
import lordario.structures.app.leaderboard.LeaderBoard;
import lordario.structures.app.leaderboard.UserData;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialogUtils;
import lordario.utils.StringUtils;

public class ReviewUpdateHelper {

    /**
     * Log tag used by the network callbacks' response logging.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Also cast to AppCompatActivity in setupActionBar and to ActivityMain in
     * openRatingReviewForm, so those paths require an activity context or the cast throws
     * ClassCastException.
     */
    private final Context mContext;
    /**
     * Stays null with the one-argument constructor; editReview guards against that, but
     * removeReview, openRatingReviewForm and initViewsEditReviewDialog read it directly.
     */
    private Place mPlace = null;

    /**
     * Created by showPopupWindow, dismissed and cleared by dismissReviewReplyPopupWindow, and
     * checked by the toolbar's back arrow.
     */
    private PopupWindow popWindow;

    /**
     * These view fields point into the most recently built popup; each showPopupWindow call
     * overwrites them, and later network callbacks write to whatever they point at then.
     */
    private EditText etWriteReply;
    private TextView tvReviewDateTime;
    private TextView tvCountUp;
    private TextView tvCountDown;

    /**
     * The adapter wraps the replies list: getReplies appends to the list and notifies, while
     * addCommentToReview inserts through the adapter.
     */
    private RVAdapterReplies rvAdapterReplies;
    private ArrayList<Comment> replies;

    /**
     * Allows one pending add-comment request at a time; both callbacks clear it so the next send
     * can proceed.
     */
    private boolean isCommentToReviewRequestInProgress = false;

    /**
     * Without a Place, only the actions that do not read mPlace can be used.
     */
    public ReviewUpdateHelper(Context context) {
        mContext = context;
    }

    /**
     * Supplies the Place needed by the edit and remove actions and the edit dialog's title.
     */
    public ReviewUpdateHelper(Context context, Place placeItem) {
        mContext = context;
        mPlace = placeItem;
    }

    /**
     * The tapped view is not used; only the review's user id, name and image URL are forwarded to
     * the stats lookup.
     */
    private void handleReviewUserImageClick(Review reviewItem, View view)
    {
        reviewUserImageClicked(reviewItem.getUserId(), reviewItem.getUserName(), reviewItem.getImageURL());
    }

    /**
     * Posts a reply, then on success builds the new Comment locally rather than from the response:
     * the user id and text come from the arguments, the name and image from the locally stored
     * profile. The comment is put at the top of the list, the input is cleared, the review's count
     * rises by one and the update listener fires.
     */
    private void addCommentToReview(final Review reviewItem, String replyUserId, final String commentText)
    {
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true))
            return;

        // A second tap while a request is pending is dropped silently, with no toast.
        if (isCommentToReviewRequestInProgress)
            return;

        String targetURL = URLManager.getInstance(mContext).getServiceUrlAddCommentToReview();
        // Encodes spaces in the URL as %20 before it is sent.
        targetURL = targetURL.replaceAll(" ", "%20");

        Map<String, String> mPostParams = new HashMap<>();
        mPostParams.put("review_id", String.valueOf(reviewItem.getReviewId()));
        mPostParams.put("user_id", replyUserId);
        mPostParams.put("comment", commentText);
        mPostParams.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());
        mPostParams.put("device_type", "android");

        // Set only after every early return above, so a failed guard never leaves the flag stuck
        // on true.
        isCommentToReviewRequestInProgress = true;

        NetworkCallsHandler.getInstance(mContext).addCommentReview(Request.Method.POST, targetURL, mPostParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String result) {

                // Cleared before parsing, so even malformed JSON lets the user send again.
                isCommentToReviewRequestInProgress = false;
                CommonUtilities.log_i(TAG, "addCommentToReview() Response: " + result);
                try {
                    JSONObject mJsonObj = new JSONObject(result);
                    // Any other status falls through silently: no comment is added, no toast
                    // appears and the input keeps its text.
                    if (mJsonObj.getString("status").equalsIgnoreCase("1")) {

                        Comment comment = new Comment();

                        AppPreferences appPrefs = AppPreferences.getInstance(mContext);
                        DatabaseHandler dbHandler = MyApplication.getInstance().getDatabaseHandler();
                        // The profile is looked up by the user id kept in preferences; the popup's
                        // send button passes that same id as replyUserId.
                        Profile profile = dbHandler.getProfile(appPrefs.getUserId(), null);

                        comment.setUserId(replyUserId);
                        comment.setComment(commentText);
                        comment.setUserName(profile.getName());
                        comment.setUserProfileImg(profile.getImageSrc());

                        // Position 0 places the newest reply above the ones loaded by getReplies.
                        rvAdapterReplies.add(0, comment);

                        etWriteReply.setText("");

                        // The first reply becomes the review's stored preview comment: with a
                        // count of 0 the comment is attached and the count becomes 1, while with a
                        // count of 3 the preview is left as is and the count becomes 4.
                        int commentsCount = reviewItem.getCommentsCount();
                        if (commentsCount == 0)
                            reviewItem.setComment(comment);

                        commentsCount++;

                        reviewItem.setCommentsCount(commentsCount);
                        mReviewUpdatedListener.OnReviewUpdated();

                        CommonUtilities.toastLong(mContext, mJsonObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {

                isCommentToReviewRequestInProgress = false;
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends a like (like=1) or dislike (like=0) and, on success, replaces both counters with the
     * totals the server returns instead of adjusting them locally, then saves the review to the
     * database. A status of "0" shows the server's "error" text, and the counts stay unchanged.
     */
    public void likeToReview(Review reviewItem, String userId, boolean isLikeUp) {

        // check for network connectivity
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true))
            return;

        String targetURL = URLManager.getInstance(mContext).getServiceUrlAddLikeToReview();

        Map<String, String> mPostParams = new HashMap<>();
        mPostParams.put("review_id", String.valueOf(reviewItem.getReviewId()));
        mPostParams.put("user_id", userId);
        mPostParams.put("like", String.valueOf(isLikeUp ? 1 : 0));
        mPostParams.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());
        mPostParams.put("device_type", "android");

        NetworkCallsHandler.getInstance(mContext).getServiceUrlAddLikeToReview(Request.Method.POST, targetURL, mPostParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String result) {

                CommonUtilities.log_i(TAG, "addLikeToReview() Response: " + result);
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.getString("status").equalsIgnoreCase("0")) {

                        CommonUtilities.toastLong(mContext, jsonObj.getString("error"));
                    }
                    else if (jsonObj.getString("status").equalsIgnoreCase("1"))
                    {
                        CommonUtilities.toastLong(mContext, jsonObj.getString("msg"));
                        // Taking the server's totals keeps repeated or switched votes consistent
                        // with the server, whatever it decides about duplicates.
                        reviewItem.setCountLikesUp(jsonObj.getInt("count_likes"));
                        reviewItem.setCountLikesDown(jsonObj.getInt("count_dislikes"));

                        // Fires before any view refresh; the listener must already be registered,
                        // since it is called without a null check.
                        mReviewUpdatedListener.OnReviewUpdated();

                        // Update counts for likes/dislikes review
                        if (tvReviewDateTime != null)
                            setReviewView(reviewItem);

                        // Persists the new counts so the local copy matches what the server
                        // returned.
                        DatabaseHandler.getInstance(mContext).insertOrUpdateUserReview(reviewItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {

                e.printStackTrace();
            }
        });
    }

    /**
     * Checks run in order (a Place is set, a rating above zero, network, logged in), and each
     * failure returns before any request. On status "1" the review takes the bar's rating, the new
     * text, the place id and the server's modified time, and is written to the database. Only a
     * database result other than -1 produces the toast and the onReviewEdit callback.
     */
    private void editReview(final AlertDialog dialog, final Review reviewItem, final String updatedReviewText, final RatingBar ratingBar)
    {
        if (mPlace == null)
        {
            CommonUtilities.toastShort(mContext, "Error occurred in getting POI's information");
            return;
        }

        // A rating of 0 means no stars were picked; the dialog stays open with a prompt.
        if (ratingBar.getRating() <= 0)
        {
            CommonUtilities.toastShort(mContext, mContext.getString(R.string.plz_add_rating));
            return;
        }

        // check for network connectivity
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true))
            return;

        // check user already logged in or not
        if(!AppPreferences.getInstance(mContext).isUserLoggedIn())
            return;

        String targetURL = URLManager.getInstance(mContext).getServiceUrlEditReview();
        CommonUtilities.log_i(TAG, "editReview(): Url " + targetURL);

        Map<String, String> mPostParams = new HashMap<>();
        // Sends the logged-in user's id or, failing that, a device id, as chosen by AppUtils.
        mPostParams.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
        mPostParams.put("id", mPlace.getId());
        mPostParams.put("review_id", String.valueOf(reviewItem.getReviewId()));
        mPostParams.put("rating", String.valueOf(ratingBar.getRating()));
        mPostParams.put("review", updatedReviewText);
        mPostParams.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        NetworkCallsHandler.getInstance(mContext).getServiceUrlEditReview(Request.Method.POST, targetURL, mPostParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String result) {

                // Dismissed as soon as any response arrives, even one with a failing status; on
                // onError the dialog stays open.
                dialog.dismiss();

                CommonUtilities.log_i(TAG, "editReview(): Response: " + result);

                try
                {
                    JSONObject jsonObject = new JSONObject(result);

                    if(jsonObject.getString("status").equals("1"))
                    {
                        // The rating is read from the same bar again when the response arrives and
                        // stored as text, for example 3.5f becomes "3.5".
                        reviewItem.setRatingValue(String.valueOf(ratingBar.getRating()));
                        reviewItem.setText(updatedReviewText);
                        reviewItem.setPlaceId(mPlace.getId());

                        JSONObject object = jsonObject.getJSONObject("data");
                        String reviewDateTimeModified = object.getString("review_time_modified");
                        reviewItem.setDateTimeModified(reviewDateTimeModified);

                        DatabaseHandler handler = MyApplication.getInstance().getDatabaseHandler();
                        // -1 from the database update counts as failure, so no confirmation or
                        // callback follows.
                        if(handler.updateUserReview(reviewItem) != -1)
                        {
                            CommonUtilities.toastShort(mContext, mContext.getString(R.string.review_updated));

                            if (mReviewOptionsListener != null)
                            {
                                // Concatenating a double yields text such as "4.0" for 4, and that
                                // text is what listeners receive.
                                String sumOfRatings = object.getDouble("sum_rating") + "";
                                mReviewOptionsListener.onReviewEdit(reviewItem, sumOfRatings);
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {

                e.printStackTrace();
            }
        });
    }

    /**
     * Fetches the replies for a review, passing the review id and access token in the query
     * string, and appends each parsed comment to the shared replies list. Each array item must
     * carry all five keys; a missing key throws JSONException, which stops the loop.
     */
    private void getReplies(int reviewId)
    {
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true))
            return;

        String targetURL = URLManager.getInstance(mContext).getServiceUrlGetReplies();
        targetURL += "?review_id=" + reviewId + "&access_token=" + AppPreferences.getInstance(mContext).getUserAccessToken();

        NetworkCallsHandler.getInstance(mContext).getServiceUrlGetReplies(Request.Method.POST, targetURL, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String result) {

                CommonUtilities.log_i(TAG, "loadReplies() Response: " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("status").equals("1"))
                    {
                        // The "data" value is read as text and parsed again as a JSON array.
                        String replyData = jsonObject.getString("data");
                        JSONArray array = new JSONArray(replyData);

                        // An empty array changes nothing and skips the adapter notification.
                        if (array.length() > 0)
                        {
                            for (int i = 0; i < array.length(); i++)
                            {
                                JSONObject object = array.getJSONObject(i);

                                Comment comment = new Comment();

                                comment.setUserId(object.getString("user_id"));
                                comment.setUserName(object.getString("user_name"));
                                comment.setUserProfileImg(object.getString("user_profile_image_url"));
                                comment.setComment(object.getString("comment"));
                                comment.setCommentTime(object.getString("comment_time"));

                                // Appended in server order, after any comment already inserted at
                                // position 0.
                                replies.add(comment);
                            }

                            // A single full refresh once the loop ends, not one per item.
                            rvAdapterReplies.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** Method to hide soft keyboard */
    private void hideKeyBoard(View v) { CommonUtilities.hideShowSoftKeyboardFromView(mContext, v, true); }

    /** Method views initialization for edit review dialog */
    private void initViewsEditReviewDialog(View view, final AlertDialog dialog, final Review reviewItem)
    {
        // Reuses the add-review layout for editing; the voice panel and the input switch are
        // hidden so an edit is text only.
        final RelativeLayout rlAddReviewVoice = (RelativeLayout) view.findViewById(R.id.rl_add_review_voice);
        ImageButton ibSwitchReviewInput = (ImageButton) view.findViewById(R.id.ib_switch_review_input);
        TextView tvDialogAddReviewTitle = (TextView) view.findViewById(R.id.tv_dialog_add_review_title);
        TextView tvDialogAddReviewSubArea = (TextView) view.findViewById(R.id.tv_dialog_add_review_subarea);
        final RatingBar rbDialogAddReviewRating = (RatingBar) view.findViewById(R.id.tv_dialog_add_review_ratingbar);
        final EditText etDialogAddReviewText = (EditText) view.findViewById(R.id.et_dialog_add_review_text);
        Button btnDialogAddReviewCancel = (Button) view.findViewById(R.id.btn_dialog_add_review_cancel);
        Button btnDialogAddReviewSubmit = (Button) view.findViewById(R.id.btn_dialog_add_review_submit);

        etDialogAddReviewText.setVisibility(View.VISIBLE);
        rlAddReviewVoice.setVisibility(View.GONE);

        ibSwitchReviewInput.setVisibility(View.GONE);

        // Reads mPlace directly, so this dialog needs the two-argument constructor.
        tvDialogAddReviewTitle.setText(mPlace.getName());
        tvDialogAddReviewSubArea.setText(mPlace.getSubArea());

        // The stored rating text must parse as a float; for example "4.0" shows four stars, and
        // non-numeric text throws NumberFormatException.
        rbDialogAddReviewRating.setRating(Float.valueOf(reviewItem.getRatingValue()));
        etDialogAddReviewText.setText(reviewItem.getText());

        // Submit does not close the dialog itself; editReview dismisses it when a response
        // arrives, so failed validation keeps the user's input visible.
        btnDialogAddReviewSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String updatedReviewText = etDialogAddReviewText.getText().toString();
                editReview(dialog, reviewItem, updatedReviewText, rbDialogAddReviewRating);
            }
        });

        btnDialogAddReviewCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }

    /**
     * For the two sub-category names checked here (compared case-insensitively), opens the full
     * review activity in edit mode via startActivityForResult, so the result returns to
     * ActivityMain. Every other category gets the inline edit dialog.
     */
    private void openRatingReviewForm(Review reviewItem)
    {
        if(mPlace.getSubCategoryName().equalsIgnoreCase("RESTAURANT") || mPlace.getSubCategoryName().equalsIgnoreCase("HOSTEL"))
        {
            Intent intent = new Intent(mContext, ActivityAddReview.class);
            intent.putExtra("key_bundle", mPlace.getId());
            intent.putExtra("review", reviewItem);
            intent.putExtra("edit_review", true);
            ((ActivityMain) mContext).startActivityForResult(intent, 10004);
        }
        else
            showEditReviewDialog(reviewItem);
    }

    /**
     * Deletes the review on the server and, on status "1", from the local database. The toast and
     * the onReviewRemoved callback with the new rating sum follow only if the local removal
     * reports true. This connectivity check passes false as its second argument, unlike the menu's
     * check.
     */
    private void removeReview(final Review reviewItem)
    {
        // check for network connectivity
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false))
            return;

        // check user already logged in or not
        if(!AppPreferences.getInstance(mContext).isUserLoggedIn())
            return;

        String targetURL = URLManager.getInstance(mContext).getServiceUrlRemoveReview();
        CommonUtilities.log_i(TAG, "removeReview(): Url " + targetURL);

        Map<String, String> mPostParams = new HashMap<>();
        mPostParams.put("user_id", AppUtils.getUserIdOrDeviceId(mContext));
        mPostParams.put("id", mPlace.getId());
        mPostParams.put("review_id", String.valueOf(reviewItem.getReviewId()));
        mPostParams.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        NetworkCallsHandler.getInstance(mContext).getServiceUrlRemoveReview(Request.Method.POST, targetURL, mPostParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String result) {

                CommonUtilities.log_i(TAG, "removeReview(): Response: " + result);

                try
                {
                    JSONObject jObject = new JSONObject(result);

                    if(jObject.getString("status").equals("1"))
                    {
                        DatabaseHandler handler = MyApplication.getInstance().getDatabaseHandler();
                        if(handler.removeUserReview(reviewItem.getReviewId()))
                        {
                            CommonUtilities.toastShort(mContext, mContext.getString(R.string.review_removed));

                            if (mReviewOptionsListener != null)
                            {
                                // The "data" object is read only when a listener is registered.
                                JSONObject object = jObject.getJSONObject("data");
                                String sumOfRatings = object.getDouble("sum_rating") + "";
                                mReviewOptionsListener.onReviewRemoved(reviewItem, sumOfRatings);
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Shows a progress dialog before posting and dismisses it in both callbacks; on success the
     * dismissal runs after the try/catch, so it also happens when parsing fails.
     */
    private void reportAsSpam(final Review reviewItem)
    {
        // check for network connectivity
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false))
            return;

        // check user already logged in or not
        if(!AppPreferences.getInstance(mContext).isUserLoggedIn())
            return;

        // show progress dialog
        final MaterialDialog mProgressDialog = DialogUtils
                .createProgressDialog(mContext, "",
                        mContext.getString(R.string.dialog_please_wait),
                        true, true);

        String targetURL = URLManager.getInstance(mContext).getServiceUrlReportAsSpam();
        CommonUtilities.log_i(TAG, "reportAsSpam(): Url " + targetURL);

        Map<String, String> mPostParams = new HashMap<>();
        mPostParams.put("review_id", String.valueOf(reviewItem.getReviewId()));
        mPostParams.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        NetworkCallsHandler.getInstance(mContext).getServiceUrlReportAsSpam(Request.Method.POST, targetURL, mPostParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String result) {

                CommonUtilities.log_i(TAG, "reportAsSpam(): Response: " + result);

                try
                {
                    JSONObject jObject = new JSONObject(result);

                    if(jObject.getString("status").equals("1"))
                    {
                        // This response carries its text under "message", where other handlers
                        // read "msg".
                        CommonUtilities.toastShort(mContext, jObject.getString("message"));

                        // Marked locally so the next overflow menu for this review shows the
                        // disabled "marked as spam" entry.
                        reviewItem.setSpammed(true);
                        mReviewUpdatedListener.OnReviewUpdated();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();

                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }
        });
    }

    /** Interface defining signatures for callback functions to be fired for different actions in Review options */
    public interface ReviewOptions {

        /**
         * Called by users of this interface; nothing in this class fires it.
         */
        public void onReviewClicked(Review reviewItem);
        /**
         * sumOfRatings is the server's new rating sum rendered as text, for example "12.5".
         */
        public void onReviewEdit(Review reviewItem, String sumOfRatings);
        public void onReviewRemoved(Review reviewItem, String sumOfRatings);
    }

    /**
     * Fired after a comment, like or spam change has altered a Review in place, so the host can
     * redraw it.
     */
    public interface ReviewUpdated
    {
        public void OnReviewUpdated();
    }

    /**
     * Null-checked before each use in the edit and remove paths.
     */
    private ReviewOptions mReviewOptionsListener;
    /**
     * Used without a null check by the comment, like and spam handlers, so it must be set before
     * those requests succeed.
     */
    private ReviewUpdated mReviewUpdatedListener;

    // set listener for review options
    public void setOnReviewOptionsListener(ReviewOptions listener)
    {
        // Replaces any earlier listener; passing null turns off the edit/remove callbacks.
        mReviewOptionsListener = listener;
    }

    // set listener for review updated
    public void setOnReviewUpdatedListener(ReviewUpdated listener)
    {
        // Replaces any earlier listener.
        mReviewUpdatedListener = listener;
    }

    /** Method to set play button state of voice audio */
    private void setPlayButtonState(FloatingActionButton fabPlayVoiceInputReview, String playButtonState)
    {
        // The tag holds the player state and the icon offers the opposite action: "pause" shows a
        // play arrow and "play" shows a pause icon. Any other string changes nothing, and the
        // click handler reads the tag back to tell the audio helper the current state.
        switch (playButtonState)
        {
            case "pause":
                fabPlayVoiceInputReview.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_play_arrow));
                fabPlayVoiceInputReview.setTag("pause");
                break;

            case "play":
                fabPlayVoiceInputReview.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pause));
                fabPlayVoiceInputReview.setTag("play");
                break;
        }
    }

    /**
     * Converts the time since the review was last modified into localized text; for example, a
     * review edited 90 minutes ago is formatted from 90 minutes. It writes to the popup's view
     * fields, so it needs them bound first.
     */
    private void setReviewView(Review reviewItem)
    {
        int timeDiffInMinutes = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(reviewItem.getDateTimeModified());
        String reviewTimeElapsed = String.valueOf(DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(mContext, timeDiffInMinutes, false));
        tvReviewDateTime.setText(reviewTimeElapsed);

        tvCountUp.setText(String.valueOf(reviewItem.getCountLikesUp()));
        tvCountDown.setText(String.valueOf(reviewItem.getCountLikesDown()));
    }

    /**
     * Installs the popup's toolbar as the activity's support action bar with the replies title,
     * and makes its back arrow hide the keyboard and close the popup.
     */
    private void setupActionBar(Toolbar toolbar)
    {
        // attach toolbar to the activity
        ((AppCompatActivity) mContext).setSupportActionBar(toolbar);

        ((AppCompatActivity) mContext).invalidateOptionsMenu();

        if (((AppCompatActivity) mContext).getSupportActionBar() != null)
        {
            ActionBar actionBar = ((AppCompatActivity) mContext).getSupportActionBar();

            if (actionBar != null)
                actionBar.setTitle(mContext.getString(R.string.replies));
        }

        // set back navigation icon in the toolbar
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The back arrow does nothing once the popup is gone.
                if (popWindow != null && popWindow.isShowing())
                {
                    hideKeyBoard(v);
                    popWindow.dismiss();
                }
            }
        });
    }

    /** Method to show alert dialog for editing a review */
    private void showEditReviewDialog(final Review reviewItem)
    {
        // Density converts the dp padding to pixels; at density 2.0 the left padding of 19 becomes
        // 38 px.
        float density = mContext.getResources().getDisplayMetrics().density;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View addReviewView = inflater.inflate(R.layout.layout_dialog_add_review, null);
        addReviewView.setPadding((int)(19*density), (int)(16*density), (int)(14*density), (int)(5*density));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        // Not cancelable, so only the cancel button or a response to submit closes it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(addReviewView);

        // Created before the views are set up because the button handlers need the dialog instance
        // to dismiss it.
        final AlertDialog dialog = alertDialogBuilder.create();

        // initialize views
        initViewsEditReviewDialog(addReviewView, dialog, reviewItem);

        dialog.show();
    }

    /** Method to show dialog for reporting a review as spam */
    private void showReportAsSpamDialog(final Review reviewItem)
    {
        // Confirmation step before reporting; only the positive button sends the request.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle(mContext.getString(R.string.str_mark_as_spam));

        // Setting Dialog Message
        alertDialog.setMessage(mContext.getString(R.string.str_alert_mark_review_as_spam));

        alertDialog.setCancelable(true);
        // Button labels are upper-cased from the localized yes/no strings.
        alertDialog.setNegativeButton(mContext.getString(R.string.no).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton(mContext.getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                reportAsSpam(reviewItem);
            }
        });

        // get dialog from alert dialog builder interface
        AlertDialog alert = alertDialog.create();

        // show dialog finally
        alert.show();
    }

    /**
     * Dismisses the popup if it is showing and drops the reference; with no popup the call does
     * nothing.
     */
    public void dismissReviewReplyPopupWindow()
    {
        if (popWindow != null)
        {
            if (popWindow.isShowing())
                popWindow.dismiss();

            popWindow = null;
        }
    }

    /**
     * Fetches a user's stats and shows them in a leaderboard dialog, combining the name, id and
     * image passed in with points, miles, photos, reviews and contributions from the response. No
     * status field is checked; a missing key or any other exception is caught and no dialog
     * appears.
     */
    public void reviewUserImageClicked(String userId, String userName, String userImageURL) {


        // check for network connectivity
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false))
            return;

        // check user already logged in or not
        if(!AppPreferences.getInstance(mContext).isUserLoggedIn())
            return;

        String targetURL = URLManager.getInstance(mContext).getServiceUrlLeaderBoardStats();

        Map<String, String> mPostParams = new HashMap<>();
        mPostParams.put("user_id", userId);
        mPostParams.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());
        NetworkCallsHandler.getInstance(mContext).getServiceUrlReviewClicked(Request.Method.POST, targetURL, mPostParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String result) {

                try
                {
                    JSONObject jObject = new JSONObject(result);

                    UserData userData = new UserData();
                    userData.setUserId(userId);
                    userData.setUserName(userName);
                    userData.setProfileImage(userImageURL);
                    userData.setPoints(jObject.getString("points"));

                    LeaderBoard leaderBoard = new LeaderBoard();
                    leaderBoard.setMiles(jObject.getString("miles"));
                    leaderBoard.setPhotos(jObject.getString("photos"));
                    leaderBoard.setReviews(jObject.getString("reviews"));
                    leaderBoard.setContributions(jObject.getString("contributions"));

                    userData.setLeaderBoard(leaderBoard);

                    LeaderBoardCustomDialog leaderBoardDialog = new LeaderBoardCustomDialog(mContext);
                    leaderBoardDialog.showDialog(userData);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Shows the per-review popup menu. With showEditRemoveMenu true, report is hidden and edit
     * shows unless the review is voice-only; otherwise edit and remove are hidden and the report
     * entry is retitled, and disabled once the review is marked as spam.
     */
    public void showReviewOverflowMenu(final View v, final Review reviewItem, boolean showEditRemoveMenu)
    {
        PopupMenu menu = new PopupMenu(mContext, v);
        menu.inflate(R.menu.menu_review);

        // invalidate menu to set appropriate items visibility for menu
        if (mContext instanceof ActivityMain)
            ((ActivityMain) mContext).invalidateOptionsMenu();

        if (showEditRemoveMenu)
        {
            menu.getMenu().findItem(R.id.mi_report_spam).setVisible(false);

            boolean isEditMenuVisible;
            // Edit stays visible when the text is valid, or when neither text nor voice URL is;
            // only "no text but a valid voice URL" hides it.
            if(StringUtils.isValidString(reviewItem.getText()) || !StringUtils.isValidString(reviewItem.getVoiceInputUrl()))
                isEditMenuVisible = true;
            else
                isEditMenuVisible = false;

            menu.getMenu().findItem(R.id.mi_edit).setVisible(isEditMenuVisible);
        }
        else
        {
            menu.getMenu().findItem(R.id.mi_edit).setVisible(false);
            menu.getMenu().findItem(R.id.mi_remove).setVisible(false);

            // set title to mark/unmark 'spam' for a review
            MenuItem mi = menu.getMenu().findItem(R.id.mi_report_spam);
            if(reviewItem.isSpammed())
            {
                mi.setTitle(mContext.getString(R.string.str_marked_as_spam));

                // disable mark as spam menu option
                mi.setEnabled(false);
            }
            else
                mi.setTitle(mContext.getString(R.string.str_report_as_spam));
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // handle item selection
                switch (item.getItemId()) {
                    case R.id.mi_edit:

                        // Each choice re-checks connectivity before acting, since the menu may
                        // stay open for a while.
                        if (ConnectionUtils.isInternetConnectionAvailable(mContext, true))
                            openRatingReviewForm(reviewItem);

                        break;

                    case R.id.mi_remove:

                        if (ConnectionUtils.isInternetConnectionAvailable(mContext, true))
                            removeReview(reviewItem);

                        break;

                    case R.id.mi_report_spam:

                        if (ConnectionUtils.isInternetConnectionAvailable(mContext, true))
                            showReportAsSpamDialog(reviewItem);

                        break;
                }

                // Returns false, reporting the click as not consumed even after it was handled.
                return false;
            }
        });

        menu.show();
    }

    /**
     * Builds and shows the full-screen reply popup for one review: it inflates the layout, binds
     * the shared view fields, installs the toolbar, fills the review header (user, time, counts,
     * text or voice player, rating, avatar) and hands it with a fresh reply list to the adapter.
     * It then starts the replies request, wires send, reply, like and dislike, and displays the
     * popup centered on hostView. Dismissing it pauses any audio.
     */
    public void showPopupWindow(final Review reviewItem, boolean focusOnReply, View hostView)
    {
        // get layout inflater
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Returns before any field is overwritten, leaving the previous popup's bindings intact.
        if (inflater == null)
            return;

        @SuppressLint("InflateParams") View reviewReplyPopupView = inflater.inflate(R.layout.layout_popup_review_reply, null, false);
        RecyclerView repliesList = (RecyclerView) reviewReplyPopupView.findViewById(R.id.repliesList);
        etWriteReply = (EditText) reviewReplyPopupView.findViewById(R.id.et_write_reply);
        RelativeLayout rlSendReply = (RelativeLayout) reviewReplyPopupView.findViewById(R.id.rl_send_reply);

        // setup action bar
        Toolbar toolbar = (Toolbar) reviewReplyPopupView.findViewById(com.telvino.R.id.toolbar);
        // Runs before the popup is shown, replacing the activity's support action bar with this
        // popup's toolbar.
        setupActionBar(toolbar);

        repliesList.setHasFixedSize(true);
        RecyclerView.LayoutManager llmReplies = new LinearLayoutManager(mContext);
        repliesList.setLayoutManager(llmReplies);

        // Inflated with repliesList only for layout parameters and not attached; the adapter
        // receives it as a separate view.
        View detailView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_review, repliesList, false);

        final TextView tvReviewUserName = (TextView) detailView.findViewById(R.id.tv_review_user_name);
        tvReviewDateTime = detailView.findViewById(R.id.tv_review_datetime);
        final RelativeLayout layoutReviewVoice = (RelativeLayout) detailView.findViewById(R.id.rl_review_voice);
        final FloatingActionButton fabPlayVoiceInputReview = (FloatingActionButton) detailView.findViewById(R.id.fab_play_voice_input_review);
        fabPlayVoiceInputReview.setScaleType(ImageView.ScaleType.CENTER);
        final SeekBar sbVoiceInputReview = (SeekBar) detailView.findViewById(R.id.sb_voice_input_review);
        final TextView tvVoiceTimeTotal = (TextView) detailView.findViewById(R.id.tv_voice_time_total);
        final TextView tvVoiceTimeElapsed = (TextView) detailView.findViewById(R.id.tv_voice_time_elapsed);
        final TextView tvReviewDesc = (TextView) detailView.findViewById(R.id.tv_review_desc);
        final RatingBar rbReviewRating = (RatingBar) detailView.findViewById(R.id.rb_review_rating);
        CircleImageView rivReviewUserImage = (CircleImageView) detailView.findViewById(R.id.riv_review_user_image);

        TextView tvReviewReply = detailView.findViewById(R.id.tv_review_reply);
        tvCountUp = detailView.findViewById(R.id.tv_review_thumbs_up);
        tvCountDown = detailView.findViewById(R.id.tv_review_thumbs_down);

        View reviewSeparatorView = detailView.findViewById(R.id.separator_item_review);
        // The separator used between review list items is hidden in this single-review header.
        reviewSeparatorView.setVisibility(View.GONE);

        // A new list for every popup keeps replies from an earlier review out of this one.
        replies = new ArrayList<>();
        rvAdapterReplies = new RVAdapterReplies(mContext, detailView, replies);
        repliesList.setAdapter(rvAdapterReplies);

        // When asked, the input gets focus and the keyboard is forced open straight away.
        if (focusOnReply)
        {
            etWriteReply.requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }

        // Normalizes case word by word, so "mY rEVIEWER" shows as "My Reviewer".
        tvReviewUserName.setText(WordUtils.capitalizeFully(reviewItem.getUserName()));

        // set review view
        setReviewView(reviewItem);

        // instantiate audio player helper
        final AudioPlayerHelper audioPlayerHelper = new AudioPlayerHelper(mContext);

        // set review voice/text
        if(StringUtils.isValidString(reviewItem.getText()))
        {
            tvReviewDesc.setVisibility(View.VISIBLE);
            layoutReviewVoice.setVisibility(View.GONE);

            tvReviewDesc.setText(reviewItem.getText());
        }
        else
        {
            if(StringUtils.isValidString(reviewItem.getVoiceInputUrl()))
            {
                tvReviewDesc.setVisibility(View.GONE);
                layoutReviewVoice.setVisibility(View.VISIBLE);

                // Starts in the paused state, so the button first shows the play arrow.
                setPlayButtonState(fabPlayVoiceInputReview, "pause");

                // Prepares the audio for this URL and links it to the seek bar; the listeners
                // below are registered under the same URL.
                audioPlayerHelper.loadAudio(reviewItem.getVoiceInputUrl(), sbVoiceInputReview);

                // add listener for voice play
                fabPlayVoiceInputReview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Passes the current tag so the helper can tell whether to start or pause.
                        audioPlayerHelper.handlePlayback(reviewItem.getVoiceInputUrl(), (String) fabPlayVoiceInputReview.getTag());
                    }
                });

                // Add audio prepared listener
                audioPlayerHelper.addAudioPreparedListener(reviewItem.getVoiceInputUrl(), new AudioPlayerHelper.IAudioPrepared() {
                    @Override
                    public void onAudioPrepared() {

                        // Once prepared, shows the total length in seconds and resets the elapsed
                        // label to 0.
                        String totalSeconds = audioPlayerHelper.getPlaybackDuration(reviewItem.getVoiceInputUrl()) + " " +
                                mContext.getString(R.string.str_sec);
                        tvVoiceTimeTotal.setText(totalSeconds);

                        String currentPosition = 0 + " " +
                                mContext.getString(R.string.str_sec);
                        tvVoiceTimeElapsed.setText(currentPosition);
                    }
                });

                // Add voice play button state change listener for voice audio
                audioPlayerHelper.addPlayButtonStateChangeListener(reviewItem.getVoiceInputUrl(), new AudioPlayerHelper.IPlayButtonStateChange() {
                    @Override
                    public void onPlayButtonStateChange(String playButtonState) {

                        // Keeps the icon and tag in step with state changes reported by the
                        // helper.
                        setPlayButtonState(fabPlayVoiceInputReview, playButtonState);
                    }
                });

                // Add audio progress listener
                audioPlayerHelper.addAudioProgressListener(reviewItem.getVoiceInputUrl(), new AudioPlayerHelper.IAudioProgress() {
                    @Override
                    public void onAudioProgress(int seconds) {

                        String currentPosition = seconds + " " +
                                mContext.getString(R.string.str_sec);
                        // Updates the elapsed-seconds label as playback advances.
                        tvVoiceTimeElapsed.setText(currentPosition);
                    }
                });
            }
            else
            {
                tvReviewDesc.setVisibility(View.GONE);
                layoutReviewVoice.setVisibility(View.GONE);
            }
        }

        // The header shows the full text with no line limit; the visibility chosen above still
        // decides whether it appears.
        tvReviewDesc.setMaxLines(Integer.MAX_VALUE);
        tvReviewDesc.setText(reviewItem.getText());

        // A missing rating shows zero stars rather than failing to parse.
        if(StringUtils.isValidString(reviewItem.getRatingValue()))
            rbReviewRating.setRating(Float.parseFloat(reviewItem.getRatingValue()));
        else
            rbReviewRating.setRating(0);

        // Only a valid web URL goes to Picasso; anything else gets the unknown-profile
        // placeholder.
        if(StringUtils.isValidWebURL(reviewItem.getImageURL()))
            PicassoUtils.displayImage(mContext, reviewItem.getImageURL(), rivReviewUserImage);
        else
            rivReviewUserImage.setImageResource(R.drawable.side_profilephoto_unknown);

        // Tapping the avatar opens the same stats lookup as reviewUserImageClicked.
        rivReviewUserImage.setOnClickListener(v -> handleReviewUserImageClick(reviewItem, v));

        // Requested after the adapter is attached, so the callback appends to this popup's list.
        getReplies(reviewItem.getReviewId());

        // Pauses audio and hides the keyboard before validating, so both happen even when the
        // comment is rejected.
        rlSendReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // pause current playing audio
                audioPlayerHelper.pauseCurrentPlayingAudio();

                hideKeyBoard(view);
                String commentToReview = etWriteReply.getText().toString();
                // Invalid text, as judged by StringUtils, gives a toast and sends nothing.
                if (StringUtils.isValidString(etWriteReply.getText().toString()))
                    addCommentToReview(reviewItem, AppPreferences.getInstance(mContext).getUserId(), commentToReview);
                else
                    CommonUtilities.toastLong(mContext, mContext.getString(R.string.str_please_enter_valid_comment));
            }
        });

        // The reply link only moves focus to the input and forces the keyboard open.
        tvReviewReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // pause current playing audio
                audioPlayerHelper.pauseCurrentPlayingAudio();

                etWriteReply.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Unlike the focusOnReply branch, this call has no null check on the input
                // manager.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        // Like and dislike require a login; otherwise the sign-in dialog appears and nothing is
        // sent.
        tvCountUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // pause current playing audio
                audioPlayerHelper.pauseCurrentPlayingAudio();

                if (AppPreferences.getInstance(mContext).isUserLoggedIn())
                    likeToReview(reviewItem, AppPreferences.getInstance(mContext).getUserId(), true);
                else
                    DialogUtils.showSignInDialog(mContext);
            }
        });

        // Same flow as thumbs-up, sending like=0.
        tvCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // pause current playing audio
                audioPlayerHelper.pauseCurrentPlayingAudio();

                if (AppPreferences.getInstance(mContext).isUserLoggedIn())
                    likeToReview(reviewItem, AppPreferences.getInstance(mContext).getUserId(), false);
                else
                    DialogUtils.showSignInDialog(mContext);
            }
        });

        // create a pop window
        popWindow = new PopupWindow(reviewReplyPopupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        // Focusable so the reply field can take keyboard input; outside touches may dismiss it.
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);

        // Gives the full-screen popup an opaque white background.
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popWindow.setAnimationStyle(R.style.PopupAnimation);

        // Shown centered on the window of hostView, with zero offset.
        popWindow.showAtLocation(hostView, Gravity.CENTER, 0, 0);

        // Pausing on dismiss stops a voice review from playing after the popup closes.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // pause current playing audio
                audioPlayerHelper.pauseCurrentPlayingAudio();
            }
        });
    }
}
