/*
 * Lets a user add a new rating and review for a place, or edit an existing one. The review can be
 * typed, or it can be a voice clip of up to 30 seconds recorded while the button is held. The
 * place and edit data come from the launching intent, and the place itself is loaded from the
 * local database. A single voice file path is shared by the recorder, the player and the upload.
 * The floating button's tag drives a record/pause/play state machine that is kept in step with one
 * countdown timer. New reviews go out as a multipart upload; edits are posted with the network
 * handler and, on success, returned to the caller.
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.URLManager;
import lordario.locale.LocaleContextWrapper;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.Review;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DeviceUtils;
import lordario.utils.DialogUtils;
import lordario.utils.FileUtils;
import lordario.utils.PermissionUtils;
import lordario.utils.StringUtils;
import lordario.widgets.CountDownTimerWithPause;

public class ActivityAddReview extends AppCompatActivity {

    /**
     * Random per class load, so the value differs on every process start.
     */
    private static final String SERVICE_REQ_TAG_ADD_REVIEW = UUID.randomUUID().toString();

    public enum ReviewInputType {
        text, voice
    }

    /**
     * Used as the file name of the multipart part that carries the voice clip.
     */
    public static final String fileNameInputReview = "voice_review_file";

    /**
     * The header name and the two language codes sent with the add-review upload; Urdu is chosen
     * when the preference enables it.
     */
    private final String X_LANG = "X-Lang";
    private final String ENGLISH = "en";
    private final String URDU = "ur";

    private Place mPlace;

    private ImageButton ibSwitchReviewInput;
    private ImageButton ibAddVoiceRefresh;
    private FloatingActionButton fabAddVoice;

    private RelativeLayout rlAddReviewVoice;
    private EditText etReviewText;
    private TextView tvCat1;
    private TextView tvCat2;
    private TextView tvCat3;
    private TextView tvAddVoiceTimer;
    private RatingBar ratingBar;
    private RatingBar ratingBarCat1;
    private RatingBar ratingBarCat2;
    private RatingBar ratingBarCat3;



    /**
     * True from the moment a recording starts until the finger lifts or the touch is cancelled.
     * While it is set, reset, input switching and submit all return early.
     */
    private boolean touchAddVoice = false;

    /**
     * Plays back the recorded clip. It is released and set to null before each new recording, and
     * a null value tells startPlaying to build a fresh player instead of resuming.
     */
    private MediaPlayer mediaPlayer;

    private MediaRecorder recorder = null;

    /**
     * Appended to the shared voice file path, so recording, playback, the duration check and the
     * upload all address the same file.
     */
    private static final String fileExtension = ".mp3";

    private boolean isEdit = false;
    private Review editReview;

    /**
     * Decides whether sendReviewToServer sends the typed text or attaches the voice file. It
     * starts as text and is flipped only by switchReviewInputType.
     */
    private ReviewInputType reviewInputType = ReviewInputType.text;

    /**
     * At most one timer exists at a time, because startTimer cancels the previous one first. It
     * counts down 30 seconds while recording, or the clip length during playback.
     */
    private CountDownTimerWithPause countDownTimer;
    /**
     * The last whole-second value shown by the timer, shared across timers. onTick updates the
     * label only when the rounded seconds change, and onFinish resets it to 0.
     */
    private int secondsUntilFinished = 0;

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Replaces everything in the override with the base context's resource configuration,
        // which includes the locale applied in attachBaseContext, keeping only the override's
        // uiMode.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context so the activity's resources use the app's chosen locale.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_review);

        // The order matters: getBundle fills mPlace before the toolbar reads its name, and
        // initViews binds the views before initData writes labels and ratings into them.
        getBundle();
        initToolbar();
        initViews();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item of the shared profile-edit menu submits the review, and home behaves like
        // back. Both cases still fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.mi_ed_profile_save:
                submitReview();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getBundle() {
        // requireNonNull throws if the activity is started without extras. The place is looked up
        // locally by the id under "key_bundle", so mPlace is null when no place matches.
        String placeId = Objects.requireNonNull(getIntent().getExtras()).getString("key_bundle");
        isEdit = getIntent().getExtras().getBoolean("edit_review", false);
        editReview = getIntent().getExtras().getParcelable("review");
        mPlace = MyApplication.getInstance().getDatabaseHandler().getPlace(placeId);
    }

    /**
     * Reads the clip length in milliseconds from the media metadata. If setDataSource or
     * extraction throws IllegalArgumentException or SecurityException, the method returns 0, which
     * submitReview treats as sendable.
     */
    private int getDuration(String audioPath) {
        int durationMillis = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri myUri = Uri.parse(audioPath);
            retriever.setDataSource(this, myUri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            durationMillis = Integer.parseInt(time);
        } catch (IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return durationMillis;
    }

    /**
     * Returns null after a toast when the place is missing or the overall rating is 0. Category
     * ratings may stay at 0.
     */
    private Review getValidatedUserReview() {
        if (mPlace == null) {
            CommonUtilities.toastShort(this, "Error occurred in getting POI's information");
            return null;
        }

        if (ratingBar.getRating() <= 0) {
            CommonUtilities.toastShort(this, getString(R.string.plz_add_rating));
            return null;
        }

        Review userReview = new Review();
        userReview.setPlaceId(mPlace.getFKey());
        // Ratings are stored as float text, so 4 stars becomes "4.0".
        userReview.setRatingValue("" + ratingBar.getRating());
        userReview.setRatingValueCat1("" + ratingBarCat1.getRating());
        userReview.setRatingValueCat2("" + ratingBarCat2.getRating());
        userReview.setRatingValueCat3("" + ratingBarCat3.getRating());
        userReview.setText(etReviewText.getText().toString().trim());
        // The voice path is set for every review, text ones included; sendReviewToServer decides
        // from reviewInputType whether the file is attached.
        userReview.setVoiceInputUrl(FileUtils.getVoiceInputReviewFilePath(this, fileExtension));
        userReview.setDateTimeCreated(DateTimeUtils.getCurrentTimeStamp());

        // A logged-in user is identified by their stored profile. Otherwise only the device's
        // Android ID is set as the user id, with no name or image.
        if (AppPreferences.getInstance(this).isUserLoggedIn()) {
            Profile profile = MyApplication.getInstance().getDatabaseHandler().getProfile(AppPreferences.getInstance(this).getUserId(), null);
            userReview.setUserId(profile.getUserId());
            userReview.setUserName(profile.getName());
            userReview.setImageURL(profile.getImageSrc());
        } else {
            userReview.setUserId(new DeviceUtils(this).getDeviceAndroidID());
        }

        return userReview;
    }

    private void initData() {
        // Only RESTAURANT and HOSTEL places, matched case-insensitively, get their own three
        // category labels; any other subcategory keeps the labels from the layout.
        if(mPlace.getSubCategoryName().equalsIgnoreCase("RESTAURANT")){
            tvCat1.setText(getResources().getString(R.string.taste));
            tvCat2.setText(getResources().getString(R.string.value_of_money));
            tvCat3.setText(getResources().getString(R.string.customer_service));
        }else if(mPlace.getSubCategoryName().equalsIgnoreCase("HOSTEL")){
            tvCat1.setText(getResources().getString(R.string.cleanliness));
            tvCat2.setText(getResources().getString(R.string.expensive));
            tvCat3.setText(getResources().getString(R.string.facilities));
        }

        // Pre-fills the form from the review being edited, parsing its stored rating strings such
        // as "3.5" back into floats.
        if (isEdit && editReview != null) {
            ratingBar.setRating(Float.valueOf(editReview.getRatingValue()));
            ratingBarCat1.setRating(Float.valueOf(editReview.getRatingValueCat1()));
            ratingBarCat2.setRating(Float.valueOf(editReview.getRatingValueCat2()));
            ratingBarCat3.setRating(Float.valueOf(editReview.getRatingValueCat3()));
            etReviewText.setText(editReview.getText());
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_add_review);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setTitle(mPlace.getName());
        toolbar.setSubtitle(mPlace.getAddress());
    }

    private void initViews() {
        etReviewText = findViewById(R.id.et_add_review_text);
        rlAddReviewVoice = findViewById(R.id.rl_add_review_voice);
        ibSwitchReviewInput = findViewById(R.id.ib_switch_review_input);
        fabAddVoice = findViewById(R.id.fab_add_voice);
        tvAddVoiceTimer = findViewById(R.id.tv_add_voice_timer);
        ibAddVoiceRefresh = findViewById(R.id.ib_add_voice_refresh);

        ratingBar = findViewById(R.id.tv_add_review_ratingbar);

        tvCat1 = findViewById(R.id.tv_cat1);
        tvCat2 = findViewById(R.id.tv_cat2);
        tvCat3 = findViewById(R.id.tv_cat3);


        ratingBarCat1 = findViewById(R.id.rating_bar_cat1);
        ratingBarCat2 = findViewById(R.id.rating_bar_cat2);
        ratingBarCat3 = findViewById(R.id.rating_bar_cat3);

        // The player is only created here if none exists yet, and it points at the shared voice
        // file path.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(
                    this,
                    Uri.parse(FileUtils.getVoiceInputReviewFilePath(this, fileExtension)));
        }

        // Starts in text mode with the button in the record state.
        setInputType(ReviewInputType.text);
        setRecordingState("record");

        // Edits cannot switch to voice, so they always use the text field.
        if (isEdit) {
            ibSwitchReviewInput.setVisibility(View.INVISIBLE);
        }

        ibSwitchReviewInput.setOnClickListener(view -> onSwitchReviewInputClick(view));
        ibAddVoiceRefresh.setOnClickListener(view -> onRefreshVoiceClick(view));
        // Recording is press-and-hold, so the button listens for raw touch events rather than
        // clicks.
        fabAddVoice.setOnTouchListener((view, event) -> onVoiceButtonTouch(view, event));
    }

    private void onSwitchReviewInputClick(View v) {
        switchReviewInputType();
    }

    private void onRefreshVoiceClick(View v) {
        resetRecording();
    }

    private boolean onVoiceButtonTouch(View view, MotionEvent motionEvent) {
        // On DOWN the current tag selects record, play or pause. On UP or CANCEL the flag is
        // cleared first, so stopRecording runs and the method then returns false.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordingTask();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchAddVoice = false;
                stopRecording();
                break;
        }

        // Returns true only while a recording is in progress, which consumes the rest of that
        // touch's events.
        return touchAddVoice;
    }

    /**
     * Pauses both the player and the timer, and sets the tag to "pause" so the next press resumes
     * from the same point.
     */
    private void pausePlaying() {
        mediaPlayer.pause();
        setRecordingState("pause");
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }

    /**
     * Tag meanings: "record" means nothing has been recorded yet, "pause" means a clip is ready or
     * paused (play icon), and "play" means it is playing (pause icon). For example, after
     * recording the tag is "pause", so the next press calls startPlaying.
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

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                startActivityForResult(intent, 2296);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 2296);
            }
        }
    }

    /**
     * Ignored while recording. Otherwise it stops any recorder and player, resets the timer label
     * to the 30-second value, deletes the stored clip and returns the button to the record state.
     */
    private void resetRecording() {
        if (touchAddVoice) return;
        stopRecording();
        stopPlaying();
        tvAddVoiceTimer.setText(getString(R.string.digit_30));
        FileUtils.clearVoiceInputReviewsDirectory(this);
        setRecordingState("record");
    }

    private void sendReviewToServer(Review userReview) {
        // Returns silently when there is no connection or no review.
        if (!ConnectionUtils.isInternetConnectionAvailable(this, true)) return;
        if (userReview == null) return;

        MaterialDialog dialog = DialogUtils.createProgressDialog(
                this,
                "",
                getString(R.string.dialog_please_wait),
                true,
                true);

        String url = URLManager.getInstance(this).getServiceUrlAddReview();
        try {
            MultipartUploadRequest multipartUploadRequest = new MultipartUploadRequest(this, url);
            // Allows a single retry, keeps the local file after a successful upload, and tags the
            // request language with the X-Lang header.
            multipartUploadRequest
                    .setMethod("POST") // set method to POST
                    .setMaxRetries(1)
                    .addHeader(X_LANG, AppPreferences.getInstance(this).isUrduEnabled() ? URDU : ENGLISH)
                    .setAutoDeleteFilesAfterSuccessfulUpload(false)
                    .setUsesFixedLengthStreamingMode(true);

            multipartUploadRequest.addParameter("access_token", AppPreferences.getInstance(this).getUserAccessToken());
            multipartUploadRequest.addParameter("poi_id", userReview.getPlaceId());
            multipartUploadRequest.addParameter("rating", userReview.getRatingValue());
            multipartUploadRequest.addParameter("rating_category_1", userReview.getRatingValueCat1());
            multipartUploadRequest.addParameter("rating_category_2", userReview.getRatingValueCat2());
            multipartUploadRequest.addParameter("rating_category_3", userReview.getRatingValueCat3());
            multipartUploadRequest.addParameter("review_time", userReview.getDateTimeCreated());

            // Both forms send the review under the "review" name: as a text parameter in text
            // mode, or as a file part in voice mode. A voice review whose file does not exist is
            // uploaded without any review content.
            if (reviewInputType == ReviewInputType.text) {
                multipartUploadRequest.addParameter("review", userReview.getText());
            } else if (reviewInputType == ReviewInputType.voice && StringUtils.isValidString(userReview.getVoiceInputUrl())) {
                File voiceInput = new File(userReview.getVoiceInputUrl());
                if (voiceInput.exists()) {
                    multipartUploadRequest.addFileToUpload(
                            voiceInput.getPath(),
                            "review",
                            fileNameInputReview);
                }
            }

            // The progress dialog is dismissed as soon as startUpload returns, not when the upload
            // completes. Only exceptions thrown while building or starting the request reach the
            // error toast.
            multipartUploadRequest.startUpload();
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (Exception exc) {
            exc.printStackTrace();
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            CommonUtilities.toastShort(this, getString(R.string.str_an_error_occurred_while_adding_review));
        }
    }

    /**
     * Swaps which input is visible, the text field or the voice panel, and changes the switch
     * button's icon to match.
     */
    private void setInputType(ReviewInputType inputType) {
        if (inputType == ReviewInputType.text) {
            etReviewText.setVisibility(View.VISIBLE);
            rlAddReviewVoice.setVisibility(View.GONE);
            ibSwitchReviewInput.setImageResource(R.drawable.microphone_black_on_change);
        } else if (inputType == ReviewInputType.voice ) {
            etReviewText.setVisibility(View.GONE);
            rlAddReviewVoice.setVisibility(View.VISIBLE);
            ibSwitchReviewInput.setImageResource(R.drawable.ic_post_add);
        }
    }

    /**
     * Sets the button's icon and tag together so they always match. Any other string leaves the
     * button unchanged.
     */
    private void setRecordingState(String state) {
        switch (state) {
            case "record":
                fabAddVoice.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.microphone_icon));
                fabAddVoice.setTag("record");
                break;
            case "pause":
                fabAddVoice.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow));
                fabAddVoice.setTag("pause");
                break;
            case "play":
                fabAddVoice.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause));
                fabAddVoice.setTag("play");
                break;
            default:
                break;
        }
    }

    private void startPlaying() {
        try {
            // An existing player counts as a resume. A null player means the clip has to be
            // reopened from the file, and that new player gets the completion listener.
            boolean isResume = true;

            if (mediaPlayer == null) {
                isResume = false;
                mediaPlayer = MediaPlayer.create(
                        this,
                        Uri.parse(FileUtils.getVoiceInputReviewFilePath(this, fileExtension)));
                mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(mp));
            }

            setRecordingState("play");
            mediaPlayer.start();

            // A null timer starts a new one over the clip's duration, counting upward. An existing
            // timer is resumed after a pause, or restarted when the player was rebuilt.
            if (countDownTimer == null) {
                startTimer(mediaPlayer.getDuration(), 100, true);
            } else {
                if (isResume) countDownTimer.resume();
                else countDownTimer.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Once playback ends, the timer is cleared and the tag goes back to "pause", so the next press
     * plays the clip again from a new timer.
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        stopTimer();
        setRecordingState("pause");
    }

    private void startRecording() {
        //check permission for record
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.isRecordPermissionGranted(this)) {
            PermissionUtils.requestRecordPermission(this);
            return;
        }

        //check permission for storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.isStoragePermissionGranted(this)) {
            PermissionUtils.requestStoragePermission(this);
            return;
        }

        // Releases any previous player, so after recording, startPlaying builds a new one for the
        // new file.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Set before prepare, so a failed prepare or start still leaves the flag true until the
        // finger lifts.
        touchAddVoice = true;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // Every recording overwrites the same shared file path.
        String outputFile = FileUtils.getVoiceInputReviewFilePath(this, fileExtension);
        recorder.setOutputFile(outputFile);

        recorder.setOnErrorListener((mediaRecorder, i, i1) -> {
        });

        recorder.setOnInfoListener((mediaRecorder, i, i1) -> {
        });

        try {
            recorder.prepare();
            recorder.start();
            // Caps the recording at 30 seconds. The non-reverse timer's onFinish stops recording
            // when that time runs out.
            startTimer(30 * 1000, 100, false);
        } catch (IllegalStateException | IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels any running timer first. onTick converts the remaining time to rounded seconds. When
     * recording (not reverse), the label shows the seconds left: 17,400 ms remaining rounds to 17.
     * In reverse, used for playback, it shows the seconds elapsed: for a 12,000 ms clip with 9,400
     * ms left, 12 − 9 = 3.
     */
    private void startTimer(long millisInFuture, long countDownInterval, boolean isReverse) {
        stopTimer();
        countDownTimer = new CountDownTimerWithPause(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                float mlSec = millisUntilFinished / 1000.0f;
                if (Math.round(mlSec) != secondsUntilFinished) {
                    secondsUntilFinished = Math.round(mlSec);
                    int time = Math.round(millisInFuture / 1000.0f);
                    if (isReverse) {
                        time = time - secondsUntilFinished;
                    } else {
                        time = secondsUntilFinished;
                    }

                    // Values outside 0 to 30 are never shown. For example, playback of a clip
                    // longer than 30 seconds leaves the label unchanged.
                    if (time >= 0 && time <= 30) {
                        tvAddVoiceTimer.setText(String.valueOf(time));
                    }
                }
            }

            public void onFinish() {
                if (!isReverse) {
                    stopRecording();
                }
                secondsUntilFinished = 0;
            }
        }.start();
    }

    private void stopPlaying() {

        // Does nothing while the button is still in the record state, so it never disturbs a
        // recording or an empty voice panel. Otherwise it stops and releases the player and timer,
        // and sets the tag to "pause".
        if(fabAddVoice.getTag().equals("record")){
           return;
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopTimer();
        setRecordingState("pause");
    }

    private void stopRecorder() {
        if (recorder != null) {
            try {
                // If stop throws, resetRecording deletes the partial file and returns the button
                // to record. The finally block then resets and releases the recorder either way.
                recorder.stop();
            } catch (RuntimeException ex) {
                resetRecording();
            } finally {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }
    }

    private void stopRecording() {
        // Acts only in the record state; the tag is switched to "pause" before the recorder stops.
        // A press that only played or paused a clip therefore does not touch the recorder when the
        // finger lifts.
        if (!fabAddVoice.getTag().equals("record")) return;
        setRecordingState("pause");
        stopRecorder();
        stopTimer();
    }

    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void submitReview() {
        // Blocked while the record button is held.
        if (touchAddVoice) return;

        // Edits copy the current form values into the passed-in review and go to editReview,
        // skipping the voice-duration check.
        if (isEdit && editReview != null) {
            editReview.setRatingValue("" + ratingBar.getRating());
            editReview.setRatingValueCat1("" + ratingBarCat1.getRating());
            editReview.setRatingValueCat2("" + ratingBarCat2.getRating());
            editReview.setRatingValueCat3("" + ratingBarCat3.getRating());
            editReview.setText(etReviewText.getText().toString().trim());
            editReview(editReview);
            return;
        }
        // Stops any playback first so its player and timer are released before the clip's duration
        // is read.
        stopPlaying();
        Review review = getValidatedUserReview();
        if (review != null) {
            long duration = getDuration(review.getVoiceInputUrl());
            // Sends when the duration is 0, meaning no readable clip such as a text review, or
            // when it is over 2000 ms. A 1500 ms voice clip is not sent, and no message is shown.
            if (duration <= 0 || duration > 2000) {
                sendReviewToServer(review);
            }
        }
    }

    private void switchReviewInputType() {
        if (touchAddVoice) return;
        // Going to voice clears the typed text and any old clip. Going back to text resets the
        // recording, which also deletes the clip.
        if (reviewInputType == ReviewInputType.text) {
            FileUtils.clearVoiceInputReviewsDirectory(this);
            etReviewText.getText().clear();

            reviewInputType = ReviewInputType.voice;
            setInputType(reviewInputType);
        } else {
            resetRecording();

            reviewInputType = ReviewInputType.text;
            setInputType(reviewInputType);
        }
    }

    private void editReview(Review review) {
        // Runs the same place and rating checks as new reviews. It then returns silently when
        // offline or not logged in.
        if (mPlace == null) {
            CommonUtilities.toastShort(this, "Error occurred in getting POI's information");
            return;
        }

        if (ratingBar.getRating() <= 0) {
            CommonUtilities.toastShort(this, getString(R.string.plz_add_rating));
            return;
        }

        if (!ConnectionUtils.isInternetConnectionAvailable(this, true)) return;

        if (!AppPreferences.getInstance(this).isUserLoggedIn()) return;

        String url = URLManager.getInstance(this).getServiceUrlEditReview();

        Map<String, String> params = new HashMap<>();
        // Uses different parameter names from the upload (rating_cat1 rather than
        // rating_category_1) and identifies the place by getId rather than getFKey.
        params.put("user_id", AppUtils.getUserIdOrDeviceId(this));
        params.put("id", mPlace.getId());
        params.put("review_id", String.valueOf(review.getReviewId()));
        params.put("rating", String.valueOf(review.getRatingValue()));
        params.put("rating_cat1", String.valueOf(review.getRatingValueCat1()));
        params.put("rating_cat2", String.valueOf(review.getRatingValueCat2()));
        params.put("rating_cat3", String.valueOf(review.getRatingValueCat3()));
        params.put("review", review.getText());
        params.put("access_token", AppPreferences.getInstance(this).getUserAccessToken());

        // A POST with a 30,000 ms timeout. Errors are only printed, and a response whose status is
        // not "1" does nothing.
        NetworkCallsHandler.getInstance(this).getServiceUrlEditReview(
                Request.Method.POST,
                url,
                params,
                30000,
                new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onError(Exception exception) {
                        exception.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject responseJObj = new JSONObject(result);

                            if (responseJObj.getString("status").equals("1")) {
                                JSONObject dataJObj = responseJObj.getJSONObject("data");

                                // On success, stores the server's modified time in the local
                                // database, then returns the updated review and the new rating sum
                                // to the caller before closing.
                                review.setDateTimeModified(dataJObj.getString("review_time_modified"));
                                MyApplication.getInstance().getDatabaseHandler().updateUserReview(review);
                                CommonUtilities.toastShort(ActivityAddReview.this, getString(R.string.review_updated));

                                Intent data = new Intent();
                                data.putExtra("user_review", review);
                                data.putExtra("rating_sum", dataJObj.getDouble("sum_rating"));
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
