/*
 * Lets the user either attach up to three photos to a place or rate and review it, depending on
 * the isReview flag given at construction. Photo slots are inflated into a container and tracked
 * by their view tags, while the picker selection is kept in mImages, and on submit each selected
 * image goes to its own POIAddPhotoTask. A review may be typed, or recorded by holding the
 * floating button, which moves a MediaRecorder, a MediaPlayer and a pausable countdown through the
 * tag states record, pause and play. In review mode a validated Review is posted to the add-review
 * service, and IAddReview receives it when the server accepts it.
 */
package com.miratix.tplmaps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.esafirm.imagepicker.model.Image;
import com.example.himagepickerlibrary.hImagePicker.ClassIImagesPick;
import com.example.himagepickerlibrary.hImagePicker.HImagePicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miratix.tplmaps.HttpUtils.AppServices;
import com.miratix.tplmaps.HttpUtils.ServiceListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import models.ConfigIPicker;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.asynctasks.POIAddPhotoTask;
import lordario.constants.URLManager;
import lordario.libPackages.imageLoader.ImageProcessor;
import lordario.libPackages.imageLoader.ImageUtils;
import lordario.libPackages.imageLoader.PicassoUtils;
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

public class FragmentAddReviewRevamp extends BaseFragment implements ClassIImagesPick.ImagePick {

    /**
     * Request code a picker result must carry for onImagesPicked to act on it; results with any
     * other code are ignored.
     */
    private static final int REQUEST_CODE_IMAGE_PICKER = 553;
    public static final String fileNameInputReview = "voice_review_file";
    /**
     * Extension passed to FileUtils for the voice file path during playback and when the review's
     * voice URL is filled; startRecording passes the same literal, so keep the two in step so that
     * all three calls ask for the same path.
     */
    private static final String fileExtension = ".mp3";
    /**
     * Placeholder tags for the three photo slots; the array position is the slot index, so slot 0
     * is add_photo_1.
     */
    public static final String[] arrAddPhotoParentViewTags = {"add_photo_1", "add_photo_2", "add_photo_3"};
    /**
     * Tags a slot takes once it shows an image, indexed by slot; the action icon's tag then no
     * longer contains the add string, which is how its click handler chooses removal over picking.
     */
    private static final String[] arrRemovePhotoParentViewTags = {"photo_1|delete", "photo_2|delete", "photo_3|delete"};
    private static final String SERVICE_REQ_TAG_ADD_REVIEW = UUID.randomUUID().toString();
    private EditText etReviewText;
    private ImageButton ibSwitchReviewInput;
    private RatingBar ratingBar;
    private FloatingActionButton fabAddVoice;
    private TextView tvAddVoiceTimer;
    private MediaPlayer mediaPlayer;
    private MediaRecorder recorder;
    private RelativeLayout rlAddReviewVoice;
    /**
     * True from the moment a recording starts until the finger lifts off the voice button; while
     * it is set, submit, input switching and reset are all ignored.
     */
    private boolean touchAddVoice = false;
    private final String TAG = getClass().getSimpleName();
    private final Context mContext;
    /**
     * Picked images keyed by the placeholder tag of the slot built for them; filled as slots are
     * built and emptied whenever all slots are rebuilt.
     */
    private final HashMap<String, Image> hmAddedPhotosUri = new HashMap<>();
    /**
     * Tag of the slot most recently touched; it starts at the first slot.
     */
    private String tagSelectedAddPhotoView = arrAddPhotoParentViewTags[0];
    private LinearLayout llAddPhotoViewsContainer,ll_container,ll_drawer_header_main;
    private TextView tv_review,tvSubtitle;

    public ImageView ivAddDelete;
    private ImageView iv_cross;

    /**
     * Current picker selection in order; an image's index is also its slot index and its upload
     * name suffix, and the list goes back to the picker as the preselection.
     */
    private ArrayList<Image> mImages = new ArrayList<>();
    private IAddReview iAddReview;
    private Place place;
    /**
     * False shows photo upload only; true also shows the rating bar, the text field and the user
     * header.
     */
    private boolean isReview=false;

    /**
     * Receives the accepted review, its rating parsed back from the review's rating string, and
     * the server's points value as a string, which is 0 when the response has none.
     */
    public interface IAddReview {
        void onReviewAdded(Review review, double userAverageRating, String averageRatingString);
    }

    /**
     * Rebinds the screen to another place and callback and clears the voice review directory, so a
     * clip from an earlier review is not picked up.
     */
    public void addReview(Place place, IAddReview iAddReview) {
        this.iAddReview = iAddReview;
        this.place = place;
        FileUtils.clearVoiceInputReviewsDirectory(this.mContext);
    }


    public enum ReviewInputType {
        text,
        voice
    }

    /**
     * Tracks the active input; sendReviewToServer sends the typed text only while this is text.
     */
    private ReviewInputType reviewInputType = ReviewInputType.text;
    /**
     * Last whole second shown by the timer, shared by recording and playback, so that a tick
     * updates the label only when the rounded value changes.
     */
    private int secondsUntilFinished = 0;
    private CountDownTimerWithPause countDownTimer;

    /**
     * Keeps the host context; startRecording casts it to ActivityMain, so callers must pass that
     * activity. Clearing the voice directory here keeps a leftover clip out of validation and
     * playback.
     */
    public FragmentAddReviewRevamp(Context context, Place place ,IAddReview iAddReview,Boolean isReview) {
        this.mContext = context;
        this.recorder = null;
        this.iAddReview = iAddReview;
        this.place = place;
        this.isReview = isReview;
        FileUtils.clearVoiceInputReviewsDirectory(this.mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_add_review_revamp, container, false);

        initViewsReviewDialog(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels the timer and releases the player and recorder along with the view, resets the
        // touch flag and empties the selection, so a new view starts with no photos and no
        // recording held.
        super.onDestroyView();
        stopTimer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        touchAddVoice = false;
        mImages.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the picker singleton, which needs them to complete a pick it started
        // from this fragment.
        super.onActivityResult(requestCode, resultCode, data);
        HImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results to the picker singleton for the same reason.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HImagePicker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCancelled() {

    }

    private final String X_LANG = "X-Lang";
    private final String ENGLISH = "en";
    private final String URDU = "ur";

    /**
     * Binds views, fills the title, user name and profile photo, and wires the submit listener
     * inside a try block whose exceptions are dropped; the remaining listeners, the first photo
     * slot and the mode visibility are applied after that block.
     */
    private void initViewsReviewDialog(final View view) {
        try {
            TextView tvTitle = view.findViewById(R.id.tv_dialog_add_review_title);
            fabAddVoice = view.findViewById(R.id.fab_add_voice);
            tvAddVoiceTimer = view.findViewById(R.id.tv_add_voice_timer);
            ibSwitchReviewInput = view.findViewById(R.id.ib_switch_review_input);
            ImageButton ibAddVoiceRefresh = view.findViewById(R.id.ib_add_voice_refresh);

            ratingBar = view.findViewById(R.id.tv_dialog_add_review_ratingbar);
            etReviewText = view.findViewById(R.id.et_dialog_add_review_text);
            rlAddReviewVoice = view.findViewById(R.id.rl_add_review_voice);
            iv_cross = view.findViewById(R.id.iv_cross);
            TextView btnSubmit = view.findViewById(R.id.btn_dialog_add_review_submit);
            llAddPhotoViewsContainer = view.findViewById(R.id.ll_feedback_upload_photos_container);


            //-----POI Header------
            TextView tvUserName = view.findViewById(R.id.tv_drawer_header_user_name);
            ImageView ivPhoto = view.findViewById(R.id.civ_drawer_header_user);
            ll_container = view.findViewById(R.id.ll_container);
            ll_drawer_header_main = view.findViewById(R.id.ll_drawer_header_main);
            tv_review = view.findViewById(R.id.tv_review);
            tvSubtitle = view.findViewById(R.id.tvSubtitle);
            ivAddDelete = view.findViewById(R.id.iv_add_edit_add_delete_action);

            String userId = AppPreferences.getInstance(mContext).getUserId();


            Profile profile = MyApplication.getInstance().getDatabaseHandler().getProfile(userId, null);
            String userName = profile.getName();

            tvTitle.setText(place.getName());
            tvUserName.setText(userName);

            // Starts in text input with the voice button ready to record; the mode block at the
            // end may hide the text field again.
            setInputType(ReviewInputType.text);
            setRecordingState("record");

            ibAddVoiceRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetRecording();
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A held recording blocks submit, and any playback is stopped before the
                    // review is built and measured.
                    if (touchAddVoice) {
                        return;
                    }
                    stopPlaying();
                    Review review = getValidatedUserReview();
                    if (review != null) {
                        // Clips longer than 0 and at most 2000 ms are rejected as too short, so a
                        // 1500 ms clip shows the message and a 2500 ms clip goes on. A duration of
                        // 0, which getDuration returns when reading fails with a caught exception,
                        // is not blocked.
                        if (getDuration(review.getVoiceInputUrl()) > 0 && getDuration(review.getVoiceInputUrl()) <= 2000) {
                            CommonUtilities.toastShort(mContext, mContext.getString(R.string.str_msg_voice_input));
                        } else {

                            // Photo mode starts one upload task per selected image, named image_0,
                            // image_1 and so on by index, while review mode posts the review. The
                            // validation above still runs in photo mode, so an unbound place
                            // blocks uploads too.
                            if (!isReview) {

                                for (int i = 0; i < mImages.size(); i++) {
                                    String fileUrl = mImages.get(i).getPath();
                                    Uri uri = Uri.fromFile(new File(fileUrl));
                                    POIAddPhotoTask poiAddPhotoTask = new POIAddPhotoTask(requireContext(), FragmentAddReviewRevamp.this, uri, place, "image_" + i);
                                    poiAddPhotoTask.execute();
                                }
                            } else {
                                sendReviewToServer(review);
                            }
                        }
                    }
                }
            });
            // A profile image source may be a web URL, loaded with Picasso, or a local URI decoded
            // to a scaled bitmap; an empty source, a missing profile or a failed decode falls back
            // to the default side-menu photo.
            Profile profile1 = MyApplication.getInstance().getDatabaseHandler().getProfile(userId, null);

            if (profile1 != null) {
                if (!TextUtils.isEmpty(profile1.getImageSrc())) {
                    if (StringUtils.isValidWebURL(profile1.getImageSrc())) {
                        PicassoUtils.displayProfileImage(mContext, profile1.getImageSrc(), ivPhoto);
                    } else {
                        /**
                         * Image Source refers to absolute path on the device , so fetch bitmap from path*/
                        Bitmap mBitmap = ImageProcessor.getScaledBitmapFromUri(mContext, Uri.parse(profile1.getImageSrc()));
                        if (mBitmap != null) {
                            ivPhoto.setImageBitmap(mBitmap);
                        } else {
                            ivPhoto.setImageResource(R.drawable.ic_sidemenu_profilephoto);
                            CommonUtilities.toastLong(mContext, "Unable to get the profile image");
                        }
                    }
                } else {
                    ivPhoto.setImageResource(R.drawable.ic_sidemenu_profilephoto);
                }
            } else {
                ivPhoto.setImageResource(R.drawable.ic_sidemenu_profilephoto);
            }
        } catch (Exception e) {

        }

        ibSwitchReviewInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchReviewInputType();
            }
        });

        // A press runs the action for the current button state and a release ends a recording; the
        // listener returns true only once a recording has started, so the gesture is consumed
        // then.
        fabAddVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        recordingTask();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The flag is cleared before stopRecording, so if the recorder fails to
                        // stop, the cleanup in resetRecording is not skipped by its touch guard.
                        // stopRecording acts only in the record state, so releasing after a play
                        // or pause tap changes nothing.
                        touchAddVoice = false;
                        stopRecording();
                        break;
                }
                return touchAddVoice;
            }
        });

        // An empty listener makes the container clickable, so taps on its blank area are consumed
        // by it and do not reach views beneath.
        ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard both for the text field and for whichever view has focus
                // before the screen is popped.
                hideKeyboard(etReviewText);
                hideKeyboardFromActivity();
                ActivityMain.popUserActivity();
            }
        });

        // Starts with a single empty slot at index 0.
        addPhotoViewForTag(arrAddPhotoParentViewTags[0], null, 0);
        // Applied after setInputType, so photo mode hides the text field that setInputType had
        // just made visible.
        if (!isReview){
            ratingBar.setVisibility(View.GONE);
            etReviewText.setVisibility(View.GONE);
            ll_drawer_header_main.setVisibility(View.GONE);
            tv_review.setVisibility(View.GONE);
            tvSubtitle.setText("Add Photo");
        }else {
            ratingBar.setVisibility(View.VISIBLE);
            etReviewText.setVisibility(View.VISIBLE);
            ll_drawer_header_main.setVisibility(View.VISIBLE);
            tv_review.setVisibility(View.VISIBLE);
            tvSubtitle.setText("Rating Publicly");

        }

    }

    /**
     * Builds or rebuilds one photo slot. A slot already tagged with tag is removed and the method
     * calls itself once, which then inflates a fresh view, so an existing slot is replaced rather
     * than updated in place. The view's own tags come from imageIndex, not from tag; tag is only
     * what the click handlers record as selected and what the final duplicate check looks for.
     */
    private void addPhotoViewForTag(final String tag, Image image, int imageIndex) {

        CommonUtilities.log_i(TAG, "addPhotoViewForTag() called");

        if (!StringUtils.isValidString(tag)) {
            return;
        }

        View aView = getAddPhotoViewForTag(tag);

        boolean toReAddView = false;
        if (aView != null) {
            CommonUtilities.log_i(TAG, "View already exists for tag");
            toReAddView = true;
            llAddPhotoViewsContainer.removeView(getAddPhotoViewForTag(tag));
            addPhotoViewForTag(tag, image, imageIndex);
            return;
        } else {
            CommonUtilities.log_i(TAG, "New View to be inflated");
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            aView = inflater.inflate(R.layout.layout_add_edit_poi_image, null);
            aView.setTag(arrAddPhotoParentViewTags[imageIndex]); // Tag defines the Images will be set to this view
            aView.findViewById(R.id.iv_add_edit_add_delete_action).setTag(arrAddPhotoParentViewTags[imageIndex]); // Tag defines the functionality : Add or Remove to this button
        }

        if (aView == null) {
            return;
        }

        // With an image, the slot switches to delete mode. The photo is decoded with 600 by 600
        // passed to ImageUtils, and failures are only logged. The slot and its action icon both
        // take the delete tag for imageIndex, so index 1 gives photo_2|delete.
        if (image != null) {
            CommonUtilities.log_i(TAG, "Setting images and icons");

            if (aView.findViewById(R.id.iv_add_edit_photo) != null) {
                ImageView ivPlaceHolder = aView.findViewById(R.id.iv_add_edit_photo);
                try {
                    ivPlaceHolder.setImageBitmap(ImageUtils.getBitmapFromUri(getActivity(), Uri.fromFile(new File(image.getPath())), 600, 600));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ImageView ivSlotAction = aView.findViewById(R.id.iv_add_edit_add_delete_action);
            if (ivSlotAction != null) {
                ivSlotAction.setImageResource(R.drawable.addpoi_uploadphoto_delete);
                ivSlotAction.setTag(arrRemovePhotoParentViewTags[imageIndex]);
                aView.setTag(arrRemovePhotoParentViewTags[imageIndex]);// Tag defines the Images will be set to this view
            }
        }

        CommonUtilities.log_i(TAG, "Setting listeners");

        // Tapping the photo area, or anywhere on the container, marks this slot as selected and
        // opens the picker; each slot built replaces the container listener, so that listener
        // carries the tag of the last slot built.
        aView.findViewById(R.id.iv_add_edit_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagSelectedAddPhotoView = tag;
                onPickClick();
            }
        });
        llAddPhotoViewsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagSelectedAddPhotoView = tag;
                onPickClick();
            }
        });

        // The action icon's current tag decides its job: a tag containing the add string reopens
        // the picker, and any other tag removes the slot at imageIndex.
        aView.findViewById(R.id.iv_add_edit_add_delete_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagSelectedAddPhotoView = tag;
                if (view.getTag().toString().contains(getString(R.string.add))) {
                    onPickClick();
                } else {
                    onRemoveIconClick(view.getTag().toString(), imageIndex);
                }
            }
        });

        // Each slot is a square of the configured dimension with a right margin; getDimension
        // already returns pixels.
        int wh_dp = (int) this.getResources().getDimension(R.dimen.width_height_add_poi_add_photo);
        int margin_dp_10 = (int) this.getResources().getDimension(R.dimen.margin_dp_10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh_dp, wh_dp);
        params.setMargins(0, 0, margin_dp_10, 0);

        CommonUtilities.log_i(TAG, "View is ready to be added");
        // The view is added only if no child already has tag; toReAddView is still false here
        // because the replace branch has returned earlier.
        if (!isAddPhotoViewForTag(tag) && !toReAddView) {
            CommonUtilities.log_i(TAG, "View not exists and added");
            llAddPhotoViewsContainer.addView(aView, params);
            llAddPhotoViewsContainer.invalidate();
        }

        CommonUtilities.log_i(TAG, "--------------- tag = " + tag + "---------------" );
    }

    private void removeAddPhotoViewForTag(String tag) {
        hmAddedPhotosUri.remove(tag);
        llAddPhotoViewsContainer.removeView(getAddPhotoViewForTag(tag));

        if (llAddPhotoViewsContainer.getChildCount() < 3 && !isPlaceHolderViewForTag(getString(R.string.add))) {
            checkIfNeedToAddPhotoView();
            return;
        }

    }

    /**
     * Adds one empty slot when fewer than three exist. It takes the first placeholder tag no child
     * uses and builds it at index childCount - 1. With slots photo_1|delete and photo_2|delete,
     * add_photo_1 is free, and the new view is tagged add_photo_2 from index 1.
     */
    private void checkIfNeedToAddPhotoView() {
        if (llAddPhotoViewsContainer.getChildCount() < 3) {
            for (int i = 0; i < arrAddPhotoParentViewTags.length; i++) {
                if (!isAddPhotoViewForTag(arrAddPhotoParentViewTags[i])) {
                    addPhotoViewForTag(arrAddPhotoParentViewTags[i], null, llAddPhotoViewsContainer.getChildCount() - 1);
                    return;
                }
            }
        }
    }

    /**
     * True if any child's own tag equals tag; the loop scans every child without stopping early.
     */
    private boolean isAddPhotoViewForTag(String tag) {
        boolean isExists = false;
        for (int i = 0; i < llAddPhotoViewsContainer.getChildCount(); i++) {
            if (tag.equals(llAddPhotoViewsContainer.getChildAt(i).getTag())) {
                isExists = true;
            }
        }
        return isExists;
    }

    private boolean isPlaceHolderViewForTag(String tag) {
        boolean isExists = false;
        for (int i = 0; i < llAddPhotoViewsContainer.getChildCount(); i++) {
            if (tag.equals(llAddPhotoViewsContainer.getChildAt(i).findViewById(R.id.iv_add_edit_add_delete_action).getTag())) {
                isExists = true;
            }
        }
        return isExists;
    }

    /**
     * Returns the last child whose tag equals tag, or null when no child matches.
     */
    private View getAddPhotoViewForTag(String tag) {
        View view = null;
        for (int i = 0; i < llAddPhotoViewsContainer.getChildCount(); i++) {
            if (tag.equals(llAddPhotoViewsContainer.getChildAt(i).getTag())) {
                view = llAddPhotoViewsContainer.getChildAt(i);
            }
        }
        return view;
    }

    /**
     * Empties the map and every slot; called before all slots are rebuilt from the whole
     * selection.
     */
    private void removeAllAddedPhotoAndViews() {
        hmAddedPhotosUri.clear();
        llAddPhotoViewsContainer.removeAllViews();
    }

    /**
     * Directory handed to the picker as its folder.
     */
    private String getCustomDirectoryPath(Context mContext) {
        return FileUtils.getTPLMapsDirectoryPath(mContext);
    }

    private void hideKeyboardFromActivity() {
        CommonUtilities.hideShowSoftKeyboardFromFocusedView(requireActivity(), true);
    }

    // Scales and rotates the image to fit the screen and saves it back to the same uri
    private Bitmap resizeImage(String imageUri) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int maxDimension = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        String path = FileUtils.getPath(getActivity(), Uri.parse(imageUri));
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int orientation = ImageProcessor.getImageOrientation(path);
        if (bitmap != null) {
            bitmap = ImageProcessor.scaleAndRotate(bitmap, maxDimension, orientation);
            ImageProcessor.saveBitmap(Uri.parse(imageUri), bitmap);
        }
        return bitmap;
    }

    /**
     * Switching to voice clears the voice directory and the typed text, and switching back resets
     * the recording, which also clears the directory, so a review carries text or a clip but not
     * both. This is ignored while a recording is held.
     */
    private void switchReviewInputType() {
        if (touchAddVoice)
            return;
        if (reviewInputType == ReviewInputType.text) {
            FileUtils.clearVoiceInputReviewsDirectory(mContext);
            etReviewText.getText().clear();
            setInputType(ReviewInputType.voice);
            reviewInputType = ReviewInputType.voice;
        } else {
            resetRecording();
            setInputType(ReviewInputType.text);
            reviewInputType = ReviewInputType.text;
        }
    }

    /**
     * Changes only visibility and the switch button's background; callers update reviewInputType
     * themselves.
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
     * Dispatches on the button's tag. record starts a recording, pause (clip ready or paused)
     * starts or resumes playback, and play (currently playing) pauses it. It relies on
     * setRecordingState having set a tag, which happens during view setup.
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
     * From Android M on, record permission and then storage permission are checked one at a time.
     * A missing permission is requested and the method returns without recording, so the user
     * presses again once it is granted.
     */
    private void startRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityMain activity = (ActivityMain) this.mContext;
            if (!PermissionUtils.isRecordPermissionGranted(activity)) {
                PermissionUtils.requestRecordPermission(activity);
                return;
            } else if (!PermissionUtils.isStoragePermissionGranted(activity)) {
                PermissionUtils.requestStoragePermission(activity);
                return;
            }
        }
        // The flag is set before prepare, so the touch listener consumes the gesture even if
        // prepare or start then throws; the release clears it again.
        this.touchAddVoice = true;
        this.recorder = new MediaRecorder();
        this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Same path that playback and getValidatedUserReview ask for.
        String voiceInputReviewUrl = FileUtils.getVoiceInputReviewFilePath(this.mContext, ".mp3");
        this.recorder.setOutputFile(voiceInputReviewUrl);

        this.recorder.setOnErrorListener((mr, what, extra) -> {
        });
        this.recorder.setOnInfoListener((mr, what, extra) -> {
        });

        try {
            this.recorder.prepare();
            this.recorder.start();
            // A 30000 ms countdown ticking every 100 ms shows the remaining seconds and stops the
            // recording by itself when it runs out.
            startTimer(30000L, 100L, false);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

    }

    /**
     * The player is created from the voice file on first use and kept across pauses. With no
     * timer, a new one counts up over the clip's duration. A reused player with a paused timer
     * resumes it, and a fresh player with a leftover timer restarts it. On completion the timer is
     * dropped and the state goes to pause, so the next press builds a new timer for the replay.
     */
    private void startPlaying() {
        try {
            boolean reusedPlayer = true;
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(mContext, Uri.parse(FileUtils.getVoiceInputReviewFilePath(mContext, fileExtension)));
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        stopTimer();
                        setRecordingState("pause");
                    }
                });
                reusedPlayer = false;
            }
            setRecordingState("play");
            mediaPlayer.start();
            if (countDownTimer == null) {
                startTimer(mediaPlayer.getDuration(), 100L, true);
            } else if (reusedPlayer) {
                countDownTimer.resume();
            } else {
                countDownTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any running timer first, so only one drives the label. Each tick rounds the
     * remaining milliseconds to whole seconds and updates the label only when that value changes.
     * Recording shows the remaining seconds, and playback shows the rounded total minus the
     * remaining seconds: a 12400 ms clip with 9600 ms left shows 12 - 10 = 2. Values outside 0 to
     * 30 are not shown.
     */
    private void startTimer(final long totalTime, long interval, final boolean reverseSeconds) {
        stopTimer();
        countDownTimer = new CountDownTimerWithPause(totalTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                float timeSeconds = (float) millisUntilFinished / 1000;
                int roundUpTimeSeconds = Math.round(timeSeconds);
                if (roundUpTimeSeconds != secondsUntilFinished) {
                    secondsUntilFinished = Math.round(timeSeconds);
                    roundUpTimeSeconds = Math.round((float) totalTime / 1000);
                    if (reverseSeconds) {
                        roundUpTimeSeconds -= secondsUntilFinished;
                    } else {
                        roundUpTimeSeconds = secondsUntilFinished;
                    }
                    if (roundUpTimeSeconds >= 0 && roundUpTimeSeconds <= 30)
                        tvAddVoiceTimer.setText(String.valueOf(roundUpTimeSeconds));
                }
            }

            @Override
            public void onFinish() {
                // Only the recording timer stops anything when it ends; the end of playback is
                // handled by the player's completion listener.
                if (!reverseSeconds) {
                    CommonUtilities.log_i(TAG, "Timer: stopRecording");
                    stopRecording();
                }
                secondsUntilFinished = 0;
            }
        }.start();
    }

    /**
     * Keeps the player and timer for a later resume. A player exists here because the play state
     * is set only after startPlaying has one.
     */
    private void pausePlaying() {
        mediaPlayer.pause();
        setRecordingState("pause");
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }

    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Acts only in the record state, so it does nothing during playback. The state moves to pause
     * before the recorder stops, so when a failed stop leads to resetRecording, its own call back
     * into this method returns at once.
     */
    private void stopRecording() {
        if (!fabAddVoice.getTag().equals("record"))
            return;
        setRecordingState("pause");
        stopRecorder();
        stopTimer();
    }

    /**
     * Returns in the record state, when there is no clip to play. Otherwise it releases the player
     * so the next start recreates it from the file, drops the timer and leaves the state at pause.
     */
    private void stopPlaying() {
        if (fabAddVoice.getTag().equals("record"))
            return;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopTimer();
        setRecordingState("pause");
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid data was captured, as when it
     * stops right after starting; the clip is then reset, subject to resetRecording's touch guard.
     * The finally block resets, releases and nulls the recorder whether or not stop succeeded.
     */
    private void stopRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException stopException) {
                //handle cleanup here
                this.resetRecording();
            } finally {
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * The tag names the state and each state sets its own drawable; any other string changes
     * nothing.
     */
    private void setRecordingState(String state) {
        switch (state) {
            case "record":
                fabAddVoice.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.microphone_icon));
                fabAddVoice.setTag("record");
                break;
            case "pause":
                fabAddVoice.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_play_arrow));
                fabAddVoice.setTag("pause");
                break;
            case "play":
                fabAddVoice.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pause));
                fabAddVoice.setTag("play");
                break;
        }
    }

    /**
     * Skipped while a recording is held. stopRecording runs first so the state leaves record,
     * which lets stopPlaying release any player. The label then goes back to the digit_30 string,
     * the voice directory is cleared and the button returns to record.
     */
    private void resetRecording() {
        if (touchAddVoice)
            return;
        stopRecording();
        stopPlaying();
        tvAddVoiceTimer.setText(mContext.getString(R.string.digit_30));
        FileUtils.clearVoiceInputReviewsDirectory(this.mContext);
        setRecordingState("record");
    }

    /**
     * Reads the duration metadata of the file at pathString in milliseconds. A caught
     * IllegalArgumentException or SecurityException yields 0, and this includes a missing value
     * failing Integer.parseInt, since NumberFormatException extends IllegalArgumentException. The
     * retriever is released in every case.
     */
    private int getDuration(String pathString) {
        int timeInMilliSeconds = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {

            Uri uri = Uri.parse(pathString);
            retriever.setDataSource(this.mContext, uri);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            timeInMilliSeconds = Integer.parseInt(time);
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
        return timeInMilliSeconds;
    }

    /**
     * Returns null with a toast when no place is bound or, in review mode, when no stars are set;
     * photo mode skips the rating check. The voice URL is set to the clip path whatever the input
     * type, which is what the submit handler measures.
     */
    private Review getValidatedUserReview() {
        if (this.place == null) {
            CommonUtilities.toastShort(this.mContext, "Error occurred in getting POI's information");
            return null;
        }
        if (isReview && ratingBar.getRating() <= 0) {
            CommonUtilities.toastShort(this.mContext, this.mContext.getString(R.string.plz_add_rating));
            return null;
        }
        Review review = new Review();
        review.setPlaceId(place.getFKey());

        // The rating is stored as a string, such as 4.0 for four stars, and parsed back with
        // Double.parseDouble for the callback.
        review.setRatingValue(ratingBar.getRating() + "");
        review.setText(etReviewText.getText().toString().trim());
        review.setVoiceInputUrl(FileUtils.getVoiceInputReviewFilePath(this.mContext, fileExtension));
        review.setDateTimeCreated(DateTimeUtils.getCurrentTimeStamp());

        // set user specific attributes if logged in
        if (AppPreferences.getInstance(this.mContext).isUserLoggedIn()) {
            Profile profile = MyApplication.getInstance().getDatabaseHandler().getProfile(AppPreferences.getInstance(this.mContext).getUserId(), null);
            review.setUserId(profile.getUserId());
            review.setUserName(profile.getName());
            review.setImageURL(profile.getImageSrc());
        } else {
            // retrieve device id
            DeviceUtils deviceUtils = new DeviceUtils(this.mContext);
            review.setUserId(deviceUtils.getDeviceAndroidID());
        }
        return review;
    }

    /**
     * Returns without posting when there is no connection or no review. The body carries the
     * access token, place key, rating string and timestamp, and carries the text only in text
     * mode. The progress dialog is dismissed on success, on a malformed response, on a service
     * error and when posting throws.
     */
    private void sendReviewToServer(Review review) {
        if (!ConnectionUtils.isInternetConnectionAvailable(this.mContext, true))
            return;
        if (review == null)
            return;

        final MaterialDialog mProgressDialog = DialogUtils.createProgressDialog(this.mContext, "", this.mContext.getString(R.string.dialog_please_wait), true, true);

        String url = URLManager.getInstance(this.mContext).getServiceUrlAddReview();

        try {
            JSONObject reqData = new JSONObject();
            // A JSONException while filling the body is only logged, and the request is still
            // posted with the fields set before it.
            try {
                reqData.put("access_token", AppPreferences.getInstance(this.mContext).getUserAccessToken());
                reqData.put("poi_id", review.getPlaceId());
                reqData.put("rating", review.getRatingValue());
                reqData.put("review_time", review.getDateTimeCreated());
                if (reviewInputType == ReviewInputType.text) {
                    reqData.put("review", review.getText());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AppServices.PostReview(FragmentAddReviewRevamp.class.getSimpleName(), url, reqData, new ServiceListener<JSONObject, JSONObject>() {
                @Override
                public void success(JSONObject response) {
                    try {

                        // A status of "1" means the review was accepted, otherwise the "error"
                        // field is shown. In both cases the dialog closes and the screen is
                        // popped; an accepted review is then handed on, with its rating and the
                        // points awarded, to the screen below. A malformed response only closes
                        // the dialog.
                        boolean isAccepted = response.getString("status").equalsIgnoreCase("1");
                        if (isAccepted) {
                            CommonUtilities.showToastWithLayout(getActivity(), getResources().getString(R.string.str_poi_review_submitted_alert), R.drawable.review_icon, false);
                        } else {
                            CommonUtilities.toastShort(getActivity(), response.getString("error"));
                        }
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        ActivityMain.popUserActivity();
                        if (isAccepted) {
                            iAddReview.onReviewAdded(review, Double.parseDouble(review.getRatingValue()), response.optString("points", "0"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                }


                @Override
                public void error(JSONObject response) {
                    // A service error leaves the screen open with a toast; only a success response
                    // pops it.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    CommonUtilities.toastShort(mContext, mContext.getString(R.string.str_an_error_occurred_while_adding_review));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            CommonUtilities.toastShort(mContext, mContext.getString(R.string.str_an_error_occurred_while_adding_review));
        }
    }

    /**
     * Removes the slot tagged tagPhotoId with a toast, then appends a placeholder if the last slot
     * is not one. The loop after that removes any placeholder that is not the last child, so a
     * placeholder can only end the row. Last, the image at position leaves mImages; when position
     * is past the end, the action icon is hidden instead.
     */
    public void onRemoveIconClick(String tagPhotoId, int position) {
        // The key is built from position, so position 0 gives photo_1|add.
        String keyHashMap = "photo_" + (position + 1) + "|" + "add";
        View view = getAddPhotoViewForTag(tagPhotoId);
        if (view != null) {
            hmAddedPhotosUri.remove(keyHashMap);
            llAddPhotoViewsContainer.removeView(view);
            llAddPhotoViewsContainer.invalidate();
            CommonUtilities.showToastWithLayout(getActivity(), getResources().getString(R.string.str_poi_photo_removed_alert), R.drawable.removed_photo_icon, false);
        }
        if (llAddPhotoViewsContainer.getChildAt(llAddPhotoViewsContainer.getChildCount() - 1) != null) {
            if (!llAddPhotoViewsContainer.getChildAt(llAddPhotoViewsContainer.getChildCount() - 1).getTag().toString().contains(getString(R.string.add))) {
                checkIfNeedToAddPhotoView();
            }
        }
        for (int i = 0; i < llAddPhotoViewsContainer.getChildCount(); i++) {
            if (llAddPhotoViewsContainer.getChildAt(i).getTag().toString().contains(getString(R.string.add))) {
                if (i < llAddPhotoViewsContainer.getChildCount() - 1) {
                    hmAddedPhotosUri.remove(llAddPhotoViewsContainer.getChildAt(i).getTag());
                    llAddPhotoViewsContainer.removeView(llAddPhotoViewsContainer.getChildAt(i));
                    llAddPhotoViewsContainer.invalidate();
                }
            }
        }
        if (mImages != null && mImages.size() - 1 >= position) {
            mImages.remove(position);
        } else {
            ivAddDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the picker with the current selection preselected, a limit of three images, no camera,
     * folder mode and the app's directory; the layout is right-to-left when Urdu is enabled. Picks
     * come back through onImagesPicked.
     */
    public void onPickClick() {
        HImagePicker.getInstance().config(new ConfigIPicker(getActivity())
                .setLayoutDirection(AppPreferences.getInstance(getActivity()).isUrduEnabled() ? "rtl" : "ltr")
        .setListener(this)
        .setLimit(3)
        .include(mImages)
        .setShowCamera(false)
        .setFolderModeTrue()
        .setDirPath(getCustomDirectoryPath(getActivity()))).load();
    }

    @Override
    public void onImagesPicked(int requestCode, int resultCode, ArrayList<Image> data, boolean wholeSelection) {
        if (resultCode == Activity.RESULT_CANCELED || data == null)
            return;
        ivAddDelete.setVisibility(View.VISIBLE);
        if (requestCode == REQUEST_CODE_IMAGE_PICKER && resultCode == Activity.RESULT_OK) {
            // A whole-selection result replaces the selection, otherwise only the first returned
            // image is appended.
            if (mImages != null && wholeSelection) {
                mImages.clear();
                mImages.addAll(data);
            } else if (mImages != null) {
                mImages.add(data.get(0));
            }
            if (mImages != null && mImages.size() >= 1) {
                if(mImages!=null)
                {
                    removeAllAddedPhotoAndViews();
                }
                for (int i=0;i< mImages.size();i++)
                {
                    performTasksOnReceivingImage(i,mImages.get(i));
                }
                if (llAddPhotoViewsContainer.getChildCount() < 3)
                    checkIfNeedToAddPhotoView();
            }
        }
    }

    /**
     * Skipped once three slots exist. Otherwise it builds slot pos in delete mode and stores the
     * image in the map under add_photo_{pos+1}, so pos 2 is keyed add_photo_3.
     */
    private void performTasksOnReceivingImage(int pos,Image image) {//pos determines the index and tag of the photo view
        if (llAddPhotoViewsContainer.getChildCount() >= 3) {
            CommonUtilities.log_i(TAG, "Child count is equals or more than 3");
            return;
        }
        if (llAddPhotoViewsContainer.getChildCount() < 3) {
            CommonUtilities.log_i(TAG, "Child count is less than 3");
            tagSelectedAddPhotoView = arrAddPhotoParentViewTags[pos];
            addPhotoViewForTag(tagSelectedAddPhotoView, image, pos);
            hmAddedPhotosUri.put(tagSelectedAddPhotoView, image);
        }
    }

    @Override
    public void onDismissed(boolean closedByUser) {

    }



    /**
     * Uses the view's window token, so it hides the keyboard for the window holding the view
     * passed in.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager=(InputMethodManager)view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
