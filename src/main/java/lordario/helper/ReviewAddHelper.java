/*
 * Shows a dialog that cannot be cancelled, in which the user rates a place and leaves either a
 * typed review or a voice clip of up to 30 seconds, then posts the result as a multipart upload.
 * addReview stores the place, empties the voice-review directory and builds the dialog, and the
 * dialog's listeners then drive recording and playback. The floating button's tag string (record,
 * pause, play) is the state that recordingTask, stopRecording and stopPlaying read. touchAddVoice
 * marks a hold-to-record gesture in progress and blocks submit, reset and mode switching. One
 * CountDownTimerWithPause drives the seconds label for both recording and playback.
 */
package lordario.helper;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;

import lordario.constants.URLManager;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.Review;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DeviceUtils;
import lordario.utils.DialogUtils;
import lordario.utils.FileUtils;
import lordario.utils.PermissionUtils;
import lordario.utils.StringUtils;
import lordario.widgets.CountDownTimerWithPause;

public class ReviewAddHelper {

    private final String TAG = ReviewAddHelper.class.getSimpleName();

    /**
     * Extension passed to FileUtils each time the voice file path is built, so recording,
     * playback, duration lookup and upload all name the same file.
     */
    private static final String fileExtension = ".mp3";
    public static final String fileNameInputReview = "voice_review_file";
    private static final String SERVICE_REQ_TAG_ADD_REVIEW = UUID.randomUUID().toString();

    private final String X_LANG = "X-Lang";
    private final String ENGLISH = "en";
    private final String URDU = "ur";

    public enum ReviewInputType {
        text, voice;
    }

    /**
     * Chosen by switchReviewInputType; sendReviewToServer reads it to send either the typed text
     * or the recorded file as the review field.
     */
    private ReviewInputType reviewInputType = ReviewInputType.text;
    /**
     * Set true only after startRecording passes its permission checks, and cleared on ACTION_UP.
     * While it is true, submit, reset and mode switching return early, and onTouch returns it as
     * its result.
     */
    private boolean touchAddVoice = false;
    /**
     * Null until a playback player exists; stopPlaying releases it and sets it to null so the next
     * startPlaying builds a fresh one.
     */
    private MediaPlayer mediaPlayer;
    private MediaRecorder recorder = null;

    private final Context mContext;
    private IAddReview iAddReview;

    private EditText etReviewText;
    private FloatingActionButton fabAddVoice;
    private RelativeLayout rlAddReviewVoice;

    private ImageButton ibSwitchReviewInput;
    private ImageView iv_cross;
    private RatingBar ratingBar;
    private TextView tvAddVoiceTimer;
    private Place place;

    /**
     * A single timer shared by recording (the 30-second countdown) and playback (elapsed time);
     * startTimer cancels the previous one first, and stopTimer cancels it and sets it to null.
     */
    private CountDownTimerWithPause countDownTimer;
    /**
     * Last rounded seconds value handled by onTick, so the label changes only when the whole
     * second changes; onFinish resets it to 0.
     */
    private int secondsUntilFinished = 0;

    public ReviewAddHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Reads the clip length in milliseconds from the file's metadata. An IllegalArgumentException
     * or SecurityException, for example for a missing file, leaves the result at 0, and the
     * retriever is released in every case.
     */
    private int getDuration(String path) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri uri = Uri.parse(path);
            retriever.setDataSource(mContext, uri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Integer.parseInt(time);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return duration;
    }

    /**
     * Builds the review from the dialog, or shows a toast and returns null when no place is set or
     * the rating is 0. The voice path is filled in for both input types. A logged-in user is
     * identified from the stored profile; anyone else is identified by the device Android ID.
     */
    private Review getValidatedUserReview() {

        if (this.place == null) {
            CommonUtilities.toastShort(mContext, "Error occurred in getting POI's information");
            return null;
        }
        if (ratingBar.getRating() <= 0) {
            CommonUtilities.toastShort(mContext, mContext.getString(R.string.plz_add_rating));
            return null;
        }

        Review userReview = new Review();
        userReview.setPlaceId(place.getFKey());
        userReview.setRatingValue("" + ratingBar.getRating());
        userReview.setText(etReviewText.getText().toString().trim());
        userReview.setVoiceInputUrl(FileUtils.getVoiceInputReviewFilePath(mContext, fileExtension));
        userReview.setDateTimeCreated(DateTimeUtils.getCurrentTimeStamp());

        if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {
            Profile profile = MyApplication.getInstance().getDatabaseHandler().getProfile(AppPreferences.getInstance(mContext).getUserId(), null);
            userReview.setUserId(profile.getUserId());
            userReview.setUserName(profile.getName());
            userReview.setImageURL(profile.getImageSrc());
        } else {
            DeviceUtils deviceUtils = new DeviceUtils(mContext);
            userReview.setUserId(deviceUtils.getDeviceAndroidID());
        }

        return userReview;
    }

    /**
     * Binds the dialog's views to the fields the other methods use and wires up the listeners.
     * place must already be set, which addReview does. The dialog always starts with the text
     * field and the record button showing.
     */
    private void initViewsReviewDialog(View viewAddReview, final AlertDialog ad) {

        TextView tvTitle = (TextView) viewAddReview.findViewById(R.id.tv_dialog_add_review_title);
        fabAddVoice = (FloatingActionButton) viewAddReview.findViewById(R.id.fab_add_voice);
        tvAddVoiceTimer = (TextView) viewAddReview.findViewById(R.id.tv_add_voice_timer);
        ibSwitchReviewInput = (ImageButton) viewAddReview.findViewById(R.id.ib_switch_review_input);
        ImageButton ibVoiceRefresh = (ImageButton) viewAddReview.findViewById(R.id.ib_add_voice_refresh);

        ratingBar = (RatingBar) viewAddReview.findViewById(R.id.tv_dialog_add_review_ratingbar);
        etReviewText = (EditText) viewAddReview.findViewById(R.id.et_dialog_add_review_text);
        rlAddReviewVoice = (RelativeLayout) viewAddReview.findViewById(R.id.rl_add_review_voice);
        iv_cross = (ImageView) viewAddReview.findViewById(R.id.iv_cross);
        TextView tvSubmit = (TextView) viewAddReview.findViewById(R.id.btn_dialog_add_review_submit);
        final TextView userName = (TextView) viewAddReview.findViewById(R.id.tv_drawer_header_user_name);

        String userId = AppPreferences.getInstance(mContext).getUserId();
        Profile profile = MyApplication.getInstance().getDatabaseHandler().getProfile(userId, null);
        String name = profile.getName();

        tvTitle.setText(place.getName());
        userName.setText(name);

        setInputType(ReviewInputType.text);
        setRecordingState("record");

        ibSwitchReviewInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchReviewInputType();
            }
        });

        ibVoiceRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRecording();
            }
        });

        // Press-and-hold control. ACTION_DOWN acts on the current tag: record starts recording,
        // pause starts playback and play pauses it. ACTION_UP clears touchAddVoice and calls
        // stopRecording, which does nothing outside the record state.
        fabAddVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        recordingTask();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchAddVoice = false;
                        stopRecording();
                    }
                    break;
                    default:
                        break;
                }
                return touchAddVoice;
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Submit is ignored while a recording gesture is still in progress.
                if (touchAddVoice) return;

                // Playback is stopped first so the player is released before the dialog may close.
                stopPlaying();

                Review userReview = getValidatedUserReview();
                if (userReview != null) {

                    // Clips longer than 0 ms and up to 2000 ms are rejected with a toast. For
                    // example, a 1500 ms clip keeps the dialog open, while 0 (text mode or no
                    // readable file) and 2500 ms go on to the upload, after which the dialog
                    // closes.
                    if (getDuration(userReview.getVoiceInputUrl()) > 0 &&
                            getDuration(userReview.getVoiceInputUrl()) <= 2000) {
                        CommonUtilities.toastShort(mContext, mContext.getString(R.string.str_msg_voice_input));
                    } else {
                        sendReviewToServer(userReview);
                        ad.dismiss();
                    }
                }
            }
        });

        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
    }

    /**
     * Pauses the player and the timer together and sets the pause tag. The next press then reaches
     * startPlaying with both objects still present, so it resumes them instead of restarting.
     */
    private void pausePlaying() {
        mediaPlayer.pause();
        setRecordingState("pause");

        if (countDownTimer != null)
            countDownTimer.pause();
    }

    /**
     * Dispatches a press by the button's tag; the tag names the state the button is in, not the
     * action it will take.
     */
    private void recordingTask() {
        if (fabAddVoice.getTag().equals("record")) {
            startRecording();

        } else if (fabAddVoice.getTag().equals("pause")) {
            startPlaying();

        } else if (fabAddVoice.getTag().equals("play")) {
            pausePlaying();
        }
    }

    /**
     * Discards the voice clip: it releases the recorder and the player, restores the 30 label,
     * deletes the stored file and returns the button to record. It does nothing during a recording
     * gesture.
     */
    private void resetRecording() {

        if (touchAddVoice) return;

        stopRecording(); // To release MediaRecorder

        stopPlaying(); // To release MediaPlayer

        tvAddVoiceTimer.setText(mContext.getString(R.string.digit_30));

        FileUtils.clearVoiceInputReviewsDirectory(mContext);

        setRecordingState("record");
    }

    /**
     * Posts the review as a multipart POST with one retry and an X-Lang header of ur when Urdu is
     * enabled, otherwise en. It returns without sending when there is no connection or the review
     * is null. The local file is not deleted after upload; clearVoiceInputReviewsDirectory removes
     * it later.
     */
    private void sendReviewToServer(final Review review) {

        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) return;

        if (review == null) return;

        final MaterialDialog materialDialog = DialogUtils.createProgressDialog(mContext, "",
                mContext.getString(R.string.dialog_please_wait), true, true);

        String serviceUrlAddReview = URLManager.getInstance(mContext).getServiceUrlAddReview();

        try {
            String languageHeader = AppPreferences.getInstance(mContext).isUrduEnabled() ? "ur" : "en";

            MultipartUploadRequest multiPartReq =
                    new MultipartUploadRequest(mContext, serviceUrlAddReview)
                            .setMethod("POST")
                            .setMaxRetries(1)
                            .addHeader("X-Lang", languageHeader)
                            .setAutoDeleteFilesAfterSuccessfulUpload(false);


            multiPartReq.setUsesFixedLengthStreamingMode(true);

            multiPartReq.addParameter("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());
            multiPartReq.addParameter("poi_id", review.getPlaceId());
            multiPartReq.addParameter("rating", review.getRatingValue());
            multiPartReq.addParameter("review_time", review.getDateTimeCreated());

            // Text mode sends the text as review. Voice mode attaches the file under the same
            // review field name, but only when the path is valid and the file exists, so a voice
            // review without a recording is sent with no review part.
            if (reviewInputType == ReviewInputType.text) {
                multiPartReq.addParameter("review", review.getText());
            } else if (reviewInputType == ReviewInputType.voice) {
                if (StringUtils.isValidString(review.getVoiceInputUrl())) {
                    File file = new File(review.getVoiceInputUrl());
                    if (file.exists()) {
                        multiPartReq.addFileToUpload(file.getPath(), "review", fileNameInputReview);
                    }
                }
            }

            // startUpload hands the request to the upload service, so the progress dialog closes
            // once the request is queued rather than when the server replies.
            multiPartReq.startUpload();
            if (materialDialog != null && materialDialog.isShowing()) {
                materialDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (materialDialog != null && materialDialog.isShowing()) {
                materialDialog.dismiss();
            }
            CommonUtilities.toastShort(mContext, mContext.getString(R.string.str_an_error_occurred_while_adding_review));
        }
    }

    /**
     * Shows either the text field or the voice panel; the switch button's icon shows the mode the
     * user can switch to.
     */
    private void setInputType(ReviewInputType inputType) {

        if (inputType == ReviewInputType.text) {
            etReviewText.setVisibility(View.VISIBLE);
            rlAddReviewVoice.setVisibility(View.GONE);
            ibSwitchReviewInput.setBackgroundResource(R.drawable.microphone_black_on_change);

        } else if (inputType == ReviewInputType.voice) {
            etReviewText.setVisibility(View.GONE);
            rlAddReviewVoice.setVisibility(View.VISIBLE);
            ibSwitchReviewInput.setBackgroundResource(R.drawable.edit_icon);
        }

    }

    /**
     * Sets the button icon and stores the state name as its tag, which recordingTask,
     * stopRecording and stopPlaying compare against. pause means a clip is ready and shows a play
     * icon; play means the clip is playing and shows a pause icon. Any other name changes nothing.
     */
    private void setRecordingState(String state) {
        switch (state) {
            case "record": {
                fabAddVoice.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.microphone_icon));
                fabAddVoice.setTag("record");
            }
            break;

            case "pause": {
                fabAddVoice.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_play_arrow));
                fabAddVoice.setTag("pause");
            }
            break;

            case "play": {
                fabAddVoice.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pause));
                fabAddVoice.setTag("play");
            }
            break;
        }
    }

    /**
     * Inflates the review layout into a dialog that back presses and outside taps cannot dismiss,
     * so only the cross and a passing submit close it.
     */
    private void showAddReviewDialog() {

        // MediaPlayer.create returns null when the file cannot be opened; mediaPlayer then stays
        // null, and startPlaying creates it later with a completion listener.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(mContext,
                    Uri.parse(FileUtils.getVoiceInputReviewFilePath(mContext, fileExtension)));
        }

        // Padding is given in dp and converted to pixels; at density 2.0, 19 dp becomes 38 px.
        float density = mContext.getResources().getDisplayMetrics().density;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewAddReview = inflater.inflate(R.layout.layout_add_review_revamp, null);

        viewAddReview.setPadding((int) (19 * density), (int) (16 * density),
                (int) (14 * density), (int) (5 * density));

        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        adb.setCancelable(false);
        adb.setView(viewAddReview);
        AlertDialog ad = adb.create();

        initViewsReviewDialog(viewAddReview, ad);

        ad.show();
    }

    /**
     * Starts or resumes playback. A missing player is created with a listener that ends the timer
     * and shows the play icon when the clip completes. When no timer exists (after completion or
     * stopRecording), a new one is started with the clip length. An existing timer is resumed if
     * the player was reused after a pause, or started if the player had to be rebuilt.
     */
    private void startPlaying() {
        try {
            boolean isCachedTimerExist = true;
            int duration = 0;

            if (mediaPlayer == null) {
                isCachedTimerExist = false;

                mediaPlayer = MediaPlayer.create(mContext, Uri.parse(FileUtils.getVoiceInputReviewFilePath(mContext, fileExtension)));
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopTimer();
                        setRecordingState("pause");
                    }
                });
            }

            setRecordingState("play");
            mediaPlayer.start();

            if (countDownTimer == null) {
                duration = mediaPlayer.getDuration();
                startTimer(duration, 100, true);
            } else if (isCachedTimerExist) {
                countDownTimer.resume();
            } else {
                countDownTimer.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android 6.0 and later, the microphone and storage permissions are checked first. If
     * either is missing, it is requested and the method returns, so the user must press again once
     * it is granted.
     */
    private void startRecording() {

        // Above Android marshmallow version run time permision are needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isRecordPermissionGranted((ActivityMain) mContext)) {
                PermissionUtils.requestRecordPermission((ActivityMain) mContext);
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isStoragePermissionGranted((ActivityMain) mContext)) {
                PermissionUtils.requestStoragePermission((ActivityMain) mContext);
                return;
            }
        }

        // The gesture is marked as recording only after the permission checks pass.
        touchAddVoice = true;

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        String filePath = FileUtils.getVoiceInputReviewFilePath(mContext, fileExtension);
        recorder.setOutputFile(filePath);

        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
            }
        });
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
            }
        });

        try {
            recorder.prepare();
            recorder.start();

            // A 30000 ms countdown whose onFinish stops the recording, which caps a clip at 30
            // seconds.
            startTimer(30000, 100, false); // 30 sec
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any running timer with one that ticks every interval ms. In recording mode the
     * label shows the seconds left; in reverse (playback) mode it shows the seconds elapsed. For
     * example, a 12000 ms clip with 8400 ms left rounds to 8, so 12 - 8 = 4 is shown.
     */
    private void startTimer(final long maxTimerMillis, final long interval, final boolean isReverse) {
        stopTimer();

        countDownTimer = new CountDownTimerWithPause(maxTimerMillis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                float sec = (float) millisUntilFinished / DateUtils.SECOND_IN_MILLIS;
                if (Math.round(sec) != secondsUntilFinished) {
                    secondsUntilFinished = Math.round(sec);
                    int maxTimer = Math.round((float) maxTimerMillis / DateUtils.SECOND_IN_MILLIS);
                    int finalValue = isReverse ? (maxTimer - secondsUntilFinished) : secondsUntilFinished;
                    // Values outside 0 to 30 are not shown, matching the 30-second recording
                    // limit.
                    if (finalValue >= 0 && finalValue <= 30) {
                        tvAddVoiceTimer.setText(String.valueOf(finalValue));
                    }
                }
            }

            @Override
            public void onFinish() {
                // Only the recording countdown stops anything when it runs out; the end of
                // playback is handled by the player's completion listener.
                if (!isReverse) {
                    CommonUtilities.log_i(TAG, "Timer: stopRecording");
                    stopRecording();
                }
                secondsUntilFinished = 0;
            }
        }.start();
    }

    /**
     * Does nothing in the record state, where no clip exists. Otherwise it releases the player,
     * cancels the timer and leaves the button at pause, so the clip can be played again from the
     * start.
     */
    private void stopPlaying() {

        if (fabAddVoice.getTag().equals("record")) return;

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        stopTimer();

        setRecordingState("pause");
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid data was captured, for example
     * when stop follows start almost at once; that case discards the clip through resetRecording.
     * The finally block always resets, releases and nulls the recorder.
     */
    private void stopRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                resetRecording();
            } finally {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }

    }

    /**
     * Acts only in the record state. The tag is set to pause before stopRecorder runs so that, if
     * the stop fails and resetRecording runs, the record state it sets is not overwritten, and its
     * nested stopRecording call does nothing.
     */
    private void stopRecording() {
        if (fabAddVoice.getTag().equals("record")) {
            setRecordingState("pause");

            stopRecorder();

            stopTimer();
        }
    }

    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Blocked during a recording gesture. Switching to voice clears any typed text and any old
     * clip; switching to text discards the recording and releases the recorder and the player.
     */
    private void switchReviewInputType() {

        if (touchAddVoice) return;

        if (reviewInputType == ReviewInputType.text) {

            FileUtils.clearVoiceInputReviewsDirectory(mContext);

            etReviewText.getText().clear();
            setInputType(ReviewInputType.voice);
            reviewInputType = ReviewInputType.voice;

        } else {

            resetRecording(); // To release mediaRecorder / if playing then stop

            setInputType(ReviewInputType.text);
            reviewInputType = ReviewInputType.text;
        }
    }

    /**
     * Entry point: keeps the place and the callback, deletes any earlier voice file so it cannot
     * be submitted with this review, then opens the dialog.
     */
    public void addReview(Place place, IAddReview iAddReview) {
        this.iAddReview = iAddReview;
        this.place = place;
        FileUtils.clearVoiceInputReviewsDirectory(mContext);
        showAddReviewDialog();
    }

    /**
     * Callback type stored by addReview; its method takes the submitted review together with the
     * earlier rating and review text.
     */
    public interface IAddReview {
        void onReviewAdded(Review userReviewWaiting, double oldRatingValue, String oldReview);
    }
}
