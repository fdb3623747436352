/*
 * Runs a feedback screen that collects name, email, free text and prefilled device details, lets
 * the user tap one of five mood cards and one of three category cards, and sends the result with
 * up to three photos through FeedbackTask. Photos come from the HImagePicker singleton:
 * onPickClick configures it with mImages, activity and permission results are forwarded to it, and
 * it calls back onImagesPicked, which rebuilds the slot views. Slots in llAddPhotoViewsContainer
 * are found by view tag: an add tag for a placeholder and a photo|delete tag for a filled slot.
 * hmAddedPhotosUri maps each filled slot's add tag to its image.
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.esafirm.imagepicker.model.Image;
import com.example.himagepickerlibrary.hImagePicker.ClassIImagesPick;
import com.example.himagepickerlibrary.hImagePicker.HImagePicker;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import models.ConfigIPicker;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.asynctasks.FeedbackTask;
import lordario.constants.URLManager;
import lordario.libPackages.imageLoader.ImageProcessor;
import lordario.libPackages.imageLoader.ImageUtils;
import lordario.locale.LocaleContextWrapper;
import lordario.managers.MyActivityManager;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Feedback;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.FileUtils;
import lordario.utils.GoogleAnalyticsUtils;
import lordario.utils.StringUtils;

/**
 * Acts as its own listener for clicks, field focus changes and picker results, so one instance
 * handles every interaction on the screen.
 */
public class ActivityFeedback extends AppCompatActivity implements View.OnClickListener,
        View.OnFocusChangeListener ,ClassIImagesPick.ImagePick{

    /**
     * Simple class name, used both as the log tag and as the screen name sent to analytics in
     * onResume.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Request code that onImagesPicked requires before it touches the slots; openImagePicker also
     * starts its gallery intent with it.
     */
    private static final int REQUEST_CODE_IMAGE_PICKER = 553;

    /**
     * Maps a slot's add tag to the Image shown there; filled by performTasksOnReceivingImage,
     * cleared with the views, and handed to FeedbackTask as the photos to send.
     */
    private final HashMap<String, Image> hmAddedPhotosUri = new HashMap<>();

    /**
     * Tag of the slot the user last tapped, set by every slot listener. Static arrays are
     * initialised when the class loads, before any instance field, so reading the array declared
     * below is valid here.
     */
    private String tagSelectedAddPhotoView = arrAddPhotoParentViewTags[0];
    private ImageView iv_back;

    /**
     * Tags of the add-photo placeholder views and of the views holding a picked photo
     */
    public static final String[] arrAddPhotoParentViewTags = new String[]{"add_photo_1", "add_photo_2", "add_photo_3"};
    /**
     * Tags given to a slot and its delete icon once it shows a photo; entry N pairs with entry N
     * of the add tags, and onRemoveIconClick turns the index back into the add tag used as the map
     * key.
     */
    private static final String[] arrRemovePhotoParentViewTags = new String[]{"photo_1|delete", "photo_2|delete", "photo_3|delete"};

    /**
     * Built in initViews, filled with login data there, and updated from the fields at submit time
     * by getValidFeedbackObject.
     */
    private Feedback mFeedback;

    private EditText etName;
    private EditText etEmail;
    public TextView bug, other, suggestion;
    public LinearLayout cv_confused, cv_curious, cv_happy, cv_meh, cv_upset;

    private EditText etFeedback;
    private EditText etDeviceDetails;
    private TextInputLayout tilEmail;
    private TextInputLayout tilFeedback;
    private LinearLayout llAddPhotoViewsContainer;
    /**
     * Current picker selection in slot order: passed to the picker through include, replaced or
     * appended in onImagesPicked, and trimmed by position in onRemoveIconClick so the next pick
     * starts from what is still shown.
     */
    private ArrayList<Image> mImages = new ArrayList<>();

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the incoming context so the activity's resources use the locale chosen by
        // LocaleContextWrapper.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps the caller's uiMode (the night-mode bits) but takes every other field from the
        // base context's configuration, which is the context wrapped in attachBaseContext, so an
        // override cannot reset the locale.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        // Registers with MyActivityManager; onDestroy removes it again, so the two calls must stay
        // paired.
        MyActivityManager.getInstance().addActivity(this);

        // Must run after setContentView because it looks up every view by id.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.getInstance().sendScreenViewedName(TAG);
        // Sets the app-running flag while this screen is resumed; onPause clears it.
        AppPreferences.getInstance(ActivityFeedback.this).setIsAppRunning(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppPreferences.getInstance(ActivityFeedback.this).setIsAppRunning(false);
    }

    @Override
    public void onDestroy() {
        // Lets the shared picker release what it holds before this activity, its listener, goes
        // away.
        HImagePicker.getInstance().onDestroy();
        MyActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the main screen's bottom bar is then shown again and
        // the exit slides out to the right.
        super.onBackPressed();
        ActivityMain.showBottomBar();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results reach onImagesPicked only through this forwarding; the activity does not
        // read the intent itself.
        HImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private String getCustomDirectoryPath(Context context) {

        return FileUtils.getTPLMapsDirectoryPath(context);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded so the picker can handle the permission answers.
        HImagePicker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow calls finish directly, so unlike onBackPressed it does not show
        // the bottom bar or set the slide animation.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Handles the submit button, the five mood cards and the three category cards; any other
        // id is ignored.
        switch (v.getId()) {

            case R.id.btn_feedback_submit:
                // Logs the submit tap to two analytics channels before validation, so a tap is
                // counted even when submission stops on a bad email or a missing connection.
                JSONObject properties = new JSONObject();
                try {
                    properties.put("Feedback_Button_Submit", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Feedback Screen", properties);
                MyApplication.sendActionEvent("Feedback Submit button clicked", "Feedback_Feature");
                performSubmitTask();
                break;

            // Mood cards map to positions 1 (upset) to 5 (happy) in changeFeelingStatus.
            case R.id.cv_upset:
                changeFeelingStatus(1);
                break;
            case R.id.cv_confused:
                changeFeelingStatus(2);
                break;
            case R.id.cv_meh:
                changeFeelingStatus(3);
                break;
            case R.id.cv_curious:
                changeFeelingStatus(4);
                break;
            case R.id.cv_happy:
                changeFeelingStatus(5);
                break;

            // Category cards act as a single choice: the tapped card gets the selected background
            // and the other two the unselected one.
            case R.id.suggestion: {
                suggestion.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_selected));
                other.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
                bug.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));

            }

            break;

            case R.id.other: {
                other.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_selected));
                suggestion.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
                bug.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));

            }
            break;

            case R.id.bug: {
                bug.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_selected));
                other.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
                suggestion.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));

            }
            break;

            default:
                break;
        }
    }

    /**
     * Gives the card for position the selected background and the other four the unselected one.
     * Positions: 1 upset, 2 confused, 3 meh, 4 curious, 5 happy; any other value leaves all cards
     * unchanged.
     */
    private void changeFeelingStatus(int position) {
        if (position == 1) {
            cv_upset.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_selected));
            cv_happy.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_confused.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_meh.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_curious.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));

        }

        if (position == 2) {
            cv_upset.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_happy.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_confused.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_selected));
            cv_meh.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_curious.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));

        }

        if (position == 3) {
            cv_upset.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_happy.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_confused.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_meh.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_selected));
            cv_curious.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));

        }

        if (position == 4) {
            cv_upset.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_happy.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_confused.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_meh.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_curious.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_selected));

        }

        if (position == 5) {
            cv_upset.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_happy.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_selected));
            cv_confused.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_meh.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));
            cv_curious.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.feedback_card_background_color_unselected));

        }
    }

    private void initViews() {
        // Created first because the login prefill and device details below write into it.
        mFeedback = new Feedback(ActivityFeedback.this);

        Toolbar mToolBar = findViewById(R.id.toolbar_feedback);
        etName = findViewById(R.id.et_feedback_name);
        etEmail = findViewById(R.id.et_feedback_email);
        etFeedback = findViewById(R.id.et_feedback_text);
        etDeviceDetails = findViewById(R.id.et_feedback_device_details);
        tilEmail = findViewById(R.id.til_feedback_email);
        tilFeedback = findViewById(R.id.til_feedback_text);
        Button mBtnSubmit = findViewById(R.id.btn_feedback_submit);
        llAddPhotoViewsContainer = findViewById(R.id.ll_feedback_upload_photos_container);

        iv_back = findViewById(R.id.iv_back);
        cv_upset = findViewById(R.id.cv_upset);
        cv_confused = findViewById(R.id.cv_confused);
        cv_meh = findViewById(R.id.cv_meh);
        cv_curious = findViewById(R.id.cv_curious);
        cv_happy = findViewById(R.id.cv_happy);
        suggestion = findViewById(R.id.suggestion);
        bug = findViewById(R.id.bug);
        other = findViewById(R.id.other);

        // The activity is the single click listener for mood and category cards; onClick tells
        // them apart by id.
        cv_upset.setOnClickListener(this);
        cv_confused.setOnClickListener(this);
        cv_meh.setOnClickListener(this);
        cv_curious.setOnClickListener(this);
        cv_happy.setOnClickListener(this);
        suggestion.setOnClickListener(this);
        other.setOnClickListener(this);
        bug.setOnClickListener(this);

        setSupportActionBar(mToolBar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getString(R.string.drawer_item_feedback));
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // The submit button is null-checked, unlike the other views.
        if (mBtnSubmit != null)
            mBtnSubmit.setOnClickListener(this);

        // Name and device fields also get the focus listener, but onFocusChange only validates the
        // email and feedback fields.
        etName.setOnFocusChangeListener(this);
        etEmail.setOnFocusChangeListener(this);
        etFeedback.setOnFocusChangeListener(this);
        etDeviceDetails.setOnFocusChangeListener(this);

        // Adds the first empty photo slot, tagged with the first add tag.
        loadDefaults();

        // For a logged-in user the stored id, name and email go into mFeedback and the two fields;
        // the user can still edit the fields before submitting.
        if (AppPreferences.getInstance(ActivityFeedback.this).isUserLoggedIn()) {
            mFeedback.setUserId(AppPreferences.getInstance(ActivityFeedback.this).getUserId());
            mFeedback.setName(AppPreferences.getInstance(ActivityFeedback.this).getUsername());
            mFeedback.setEmail(AppPreferences.getInstance(ActivityFeedback.this).getUserEmail());

            etName.setText(mFeedback.getName());
            etEmail.setText(mFeedback.getEmail());
        }

        // Device details
        String deviceDetails = "Manufacturer: " + android.os.Build.MANUFACTURER.toUpperCase()
                + "\nModel: " + android.os.Build.MODEL.toUpperCase()
                + "\nAndroid Version: " + android.os.Build.VERSION.RELEASE.toUpperCase();

        try {
            // The version line is added only when the version name is a valid string and the
            // version code is above zero, written as the name followed by the code in parentheses;
            // otherwise an empty string is appended. If the package lookup fails, the details stay
            // without a version line.
            String appVersionDetails = StringUtils.isValidString(AppUtils.getApplicationVersionName(ActivityFeedback.this)) && AppUtils.getApplicationVersionCode(ActivityFeedback.this) > 0 ?
                    "\nApp Version: " + AppUtils.getApplicationVersionName(ActivityFeedback.this)
                            + " (" + AppUtils.getApplicationVersionCode(ActivityFeedback.this) + ")" : "";
            // No problem in concatenating with empty String
            deviceDetails = deviceDetails + appVersionDetails;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Shown in an editable field and stored now; getValidFeedbackObject later overwrites it
        // with the field's text when that text is a valid string.
        etDeviceDetails.setText(deviceDetails);
        mFeedback.setDeviceDetails(deviceDetails);


        // The toolbar back icon logs its own analytics event, then goes through onBackPressed so
        // the bottom bar and exit animation run.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONObject properties = new JSONObject();
                try {
                    properties.put("Feedback_Button_Back", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Feedback Screen", properties);
                onBackPressed();

            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Validates only when a field loses focus, so errors appear after the user leaves the
        // email or feedback field.
        if (!hasFocus) {
            switch (v.getId()) {
                case R.id.et_feedback_email:
                    isValidEmailAddress();
                    break;

                case R.id.et_feedback_text:
                    isValidFeedback();
                    break;

                default:
                    break;
            }
        }
    }

    private boolean isDataValid() {
        // Email is checked first; with && the feedback check runs only when the email passes.
        return isValidEmailAddress() && isValidFeedback();
    }

    private boolean isValidEmailAddress() {
        // Check for a valid email address.
        if (TextUtils.isEmpty(etEmail.getText().toString())) {

            // An empty field shows the required-field message and returns before the pattern
            // check.
            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.str_email_is_field));
            return false;
        } else {
            // Each passing check clears the message and turns the error area off, so a corrected
            // email loses its old error.
            tilEmail.setError(null);
            tilEmail.setErrorEnabled(false);
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches()) {

            tilEmail.setErrorEnabled(true);
            tilEmail.setError(getString(R.string.str_email_is_invalid));
            return false;
        } else {
            tilEmail.setError(null);
            tilEmail.setErrorEnabled(false);
        }
        return true;
    }

    private boolean isValidFeedback() {
        // Feedback text is optional: this check accepts every value, including empty text.
        return true;
    }

    private void loadDefaults() {

        // Initially add one view which is placeholder
        addPhotoViewForTag(arrAddPhotoParentViewTags[0], null, 0);
    }

    /**
     * Builds or rebuilds the slot view for tag. index must be 0 to 2 because it indexes both tag
     * arrays. The view's own tag comes from index, not from tag, so callers pass matching pairs.
     * With image null the view is an empty placeholder; otherwise it shows the photo and its
     * delete action.
     */
    private void addPhotoViewForTag(final String tag, final Image image, final int index) {
        CommonUtilities.log_i(TAG, "addPhotoViewForTag() called");

        if (!StringUtils.isValidString(tag)) {
            return;
        }

        boolean isAlreadyExists = false;
        // Lookup is by the slot's own tag, so it finds a placeholder still carrying an add tag but
        // not a filled slot, whose tag has become a photo|delete tag.
        View viewExists = getAddPhotoViewForTag(tag);
        View mLayoutView = null;
        if (viewExists != null) {
            CommonUtilities.log_i(TAG, "View already exists for tag");
            // Remove existing view for this tag
            viewExists = getAddPhotoViewForTag(tag);

            isAlreadyExists = true;
            // The old view is removed and the method calls itself with the same arguments; the
            // inner call finds nothing, inflates a fresh view and appends it at the end of the
            // container. The outer call then returns at the null check below, since it never
            // inflated a view.
            llAddPhotoViewsContainer.removeView(viewExists);

            // Add the image view before removed
            addPhotoViewForTag(tag, image, index);
        } else {
            CommonUtilities.log_i(TAG, "New View to be inflated");
            // Add view
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root because the container's layout params are supplied when
            // the view is added.
            mLayoutView = mInflater.inflate(R.layout.layout_add_edit_poi_image, null);
            // New slots start as placeholders: both the slot and its delete icon carry the add tag
            // for index.
            mLayoutView.setTag(arrAddPhotoParentViewTags[index]);
            // the delete view
            ImageView ivDeleteView = mLayoutView.findViewById(R.id.iv_add_edit_add_delete_action);
            ivDeleteView.setTag(arrAddPhotoParentViewTags[index]);
        }

        if (mLayoutView == null) {
            return;
        }

        if (image != null) {
            //set images/icons to be displayed on particular view...
            CommonUtilities.log_i(TAG, "Setting images and icons");
            if (mLayoutView.findViewById(R.id.iv_add_edit_photo) != null) {
                ImageView ivAddedPhoto = mLayoutView.findViewById(R.id.iv_add_edit_photo);

                try {
                    // Decodes the picked file with 600 and 600 as the size arguments; on failure
                    // the stack trace is printed, no bitmap is set, and the slot still switches to
                    // its delete state below.
                    ivAddedPhoto.setImageBitmap(ImageUtils.getBitmapFromUri(this, Uri.fromFile(new File(image.getPath())), 600, 600));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            ImageView ivDeleteView = mLayoutView.findViewById(R.id.iv_add_edit_add_delete_action);
            if (ivDeleteView != null) {
                // Turning the icon into a delete action retags both views with the photo|delete
                // tag, which is what the delete listener and onRemoveIconClick look for.
                ivDeleteView.setImageResource(R.drawable.addpoi_uploadphoto_delete);
                ivDeleteView.setTag(arrRemovePhotoParentViewTags[index]);
                mLayoutView.setTag(arrRemovePhotoParentViewTags[index]);
            }
        }

        CommonUtilities.log_i(TAG, "Setting listeners");

        // The listeners capture tag and index from this call, so a rebuilt view takes its
        // behaviour from the pair passed in.
        mLayoutView.findViewById(R.id.iv_add_edit_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tagSelectedAddPhotoView = tag;
                onPickClick();



            }
        });


        // This listener is on the whole container and each call replaces it, so a container tap
        // picks with the tag from the most recent call.
        llAddPhotoViewsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tagSelectedAddPhotoView = tag;
                onPickClick();

            }
        });

        mLayoutView.findViewById(R.id.iv_add_edit_add_delete_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tagSelectedAddPhotoView = tag;

                // A tag containing the text of R.string.add marks a placeholder, so the tap opens
                // the picker; a photo|delete tag removes that photo.
                if (view.getTag().toString().contains(getString(R.string.add))) {
                    onPickClick();
                } else {
                    onRemoveIconClick(view.getTag().toString(), index);
                }
            }
        });

        // Slots are square, using one dimension for width and height, with a right margin between
        // them.
        int widthImage = (int) getResources().getDimension(R.dimen.width_height_add_poi_add_photo);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthImage, widthImage);

        int marginEnd = (int) getResources().getDimension(R.dimen.margin_dp_10);
        layoutParams.setMargins(0, 0, marginEnd, 0);

        CommonUtilities.log_i(TAG, "View is ready to be added");

        // Do not add the view again if the container already has a view with this tag
        if (!isAddPhotoViewForTag(tag) && !isAlreadyExists) {
            CommonUtilities.log_i(TAG, "View not exists and added");
            llAddPhotoViewsContainer.addView(mLayoutView, layoutParams);
            llAddPhotoViewsContainer.invalidate();
        }
        CommonUtilities.log_i(TAG, "--------------- tag = " + tag + "---------------");
    }


    public void onRemoveIconClick(String tag, int position) {
        // tag is the photo|delete tag of the tapped slot; position gives the matching add tag,
        // which is the hmAddedPhotosUri key.
        String addPhotoTag = arrAddPhotoParentViewTags[position];

        View view = getAddPhotoViewForTag(tag);

        if (view != null) {
            hmAddedPhotosUri.remove(addPhotoTag);
            llAddPhotoViewsContainer.removeView(view);
            llAddPhotoViewsContainer.invalidate();
        }
        // getChildAt returns null for an out-of-range index, so with an empty container viewLast
        // is null and no placeholder is added here.
        View viewLast = llAddPhotoViewsContainer.getChildAt(llAddPhotoViewsContainer.getChildCount() - 1);

        if (viewLast != null) {

            // If the last child is a filled slot, a placeholder is appended so the user can add
            // another photo.
            if (!llAddPhotoViewsContainer.getChildAt(llAddPhotoViewsContainer.getChildCount() - 1).getTag().toString().contains(this.getString(R.string.add))) {
                checkIfNeedToAddPhotoView();
            }

        }

        // Remove placeholder views that are not the last child
        for (int i = 0; i < llAddPhotoViewsContainer.getChildCount(); i++) {
            View viewHit = llAddPhotoViewsContainer.getChildAt(i);
            if (viewHit.getTag().toString().contains(this.getString(R.string.add)) && i < llAddPhotoViewsContainer.getChildCount() - 1) {
                // Placeholder tags are add tags, the same kind used as map keys, so any photo
                // recorded under that tag is dropped with the view.
                hmAddedPhotosUri.remove(llAddPhotoViewsContainer.getChildAt(i).getTag());
                llAddPhotoViewsContainer.removeView(llAddPhotoViewsContainer.getChildAt(i));
                llAddPhotoViewsContainer.invalidate();
            }
        }
        if (mImages != null) {

            // The picker list is trimmed at the same index only when that index exists: with two
            // images and position 1 the second image is removed, while a position past the end
            // leaves the list unchanged.
            if (mImages.size() - 1 >= position) {

                mImages.remove(position);

            }
        }
    }

    public void onPickClick() {
        // Hands the picker its configuration: right-to-left layout when Urdu is on, this activity
        // as listener for onImagesPicked, a limit of 3 matching the three slots, mImages as the
        // prior selection, no camera, folder mode and the app's directory.
        HImagePicker.getInstance()
                .config(
                        new ConfigIPicker(this)
                                .setLayoutDirection( AppPreferences.getInstance(ActivityFeedback.this).isUrduEnabled() ? "rtl" : "ltr" )
                                .setListener(this)
                                .setLimit(3)
                                .include(mImages)
                                .setShowCamera(false)
                                .setFolderModeTrue()
                                .setDirPath(getCustomDirectoryPath(this)))
                .load();

    }

    private void checkIfNeedToAddPhotoView() {
        // Fills a gap only while fewer than three slots exist: the first add tag with no view
        // carrying it gets a new placeholder, and at most one is added per call.
        if (llAddPhotoViewsContainer.getChildCount() < 3) {
            for (String tag : arrAddPhotoParentViewTags) {
                if (!isAddPhotoViewForTag(tag)) {
                    // The index passed is one less than the current child count; with two slots
                    // present it is 1.
                    addPhotoViewForTag(tag, null, llAddPhotoViewsContainer.getChildCount() - 1);
                    break;
                }
            }
        }
    }

    private boolean isAddPhotoViewForTag(String tag) {
        boolean isParentFound = false;
        for (int i = 0; i < llAddPhotoViewsContainer.getChildCount(); i++) {
            // Compares each slot's own tag; a child with a null tag never matches.
            if (tag.equals(llAddPhotoViewsContainer.getChildAt(i).getTag())) {
                isParentFound = true;
            }
        }
        return isParentFound;
    }

    private boolean isPlaceHolderViewForTag(String tag) {
        boolean isParentFound = false;
        for (int i = 0; i < llAddPhotoViewsContainer.getChildCount(); i++) {
            // Compares the tag on each slot's delete icon instead of the slot itself.
            if (tag.equals(llAddPhotoViewsContainer.getChildAt(i).findViewById(R.id.iv_add_edit_add_delete_action).getTag())) {
                isParentFound = true;
            }

        }
        return isParentFound;
    }

    private View getAddPhotoViewForTag(String tag) {
        View viewFound = null;
        // The loop does not stop at a match, so with duplicate tags the last matching child is
        // returned; null means none matched.
        for (int i = 0; i < llAddPhotoViewsContainer.getChildCount(); i++) {
            if (tag.equals(llAddPhotoViewsContainer.getChildAt(i).getTag())) {
                viewFound = llAddPhotoViewsContainer.getChildAt(i);
            }
        }
        return viewFound;
    }

    private void removeAddPhotoViewForTag(String tag) {
        // Drops the photo record and the view, then adds a placeholder when there is room and no
        // delete icon's tag equals the text of R.string.add exactly.
        hmAddedPhotosUri.remove(tag);
        llAddPhotoViewsContainer.removeView(getAddPhotoViewForTag(tag));
        if (llAddPhotoViewsContainer.getChildCount() < 3 && !isPlaceHolderViewForTag(getString(R.string.add))) {
            checkIfNeedToAddPhotoView();
        }
    }

    private void openImagePicker() {
        // Opens any app that can return images, allowing several, under REQUEST_CODE_IMAGE_PICKER;
        // the result arrives in onActivityResult, which hands it to HImagePicker.
        Intent intentGalleryPick = new Intent(Intent.ACTION_GET_CONTENT);
        intentGalleryPick.setType("image/*");
        intentGalleryPick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        startActivityForResult(intentGalleryPick, REQUEST_CODE_IMAGE_PICKER);
    }

    private void performTasksOnReceivingImage(int position, Image image) {
        // At three or more slots the image is only logged and skipped. Since onImagesPicked clears
        // the container first, images 0, 1 and 2 fill slots 0 to 2 and a fourth image would be
        // skipped.
        if (llAddPhotoViewsContainer.getChildCount() >= 3) {
            CommonUtilities.log_i(TAG, "Child count is equals or more than 3");
        } else if (llAddPhotoViewsContainer.getChildCount() < 3) {
            CommonUtilities.log_i(TAG, "Child count is less than 3");
            tagSelectedAddPhotoView = arrAddPhotoParentViewTags[position];
            addPhotoViewForTag(tagSelectedAddPhotoView, image, position);
            // Recorded under the add tag for position, the key FeedbackTask receives.
            hmAddedPhotosUri.put(tagSelectedAddPhotoView, image);
        }
    }

    private void performSubmitTask() {
        // Validation runs first, so a bad email shows its error without the connection being
        // checked.
        if (isDataValid() && ConnectionUtils.isInternetConnectionAvailable(ActivityFeedback.this, true)) {
            requestToServerForFeedbackSubmit();
        }
    }

    private Feedback getValidFeedbackObject() {
        // Each field overwrites the object only when its text is a valid string, so a field the
        // user clears keeps the earlier value, such as the logged-in name or email.
        if (StringUtils.isValidString(etName.getText().toString())) {
            mFeedback.setName(etName.getText().toString());
        }
        if (StringUtils.isValidString(etEmail.getText().toString())) {
            mFeedback.setEmail(etEmail.getText().toString());
        }
        if (StringUtils.isValidString(etFeedback.getText().toString())) {
            mFeedback.setFeedbacktext(etFeedback.getText().toString());
        }
        if (StringUtils.isValidString(etDeviceDetails.getText().toString())) {
            mFeedback.setDeviceDetails(etDeviceDetails.getText().toString());
        }
        return mFeedback;
    }

    private void requestToServerForFeedbackSubmit() {
        // The task gets the photo map and a feedback object refreshed from the fields at this
        // moment, and runs against the feedback service URL.
        FeedbackTask mFeedbackTask = new FeedbackTask(ActivityFeedback.this, hmAddedPhotosUri, getValidFeedbackObject(), getLayoutInflater());
        mFeedbackTask.execute(URLManager.getInstance(ActivityFeedback.this).getServiceUrlFeedback());
    }

    @Override
    public void onImagesPicked(int requestCode, int resultCode,
                               ArrayList<Image> images, boolean wholeSelection) {

        // Only an OK result for REQUEST_CODE_IMAGE_PICKER updates the slots.
        if (resultCode == RESULT_CANCELED) return;

        if (images != null && requestCode == REQUEST_CODE_IMAGE_PICKER && resultCode == RESULT_OK) {
            // Replace the whole selection or append the first picked image
            if (mImages != null && wholeSelection) {
                // wholeSelection replaces the list with everything returned; otherwise only the
                // first returned image is appended.
                mImages.clear();
                mImages.addAll(images);
            } else if (mImages != null) {
                mImages.add(images.get(0));
            }

            // An empty selection returns here and leaves the current slots as they are.
            if (mImages == null || mImages.size() < 1) return;


            // Slots are rebuilt from scratch: all views and photo records are removed, then each
            // image is placed in list order.
            if (mImages != null) removeAllAddedPhotoAndViews();


            for (int i = 0; i < mImages.size(); i++)
                performTasksOnReceivingImage(i, mImages.get(i));


            // Two images fill two slots and leave a count of 2, so a placeholder is added; three
            // images leave no room for one.
            if (llAddPhotoViewsContainer.getChildCount() < 3)
                checkIfNeedToAddPhotoView();

        }
    }

    /**
     * Picker dismissal and cancellation leave the slots and mImages unchanged.
     */
    @Override
    public void onDismissed(boolean isDismiss) {

    }

    @Override
    public void onCancelled() {

    }

    private Bitmap resizeImage(String uri) {
        // Determine maximum size
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // The target is the longer screen side, e.g. 2340 on a 1080 by 2340 display.
        int size = Math.max(metrics.widthPixels, metrics.heightPixels);

        // Get bitmap file
        String mPhotoPath = FileUtils.getPath(this, Uri.parse(uri));
        // The URI is resolved to a file path and decoded at full size; the orientation read from
        // the same path is passed on to scaleAndRotate.
        Bitmap bitmap = BitmapFactory.decodeFile(mPhotoPath);
        int orientation = ImageProcessor.getImageOrientation(mPhotoPath);

        // A file that cannot be decoded yields null and nothing is saved; otherwise the scaled
        // bitmap is saved to the same URI and returned.
        if (bitmap == null) {
            return null;
        }

        // Scale bitmap
        bitmap = ImageProcessor.scaleAndRotate(bitmap, size, orientation);

        // Save bitmap
        ImageProcessor.saveBitmap(Uri.parse(uri), bitmap);
        return bitmap;
    }


    private void removeAllAddedPhotoAndViews() {
        // Clears the records and every view, the placeholder included; a caller that keeps the
        // screen usable must add a placeholder afterwards, as onImagesPicked does.
        hmAddedPhotosUri.clear();
        llAddPhotoViewsContainer.removeAllViews();
    }
}
