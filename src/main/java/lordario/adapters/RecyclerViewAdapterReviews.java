/*
 * Shows a place's reviews in a RecyclerView, one row per review, with its author, age, rating,
 * like and dislike counts, a text body or voice clip, and a preview of the latest reply. Row
 * clicks go to private handlers that pause any playing clip and check login through
 * AppPreferences, then pass the work to ReviewUpdateHelper (likes, reply popup, overflow menu,
 * reply author). ReviewUpdateHelper calls back OnReviewUpdated, which redraws every row. Voice
 * clips play through one AudioPlayerHelper shared by all rows and keyed by clip URL; binding
 * registers listeners that update that row's duration, elapsed time and play button.
 * setListReviews swaps the list without any notify call, so new data shows only after a later
 * refresh.
 */
package lordario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miratix.tplmaps.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

import lordario.helper.AudioPlayerHelper;
import lordario.helper.ReviewUpdateHelper;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.Review;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialogUtils;
import lordario.utils.StringUtils;

/**
 * Implements ReviewUpdateHelper.ReviewUpdated so the helper it creates can make it redraw after a
 * like, reply or menu action.
 */
public class RecyclerViewAdapterReviews extends RecyclerView.Adapter<RecyclerViewAdapterReviews.ViewHolderReview> implements ReviewUpdateHelper.ReviewUpdated {
    private final Context mContext;
    /**
     * Starts empty so getItemCount returns 0 before any list is set; setListReviews swaps the
     * reference, so the caller's list and this adapter share one object, and removeItem changes it
     * in place.
     */
    private ArrayList<Review> listReviews = new ArrayList<>();
    private final View parentView;
    /**
     * One player for the whole adapter, so starting a clip in one row and pausing it from another
     * act on the same instance; the owner can reach it through getAudioPlayerHelper.
     */
    private final AudioPlayerHelper audioPlayerHelper;
    private final ReviewUpdateHelper reviewUpdateHelper;

    /**
     * The helper gets the place so its like, reply and menu actions apply to that place, and this
     * adapter registers itself as the helper's update listener right away.
     */
    public RecyclerViewAdapterReviews(Context context, View parentView, Place place) {
        this.mContext = context;
        this.parentView = parentView;
        this.audioPlayerHelper = new AudioPlayerHelper(context);
        this.reviewUpdateHelper = new ReviewUpdateHelper(context, place);
        this.reviewUpdateHelper.setOnReviewUpdatedListener(this);
    }

    private void onReplyUserImageClicked(Review review, View v) {
        // Opens the profile of the latest reply's author, not the review's author, using the id,
        // name and image held on review.getComment().
        reviewUpdateHelper.reviewUserImageClicked(review.getComment().getUserId(), review.getComment().getUserName(), review.getComment().getUserProfileImg());
    }

    private void onLikeClicked(Review review, View v) {
        // Pauses first so a clip stops before a sign-in dialog or like request starts.
        audioPlayerHelper.pauseCurrentPlayingAudio();
        if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {
            // The last argument picks the vote: true here for a like, false in onDisLikeClicked
            // for a dislike.
            reviewUpdateHelper.likeToReview(review, AppPreferences.getInstance(mContext).getUserId(), true);
        } else DialogUtils.showSignInDialog(mContext);
    }

    private void onDisLikeClicked(Review review, View v) {
        audioPlayerHelper.pauseCurrentPlayingAudio();
        if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {
            reviewUpdateHelper.likeToReview(review, AppPreferences.getInstance(mContext).getUserId(), false);
        } else DialogUtils.showSignInDialog(mContext);
    }

    private Review getItem(int position) {
        return listReviews.get(position);
    }

    private void onReplyClicked(Review review, View v) {
        audioPlayerHelper.pauseCurrentPlayingAudio();
        showReplyWindow(review, true, parentView);
    }


    private void onViewMoreRepliesClicked(Review review, View v) {
        audioPlayerHelper.pauseCurrentPlayingAudio();
        showReplyWindow(review, false, parentView);
    }

    private void onOverFlowMenuClicked(Review review, ViewHolderReview viewHolder, View v) {
        audioPlayerHelper.pauseCurrentPlayingAudio();

        // The login check runs first, so the stored user id is compared only for a signed-in user;
        // the match ignores case, so "AB12" and "ab12" count as the same owner.
        boolean isOwnReview = AppPreferences.getInstance(mContext).isUserLoggedIn() &&
                review.getUserId().equalsIgnoreCase(AppPreferences.getInstance(mContext).getUserId());

        reviewUpdateHelper.showReviewOverflowMenu(viewHolder.ivReviewOverFlowMenu, review, isOwnReview);
    }

    private void onPlayVoiceInputClicked(Review review, ViewHolderReview viewHolder, View v) {
        // The button's tag holds its current state ("play" or "pause"), so the helper can decide
        // whether to start or stop this URL.
        audioPlayerHelper.handlePlayback(review.getVoiceInputUrl(), (String) viewHolder.fabPlayVoiceInputReview.getTag());
    }

    /**
     * The tag names the playback state, not the icon: "play" means audio is running, so the pause
     * icon is shown, and "pause" shows the play icon; any other string leaves the button as it is.
     */
    private void setPlayButtonState(FloatingActionButton fab, String buttonState) {
        switch (buttonState) {
            case "play":
                fab.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pause));
                fab.setTag("play");
                break;

            case "pause":
                fab.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_play_arrow));
                fab.setTag("pause");
                break;

        }
    }

    /**
     * requestCommentFocus is true from the reply button, to start typing at once, and false from
     * "view more replies", which only opens the thread.
     */
    private void showReplyWindow(Review review, boolean requestCommentFocus, View v) {
        if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {
            reviewUpdateHelper.showPopupWindow(review, requestCommentFocus, v);
        } else DialogUtils.showSignInDialog(mContext);
    }

    @Override
    public void OnReviewUpdated() {
        // Redraws every row rather than just the changed one, since the callback carries no
        // position.
        notifyDataSetChanged();
    }

    public AudioPlayerHelper getAudioPlayerHelper() {
        return audioPlayerHelper;
    }

    @Override
    public int getItemCount() {
        return listReviews.size();
    }

    @Override
    public ViewHolderReview onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_review, parent, false);
        return new ViewHolderReview(v);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when items shift, for example after
        // removeItem.
        return position;
    }

    public ReviewUpdateHelper getReviewUpdateHelper() {
        return reviewUpdateHelper;
    }

    public void removeItem(Review review) {
        // Removal goes by Review.equals; if no element matches, the list stays the same but every
        // row is still redrawn.
        listReviews.remove(review);
        notifyDataSetChanged();
    }

    public void setListReviews(ArrayList<Review> listReviews) {
        this.listReviews = listReviews;
    }

    @Override
    public void onBindViewHolder(ViewHolderReview viewHolder, int position) {
        // Nothing is bound for an empty list or a null entry, so a recycled view then keeps the
        // previous row's content.
        if (listReviews != null && listReviews.size() > 0 && getItem(position) != null) {

            Review review = getItem(position);

            // set user name
            viewHolder.tvUserName.setText(WordUtils.capitalizeFully(review.getUserName()));

            // set time ago
            int diffInMinutesFromCurrentTime = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(review.getDateTimeCreated());
            // Minutes since the review was created become localized text, and str_ago is added
            // directly after it with no separator.
            String dateAgo = DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(mContext, diffInMinutesFromCurrentTime, false);
            dateAgo = dateAgo + mContext.getString(R.string.str_ago);
            viewHolder.tvDateTime.setText(dateAgo);

            // set likes and dislikes
            viewHolder.tvCountUp.setText(String.valueOf(review.getCountLikesUp()));
            viewHolder.tvCountDown.setText(String.valueOf(review.getCountLikesDown()));

            // set text or voice input
            if (StringUtils.isValidString(review.getText())) {
                // Text wins over voice: a review with both a valid text and a clip URL shows only
                // the text.
                viewHolder.tvDesc.setVisibility(View.VISIBLE);
                viewHolder.rlReviewVoice.setVisibility(View.GONE);
                viewHolder.tvDesc.setText(review.getText());
            } else if (StringUtils.isValidString(review.getVoiceInputUrl())) {
                viewHolder.tvDesc.setVisibility(View.GONE);
                viewHolder.rlReviewVoice.setVisibility(View.VISIBLE);
                // Resets the recycled button to the play icon before loading, so it doesn't keep a
                // pause icon from the row it showed before.
                setPlayButtonState(viewHolder.fabPlayVoiceInputReview, "pause");
                // The seek bar is passed along so the helper can drive it as this clip plays.
                audioPlayerHelper.loadAudio(review.getVoiceInputUrl(), viewHolder.sbVoiceInputReview);
            } else {
                viewHolder.tvDesc.setVisibility(View.GONE);
                viewHolder.rlReviewVoice.setVisibility(View.GONE);
            }

            // set rating value
            if (StringUtils.isValidString(review.getRatingValue())) {
                // The stored rating string must be numeric, for example "3.5" gives three and a
                // half stars; an invalid or empty value shows zero stars.
                viewHolder.rbRating.setRating(Float.valueOf(review.getRatingValue()));
            } else {
                viewHolder.rbRating.setRating(0);
            }

            // set user image
            if (StringUtils.isValidWebURL(review.getImageURL())) {
                PicassoUtils.displayImage(mContext, review.getImageURL(), viewHolder.rivUserImage);
            } else {
                viewHolder.rivUserImage.setImageResource(R.drawable.side_profilephoto_unknown);
            }

            // set reply info
            if (review.getCommentsCount() <= 0) {
                // A count of zero or below hides the whole reply preview, so getComment() is read
                // only when there is at least one reply.
                viewHolder.rlReply.setVisibility(View.GONE);
            } else {
                viewHolder.rlReply.setVisibility(View.VISIBLE);
                viewHolder.tvReplyUserName.setText(review.getComment().getUserName());
                viewHolder.tvReplyDesc.setText(review.getComment().getComment());
                if (StringUtils.isValidWebURL(review.getComment().getUserProfileImg())) {
                    PicassoUtils.displayImage(mContext, review.getComment().getUserProfileImg(), viewHolder.rivReplyUserImage);
                } else {
                    viewHolder.rivReplyUserImage.setImageResource(R.drawable.side_profilephoto_unknown);
                }
                if (review.getCommentsCount() <= 1) {
                    viewHolder.tvLblMoreReplies.setVisibility(View.GONE);
                } else {
                    viewHolder.tvLblMoreReplies.setVisibility(View.VISIBLE);
                    // The first reply is already shown, so the label counts the rest: with 4
                    // replies it reads the view string, " 3 ", then the more-replies string.
                    String moreReplies = mContext.getString(R.string.view) + " " + (review.getCommentsCount() - 1) + " " + mContext.getString(R.string.str_more_replies);
                    viewHolder.tvLblMoreReplies.setText(moreReplies);
                }
            }

            // set visibility of over flow menu
            if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {
                // The overflow menu shows only to signed-in users; ownership is checked later,
                // when it is tapped.
                viewHolder.ivReviewOverFlowMenu.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivReviewOverFlowMenu.setVisibility(View.GONE);
            }

            // onClick events
            viewHolder.rivUserImage.setOnClickListener(v -> {
            });
            // Listeners are set again on each bind so a recycled view acts on its current review,
            // not the one it held before.
            viewHolder.rivReplyUserImage.setOnClickListener(v -> {
                onReplyUserImageClicked(review, v);
            });

            viewHolder.tvCountUp.setOnClickListener(v -> {
                onLikeClicked(review, v);
            });

            viewHolder.tvCountDown.setOnClickListener(v -> {
                onDisLikeClicked(review, v);
            });

            viewHolder.tvReviewReply.setOnClickListener(v -> {
                onReplyClicked(review, v);
            });

            viewHolder.tvLblMoreReplies.setOnClickListener(v -> {
                onViewMoreRepliesClicked(review, v);
            });

            viewHolder.ivReviewOverFlowMenu.setOnClickListener(v -> {
                onOverFlowMenuClicked(review, viewHolder, v);
            });

            viewHolder.fabPlayVoiceInputReview.setOnClickListener(v -> {
                onPlayVoiceInputClicked(review, viewHolder, v);
            });

            // Same condition as the voice branch above: the listeners are registered only for
            // reviews that have no text but a valid clip URL.
            if (!StringUtils.isValidString(review.getText()) && StringUtils.isValidString(review.getVoiceInputUrl())) {
                // Keyed by clip URL; once the audio is prepared, the row shows its full length and
                // resets the elapsed label to zero seconds.
                audioPlayerHelper.addAudioPreparedListener(review.getVoiceInputUrl(), new AudioPlayerHelper.IAudioPrepared() {
                    @Override
                    public void onAudioPrepared() {
                        // The total is the helper's playback duration for this URL followed by the
                        // localized seconds string.
                        String timeRecorded = audioPlayerHelper.getPlaybackDuration(review.getVoiceInputUrl()) + " " + mContext.getString(R.string.str_sec);
                        viewHolder.tvVoiceTimeTotal.setText(timeRecorded);
                        timeRecorded = 0 + " " + mContext.getString(R.string.str_sec);
                        viewHolder.tvVoiceTimeElapsed.setText(timeRecorded);
                    }
                });

                // The helper reports state changes as "play" or "pause", which setPlayButtonState
                // turns into the matching icon and tag.
                audioPlayerHelper.addPlayButtonStateChangeListener(review.getVoiceInputUrl(), new AudioPlayerHelper.IPlayButtonStateChange() {
                    @Override
                    public void onPlayButtonStateChange(String state) {
                        setPlayButtonState(viewHolder.fabPlayVoiceInputReview, state);
                    }
                });

                audioPlayerHelper.addAudioProgressListener(review.getVoiceInputUrl(), new AudioPlayerHelper.IAudioProgress() {
                    @Override
                    public void onAudioProgress(int progress) {
                        // Shows the progress value as the helper reports it, followed by a fixed "
                        // Sec" suffix.
                        String timeRecorded = progress + " Sec";
                        viewHolder.tvVoiceTimeElapsed.setText(timeRecorded);
                    }
                });
            }
        }
    }

    /**
     * Looks up each row view once at creation so binding can set them without searching the layout
     * again.
     */
    public class ViewHolderReview extends RecyclerView.ViewHolder {

        public final CircleImageView rivUserImage;
        public final TextView tvUserName;
        public final TextView tvDateTime;
        public final TextView tvDesc;
        public final TextView tvVoiceTimeElapsed;
        public final TextView tvVoiceTimeTotal;
        public final RelativeLayout rlReviewVoice;
        public final RatingBar rbRating;
        public final FloatingActionButton fabPlayVoiceInputReview;
        public final SeekBar sbVoiceInputReview;
        public final TextView tvCountUp;
        public final TextView tvCountDown;
        public final TextView tvReviewReply;
        public final RelativeLayout rlReply;
        public final CircleImageView rivReplyUserImage;
        public final TextView tvReplyUserName;
        public final TextView tvReplyDesc;
        public final TextView tvLblMoreReplies;
        public final ImageView ivReviewOverFlowMenu;

        public ViewHolderReview(View itemView) {
            super(itemView);
            rivUserImage = itemView.findViewById(R.id.riv_review_user_image);
            tvUserName = itemView.findViewById(R.id.tv_review_user_name);
            tvDateTime = itemView.findViewById(R.id.tv_review_datetime);
            tvDesc = itemView.findViewById(R.id.tv_review_desc);
            tvVoiceTimeElapsed = itemView.findViewById(R.id.tv_voice_time_elapsed);
            tvVoiceTimeTotal = itemView.findViewById(R.id.tv_voice_time_total);
            rlReviewVoice = itemView.findViewById(R.id.rl_review_voice);
            rbRating = itemView.findViewById(R.id.rb_review_rating);
            fabPlayVoiceInputReview = itemView.findViewById(R.id.fab_play_voice_input_review);
            // Centers the icon in the button without scaling it.
            fabPlayVoiceInputReview.setScaleType(ImageView.ScaleType.CENTER);
            sbVoiceInputReview = itemView.findViewById(R.id.sb_voice_input_review);
            tvCountUp = itemView.findViewById(R.id.tv_review_thumbs_up);
            tvCountDown = itemView.findViewById(R.id.tv_review_thumbs_down);
            tvReviewReply = itemView.findViewById(R.id.tv_review_reply);
            rlReply = itemView.findViewById(R.id.rl_reply);
            rivReplyUserImage = itemView.findViewById(R.id.riv_reply_user_image);
            tvReplyUserName = itemView.findViewById(R.id.tv_reply_user_name);
            tvReplyDesc = itemView.findViewById(R.id.tv_reply_desc);
            tvLblMoreReplies = itemView.findViewById(R.id.tv_lbl_view_more_replies);
            ivReviewOverFlowMenu = itemView.findViewById(R.id.iv_review_overflow_menu);
        }
    }
}
