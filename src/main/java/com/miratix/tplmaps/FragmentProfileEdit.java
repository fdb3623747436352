/*
 * Runs the signed-in user's profile edit screen: it loads the stored profile from the app database
 * into the form, lets the user change photo, name, date of birth, gender and phone, and saves the
 * result. onViewCreated restores the saved file name, then initViews binds views and listeners and
 * reads the sign-in method, then settingProfile fills the fields through settingViews and
 * userData. Facebook and Google sign-ins save phone and date of birth straight to the local
 * database, while other sign-ins go through saveProfileTasks, which rebuilds editedProfile and
 * starts EditProfileTask. mProfile, editedProfile, targetUri and the two image flags are shared by
 * the picker, change-detection and save paths. Dates are shown as dd-MMM-yyyy and stored as
 * yyyy-MM-dd, converted by the two parse helpers at the end.
 */
package com.miratix.tplmaps;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.esafirm.imagepicker.model.Image;
import com.example.himagepickerlibrary.hImagePicker.ClassIImagesPick;
import com.example.himagepickerlibrary.hImagePicker.HImagePicker;
import com.facebook.login.LoginManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.miratix.tplmaps.HttpUtils.AppServices;
import com.miratix.tplmaps.HttpUtils.ServiceListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import models.ConfigIPicker;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.ListAdapterSearchCities;
import lordario.asynctasks.EditProfileTask;
import lordario.constants.URLManager;
import lordario.dialogs.BottomSHeetshareLocation;
import lordario.dialogs.BottomSheetDialogFragmentCities;
import lordario.dialogs.BottomSheetDialogFragmentGender;
import lordario.dialogs.DeleteAccount_Dialog;
import lordario.dialogs.Logout_Dialog;
import lordario.libPackages.imageLoader.ImageProcessor;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.City;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DeviceInfo;
import lordario.utils.DialogUtils;
import lordario.utils.FileUtils;
import lordario.utils.GoogleAnalyticsUtils;
import lordario.utils.PermissionUtils;
import lordario.utils.StringUtils;

/**
 * Receives callbacks from view clicks, the date picker, the gender and city bottom sheets, the
 * image picker, focus changes and app bar offsets, so each dialog or sheet opened here reports
 * back to this one instance.
 */
public class FragmentProfileEdit extends BaseFragment
        implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener,
        ListAdapterSearchCities.ICitySelection,
        BottomSheetDialogFragmentGender.IGenderSelection,
        ClassIImagesPick.ImagePick,

        AppBarLayout.OnOffsetChangedListener,
        View.OnFocusChangeListener {
    public Button btn_logout;
    /**
     * Sign-in method read from preferences in initViews; "facebook" and "google" hide the photo
     * change controls, change the save path and change which views userData shows. initViews must
     * run before userData, which reads this value.
     */
    public String via;
    public ImageView iv_signin_method, iv_change;
    public LinearLayout ll_dob_container, ll_gender_conatainer;
    public CardView crd_signin_method;
    public TextView tv_change, tv_add_phone, tv_change_password, tv_save, tv_delete_account;
    public static final String TAG = FragmentProfileEdit.class.getSimpleName();
    /**
     * onActivityResult hands results carrying this request code to HImagePicker, and only when the
     * result is RESULT_OK.
     */
    private final int REQUEST_CODE_IMAGE_PICKER = 553;
    /**
     * Filled from URLManager inside updatePhoneRequestToServer just before each phone update
     * request is sent.
     */
    private static String SERVICE_UPDATE_PHONE_NUMBER = null;
    // Other UI
    private EditText etName, etPhone, et_email;
    private TextInputLayout til_profile_change_pass, tilName, tilPhone;
    private TextView etGender, tvErrorPhone, tvErrorName, etDOB;
    private ImageView rivUserImage;
    private Context context;
    /**
     * Profile loaded from the database by settingProfile. It is the baseline for isProfileChanged
     * and the fallback for blank fields. It stays null when no stored profile exists, so the photo
     * dialog and getEditedProfileObject depend on settingProfile having found one.
     */
    private Profile mProfile = null;
    /**
     * Rebuilt by isProfileChanged on every call, and then copied into mProfile by
     * saveProfileTasks.
     */
    private Profile editedProfile = null;
    // Gender
    private BottomSheetDialogFragmentGender mDialogFragmentGender;
    // City
    private BottomSheetDialogFragmentCities mDialogFragmentCities;
    private DatePickerDialog mDatePickerDialog = null;
    /**
     * Kept across recreation through onSaveInstanceState and onViewCreated. getNewFileName
     * replaces it with the user id or device id.
     */
    private String FILE_NAME = "tplmaps_profile_";
    /**
     * Location of the newly picked or cropped photo. When set, getEditedProfileObject uses it as
     * the image source instead of the stored one.
     */
    private Uri targetUri = null;

    /**
     * Set only by removeProfileImage. It limits the photo dialog to the pick item, makes
     * isProfileChanged report a change, and is passed to EditProfileTask.
     */
    private boolean isRemoveProfilePhotoSet = false;
    private MaterialDialog mAlertDialog = null;

    /**
     * Decides whether saveProfileTasks gives EditProfileTask an image Uri or null; set by
     * receivePicture and by a successful crop result.
     */
    private boolean isProfileImageChanged = false;

    /**
     * Makes the app bar content visible again (onAttach hides it) when the host is ActivityMain,
     * then creates a UserDropPinActivity whose drop-pin type is this class's simple name.
     */
    private void buttonDropPinTasks() {
        if (requireContext() instanceof ActivityMain)
            ((ActivityMain) requireContext()).getAppBarContent().setVisibility(View.VISIBLE);
        UserDropPinActivity userDropManager = new UserDropPinActivity();
        userDropManager.setDropPinType(FragmentProfileEdit.class.getSimpleName());
    }

    /**
     * Builds a JSON body with the share id, device id, user id, a "logout" flag and the access
     * token, sends it through AppServices.delete_data, and toasts the response's "success" string.
     * logout calls this before logoutUser, so the user id and token come from preferences before
     * logoutUser runs.
     */
    private void deleteLiveDataFromServer(String share_id) {
        JSONObject requestArray = new JSONObject();
        try {
            requestArray.put("share_id", share_id);
            requestArray.put("udid", DeviceInfo.getDeviceId(getActivity()));
            requestArray.put("user_id", AppPreferences.getInstance(getContext()).getUserId());
            requestArray.put("logout", "true");
            requestArray.put("access_token", AppPreferences.getInstance(getContext()).getUserAccessToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is tagged with the bottom sheet class name rather than this fragment's; the
        // error callback ignores failures.
        AppServices.delete_data(BottomSHeetshareLocation.class.getSimpleName(), requestArray, new ServiceListener<JSONObject, JSONObject>() {
            @Override
            public void success(JSONObject volleyJsonResponse) {
                try {
                    String imageResult = volleyJsonResponse.getString("success");
                    CommonUtilities.toastShort(getActivity(), volleyJsonResponse.getString("success"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void error(JSONObject volleyError) {

            }
        });

    }

    /*-------------------------------------------------------------------------------------------------------*/
    private void dialogImageSourceSelection() {
        // On Android 6.0 and later, missing storage permission triggers a request and an early
        // return. Nothing reopens the dialog after the grant, so the picker opens only on the next
        // tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both casts require the host to be ActivityMain; any other host throws
            // ClassCastException here.
            if (!PermissionUtils.isStoragePermissionGranted((ActivityMain) requireContext())) {
                PermissionUtils.requestStoragePermission((ActivityMain) requireContext());
                return;
            }
        }
        String via = AppPreferences.getInstance(requireContext()).getUserLoggedVia();
        // Facebook and Google sign-ins get no dialog at all, which matches the hidden change
        // controls set in initViews.
        if (via.equals("facebook") || via.equals("google")) {
        } else {
            // Closes any earlier dialog first so mAlertDialog only ever refers to the one on
            // screen.
            dismissAlertDialog();
            CharSequence[] itemListSingleCapture = {getString(R.string.pick_image)};
            CharSequence[] itemists = {getString(R.string.pick_image), getString(R.string.str_remove_profile_photo)};
            mAlertDialog = new MaterialDialog.Builder(requireContext())
                    .title(getString(R.string.str_set_profile_photo))
                    .items((TextUtils.isEmpty(mProfile.getImageSrc()) || isRemoveProfilePhotoSet) ? itemListSingleCapture : itemists)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            switch (which) {
                                case 0: {
                                    onPickClick();
                                    break;
                                }
                                case 1: {
                                    removeProfileImage();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Also called from onDestroyView so the dialog is not left showing after the view is gone;
     * clearing the field lets the next dialog start fresh.
     */
    private void dismissAlertDialog() {
        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing())
                mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /*-------------------------------------------------------------------------------------------------------*/
    private BottomSheetDialogFragmentGender getBottomSheetDialogFragmentGender() {
        return this.mDialogFragmentGender;
    }

    /**
     * Supplies the folder the image picker is pointed at in onPickClick.
     */
    private String getCustomDirectoryPath(Context context) {
        String dir = FileUtils.getTPLMapsDirectoryPath(context);

        return dir;
    }

    private TextView getEditTextGender() {
        return this.etGender;
    }

    /**
     * Merges the form with the stored profile. Each field's text is used when it is non-blank
     * after trimming, otherwise the stored value is kept; for example a name of "   " keeps
     * mProfile's name. Address coordinates are copied unchanged. Email comes from preferences, and
     * phone is taken as typed, even when empty.
     */
    private Profile getEditedProfileObject() {
        Profile editedProfile = new Profile();
        editedProfile.setUser_Id(AppPreferences.getInstance(context).getUserId());
        editedProfile.setName(mProfile.getEmail());
         // A picked or cropped photo wins over the stored image source; otherwise the stored
         // source is carried over unchanged.
         if (this.targetUri != null){
            editedProfile.setImageSrc(this.targetUri.toString());
        } else {
            editedProfile.setImageSrc(this.mProfile.getImageSrc());
        }

       if (etName.getText().toString().trim().length() > 0) {
            editedProfile.setName(etName.getText().toString());
        } else {
            editedProfile.setName(this.mProfile.getName());
        }

    // The displayed date is converted back to storage form, e.g. "05-Mar-1990" becomes
    // "1990-03-05". Text that fails to parse makes the helper return null, so the date of birth
    // becomes null.
    if (etDOB.getText().toString().trim().length() > 0) {
                editedProfile.setDob(parseDateToddMMyyyy_new(etDOB.getText().toString()));
            } else {
                editedProfile.setDob(this.mProfile.getDob());
            }

       if (etName.getText().toString().trim().length() > 0) {
            editedProfile.setName(etName.getText().toString());
        } else {
            editedProfile.setName(this.mProfile.getName());
        }
        editedProfile.setAddressX(this.mProfile.getAddressX());
        editedProfile.setAddressY(this.mProfile.getAddressY());

        if (etGender.getText().toString().trim().length() > 0) {
            editedProfile.setGender(etGender.getText().toString());
        } else {
            editedProfile.setGender(this.mProfile.getGender());
        }
        // Email is never taken from the form field; it always comes from the stored preference
        // value.
        editedProfile.setEmail(AppPreferences.getInstance(requireContext()).getUserEmail());
        editedProfile.setPhone(etPhone.getText().toString());

        return editedProfile;
    }

    /**
     * Matches either the localized string or the English word, ignoring case, and returns the
     * localized string; for example "FEMALE" gives R.string.female. Anything else returns an empty
     * string. The argument must not be null, since equalsIgnoreCase is called on it.
     */
    private String getGender(String gender) {
        if (gender.equalsIgnoreCase(getString(R.string.male)) || gender.equalsIgnoreCase("male")) {
            return getString(R.string.male);
        } else if (gender.equalsIgnoreCase(getString(R.string.female)) || gender.equalsIgnoreCase("female")) {
            return getString(R.string.female);
        } else {
            return "";
        }
    }

    /**
     * Sets FILE_NAME and returns the same user id or device id, calling AppUtils once for each.
     */
    private String getNewFileName() {
        FILE_NAME = AppUtils.getUserIdOrDeviceId(context);
        return AppUtils.getUserIdOrDeviceId(context);
    }

    /**
     * Hides the keyboard for the name field's window and for the phone field's window, and skips
     * both when the fragment has no activity or the views are not bound yet. onPause calls this.
     */
    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                if (this.etName != null)
                    inputMethodManager.hideSoftInputFromWindow(etName.getWindowToken(), 0);
                if (this.etPhone != null)
                    inputMethodManager.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
            }
        }
    }

    /**
     * Uses requireActivity, so it may only run while the fragment is attached. It is called before
     * opening sheets and pickers and before saving.
     */
    private void hideKeyboardFromActivity() {
        CommonUtilities.hideShowSoftKeyboardFromFocusedView(requireActivity(), true);
    }

    /**
     * Sets the context field first because the picker, date dialog and save paths read it instead
     * of calling requireContext. Must run before settingProfile, which fills the views found here
     * and reads via.
     */
    private void initViews(View view) {
        context = requireActivity();
        ll_dob_container = view.findViewById(R.id.ll_dob_container);
        ll_gender_conatainer = view.findViewById(R.id.ll_gender_container);
        this.rivUserImage = view.findViewById(R.id.riv_edit_profile_user_image);
        this.rivUserImage.setOnClickListener(this);
        this.etName = view.findViewById(R.id.et_edit_profile_name);
        this.etDOB = view.findViewById(R.id.et_edit_profile_dob);
        this.et_email = view.findViewById(R.id.et_email);
        this.etPhone = view.findViewById(R.id.et_phone);
        tvErrorPhone = view.findViewById(R.id.tv_error_phone);
        tvErrorName = view.findViewById(R.id.tv_error_name);
        til_profile_change_pass = view.findViewById(R.id.til_profile_change_pass);
        this.etGender = view.findViewById(R.id.tv_gender);
        tv_change = view.findViewById(R.id.tv_change);
        iv_change = view.findViewById(R.id.iv_change);
        iv_signin_method = view.findViewById(R.id.iv_signin_method);
        crd_signin_method = view.findViewById(R.id.crd_signin_method);
        tv_change_password = view.findViewById(R.id.tv_change_password);
        tv_add_phone = view.findViewById(R.id.tv_add_phone);
        tv_save = view.findViewById(R.id.tv_save);
        btn_logout = view.findViewById(R.id.btn_logout);
        tv_delete_account = view.findViewById(R.id.tv_delete_account);
        // Read once per view creation; the equals calls below and in userData assume preferences
        // return a non-null value.
        via = AppPreferences.getInstance(requireContext()).getUserLoggedVia();

        if (tv_change != null) {
            if (via.equals("facebook") || via.equals("google")) {
                tv_change.setVisibility(View.INVISIBLE);
                iv_change.setVisibility(View.INVISIBLE);
            } else {
                tv_change.setVisibility(View.VISIBLE);
                iv_change.setVisibility(View.VISIBLE);
            }
        }

        // This listener is replaced further down by the one that opens the photo source dialog.
        if (tv_change != null) {
            tv_change.setOnClickListener(this);
        }
        this.etGender.setOnClickListener(this);
        this.etDOB.setOnClickListener(this);
        this.etName.setOnFocusChangeListener(this);
        // Facebook and Google sign-ins validate the phone with empty allowed, then write phone and
        // date of birth directly to the local database and leave the screen. Other sign-ins go
        // through saveProfileTasks after the same phone check.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             if (via.equals("facebook") || via.equals("google")) {
                    if (isValidPhone(false)) {
                        Boolean result = MyApplication.getInstance().getDatabaseHandler().updateProfilePhoneNumber(etPhone.getText().toString());
                        // Stays false when the date field is blank, so then only the phone update
                        // decides between the success and error toasts.
                        Boolean result_dob = false;
                        if (etDOB.getText().toString().trim().length() > 0) {
                            result_dob = MyApplication.getInstance().getDatabaseHandler().updateProfileDOB(parseDateToddMMyyyy_new(etDOB.getText().toString()));
                        }
                        if (result || result_dob) {
                            CommonUtilities.showToastWithLayout(getActivity(), "Profile successfully updated!", R.drawable.profile_icon, false);
                            tv_add_phone.setText("Change");
                            finishProfile();
                            ActivityMain.mUserActivityNavigator.popUserActivity();
                        } else {
                            CommonUtilities.toastShort(requireContext(), "Sorry, Something went Wrong!");
                        }
                    }
             } else {
                   if (isValidPhone(false)) {
                   saveProfileTasks();
                   }
                }

            }
        });

        // Opens the delete-account dialog with the email currently shown, on a transparent window
        // background so only the dialog's own layout is visible.
        tv_delete_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new DeleteAccount_Dialog(getActivity(), et_email.getText().toString());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
        // Opens the logout dialog on a transparent background.
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Logout_Dialog(getActivity());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        //Change Profile Image
        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogImageSourceSelection();
            }
        });

        //Add Phone
        tv_add_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (isValidPhone(true)) {
                    if (ConnectionUtils.isInternetConnectionAvailable(context, true)) {
                        Boolean result = MyApplication.getInstance().getDatabaseHandler().updateProfilePhoneNumber(etPhone.getText().toString());
                        if (result) {
                            updatePhoneRequestToServer(etPhone.getText().toString());
                            CommonUtilities.showToastWithLayout(getActivity(), "Mobile Number Added Successfully!", R.drawable.profile_icon, false);
                            tv_add_phone.setText("Change");
                        } else {
                            CommonUtilities.toastShort(requireContext(), "Sorry, Something went Wrong!");
                        }
                    }
                }
            }
        });

        // Changing the password goes through the OTP verification activity, with the shown email
        // and the "CHANGE_PASSWORD" type as extras.
        tv_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sign_upIntent = new Intent(requireContext(), ActivityVerificationOTP.class);
                sign_upIntent.putExtra("email", et_email.getText().toString());
                sign_upIntent.putExtra("verificationType", "CHANGE_PASSWORD");
                startActivity(sign_upIntent);
            }
        });
        // Any edit to the phone clears the error text and red background that isValidPhone sets.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvErrorPhone.setVisibility(View.GONE);
                etPhone.setBackground(requireContext().getResources().getDrawable(R.drawable.background_edittext));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Any edit to the name clears the empty-name error that saveProfileTasks shows.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvErrorName.setVisibility(View.GONE);
                etName.setBackground(requireContext().getResources().getDrawable(R.drawable.background_edittext));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Rebuilds editedProfile as a side effect, which saveProfileTasks relies on even though it
     * ignores the result. It returns true at the first difference it finds, with a pending photo
     * removal counting as a change. Strings are trimmed before comparing, so whitespace-only edits
     * count as unchanged.
     */
    private boolean isProfileChanged() {
        this.editedProfile = getEditedProfileObject();
        if (this.isRemoveProfilePhotoSet) {
            return true;
        }
        if (!this.mProfile.getImageSrc().trim().equals(this.editedProfile.getImageSrc().trim())) {
            return true;
        }
        if (!this.mProfile.getName().trim().equals(this.editedProfile.getName().trim())) {
            return true;
        }
        if (!this.mProfile.getEmail().trim().equals(this.editedProfile.getEmail().trim())) {
            return true;
        }
        if (!this.mProfile.getPhone().trim().equals(this.editedProfile.getPhone().trim())) {
            return true;
        }
        if (!this.mProfile.getAddress().trim().equals(this.editedProfile.getAddress().trim())) {
            return true;
        }
        if (!this.mProfile.getAddressX().trim().equals(this.editedProfile.getAddressX().trim())) {
            return true;
        }
        if (!this.mProfile.getAddressY().trim().equals(this.editedProfile.getAddressY().trim())) {
            return true;
        }

        // With Urdu enabled, the edited gender is first mapped to English: the fixed Unicode
        // string maps to "Female" and any other text, blank included, maps to "Male". That mapped
        // word is then compared with the stored gender.
        if (AppPreferences.getInstance(context).isUrduEnabled()) {
            String urduGender = "Male";
            if (this.editedProfile.getGender().trim().equals("\u0639\u0648\u0631\u062a")) {
                urduGender = "Female";
            }

            if (!this.mProfile.getGender().trim().equals(urduGender)) {
                return true;
            }
        } else {
            if (!this.mProfile.getGender().trim().equals(this.editedProfile.getGender().trim())) {
                return true;
            }
        }

        if (!this.mProfile.getProfession().trim().equals(this.editedProfile.getProfession().trim())) {
            return true;
        }

        if (!this.mProfile.getPhone().trim().equals(this.editedProfile.getPhone().trim())) {
            return true;
        }

        // City ids are compared as ints, so no trimming or null handling applies.
        if (this.mProfile.getCityID() != this.editedProfile.getCityID()) {
            return true;
        }
        return false;
    }

    /**
     * The flag only decides whether an empty field fails. True makes it an error; false lets it
     * pass, so saving works without a phone. A non-empty value is checked in order for a trimmed
     * length of at least 11, then the digit rules below, and the first failure shows "Invalid
     * Phone Number". For example "12345678901" fails the first-digit rule and "05001234567" fails
     * the second-digit rule.
     */
    private boolean isValidPhone(boolean checkEmail) {
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            if (checkEmail) {
                tvErrorPhone.setVisibility(View.VISIBLE);
                tvErrorPhone.setText("Phone field is empty");
                etPhone.setBackground(requireContext().getResources().getDrawable(R.drawable.background_edittext_error));
                return false;
            } else {
                return true;
            }
        } else {
            tvErrorPhone.setVisibility(View.GONE);
            etPhone.setBackground(requireContext().getResources().getDrawable(R.drawable.background_edittext));

        }

        // Length is counted after trimming, but the digit checks below read the untrimmed text, so
        // a leading space makes the first three characters non-digits and fails the next check.
        if (etPhone.getText().toString().trim().length() < 11) {
            tvErrorPhone.setVisibility(View.VISIBLE);
            tvErrorPhone.setText("Invalid Phone Number");
            etPhone.setBackground(requireContext().getDrawable(R.drawable.background_edittext_error));
            return false;
        } else {
            tvErrorPhone.setVisibility(View.GONE);
            etPhone.setBackground(requireContext().getDrawable(R.drawable.background_edittext));
        }
        // Digit checks on the raw text: index 2 must be 0–4, index 0 must be 0 and index 1 must be
        // 0–3. For example, "03001234567" passes all three. A non-digit at any of these positions
        // is reported as an invalid number before any of them is parsed.
        if (!TextUtils.isDigitsOnly(etPhone.getText().toString().substring(0, 3))
                || (Integer.parseInt(etPhone.getText().toString().substring(2, 3)) > 4)) {
            tvErrorPhone.setVisibility(View.VISIBLE);
            tvErrorPhone.setText("Invalid Phone Number");
            etPhone.setBackground(requireContext().getDrawable(R.drawable.background_edittext_error));
            return false;
        } else {
            tvErrorPhone.setVisibility(View.GONE);
            etPhone.setBackground(requireContext().getDrawable(R.drawable.background_edittext));
        }
        if ((Integer.parseInt(etPhone.getText().toString().substring(0, 1)) > 0)) {
            tvErrorPhone.setVisibility(View.VISIBLE);
            tvErrorPhone.setText("Invalid Phone Number");
            etPhone.setBackground(requireContext().getDrawable(R.drawable.background_edittext_error));
            return false;
        } else {
            tvErrorPhone.setVisibility(View.GONE);
            etPhone.setBackground(requireContext().getDrawable(R.drawable.background_edittext));
        }
        if ((Integer.parseInt(etPhone.getText().toString().substring(1, 2)) > 3)) {
            tvErrorPhone.setVisibility(View.VISIBLE);
            tvErrorPhone.setText("Invalid Phone Number");
            etPhone.setBackground(requireContext().getDrawable(R.drawable.background_edittext_error));
            return false;
        } else {
            tvErrorPhone.setVisibility(View.GONE);
            etPhone.setBackground(requireContext().getDrawable(R.drawable.background_edittext));
        }

        return true;
    }

    /*-------------------------------------------------------------------------------------------------------*/
    private void prepareAndShowDatePickerDialog() {
        // The dialog opens on today's date with today as the latest allowed date, so a future
        // birth date cannot be chosen. The choice comes back through onDateSet.
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mDatePickerDialog = new DatePickerDialog(context, this, mYear, mMonth, mDay);
        mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        mDatePickerDialog.show();
    }

    /**
     * Treats the returned path as a Uri, decodes the file, and passes the larger screen dimension
     * as the size limit to ImageProcessor.scaleAndRotate along with the orientation ImageProcessor
     * reads; a 1080x2340 screen gives 2340. The result is written back to the same Uri, shown in
     * the image view, and marks the image as changed. The progress dialog is dismissed on both
     * branches.
     */
    private void receivePicture(int requestCode, String returnedImageUri) {
        final MaterialDialog pDialog = DialogUtils.createProgressDialog(requireContext(), null,
                getString(R.string.dialog_please_wait), false, true);
        this.targetUri = Uri.parse(returnedImageUri);

        CommonUtilities.log_i(TAG, "receivePicture(): Image path: " + targetUri);
        if (this.targetUri != null) {

            DisplayMetrics dMetrics = context.getResources().getDisplayMetrics();
            int max = Math.max(dMetrics.widthPixels, dMetrics.heightPixels);
            Bitmap baseBitmap = BitmapFactory.decodeFile(targetUri.getPath());
            int orientation = ImageProcessor.getImageOrientation(targetUri.getPath());
            baseBitmap = ImageProcessor.scaleAndRotate(baseBitmap, max, orientation);
            ImageProcessor.saveBitmap(targetUri, baseBitmap);
            rivUserImage.setImageBitmap(baseBitmap);
            isProfileImageChanged = true;
            pDialog.dismiss();

        } else {
            pDialog.dismiss();
            CommonUtilities.toastShort(context, "Unable to retrieve image, please retake...");
        }
    }

    /**
     * Only sets the flag and shows the placeholder; the photo is removed on the server side only
     * once saveProfileTasks passes the flag to EditProfileTask.
     */
    private void removeProfileImage() {
        this.isRemoveProfilePhotoSet = true;
        rivUserImage.setImageResource(R.drawable.ic_sidemenu_profilephoto);
    }

    /**
     * mProfile is replaced by the rebuilt editedProfile before the name and connection checks, so
     * it holds the edited values even when no task starts. An empty name shows the error instead
     * of saving; whitespace alone counts as non-empty here. An image Uri is passed only when a new
     * photo was picked or cropped.
     */
    private void saveProfileTasks() {
        hideKeyboardFromActivity();
        isProfileChanged();
        mProfile = editedProfile;
        if (!etName.getText().toString().isEmpty()) {
            if (ConnectionUtils.isInternetConnectionAvailable(context, true)) {
                if (isProfileImageChanged) {
                    if (!StringUtils.isValidWebURL(editedProfile.getImageSrc())) {
                        new EditProfileTask(context, this, Uri.parse(editedProfile.getImageSrc()), isRemoveProfilePhotoSet, editedProfile).execute("");
                    } else {
                        new EditProfileTask(context, this, Uri.parse(editedProfile.getImageSrc()), isRemoveProfilePhotoSet, editedProfile).execute("");
                    }
                } else {
                    new EditProfileTask(context, this, null, isRemoveProfilePhotoSet, editedProfile).execute("");
                }
            }
        } else {
            tvErrorName.setVisibility(View.VISIBLE);
            etName.setBackground(requireContext().getResources().getDrawable(R.drawable.background_edittext_error));
        }
    }

    /**
     * Loads nothing when the database has no profile for the current user id, leaving mProfile
     * null and the fields empty. When a profile exists, settingViews runs first, then userData
     * sets several of the same fields again from fresh reads.
     */
    private void settingProfile() {
        String user_id = AppPreferences.getInstance(requireContext()).getUserId();
        if (MyApplication.getInstance().getDatabaseHandler().isProfile(user_id)) {
            mProfile = MyApplication.getInstance().getDatabaseHandler().getProfile(user_id, null);
            settingViews(mProfile);
            userData();
        }
    }

    /**
     * A web URL image is loaded through Picasso. Any other non-empty source is treated as a local
     * Uri and decoded scaled. If decoding yields no bitmap, the placeholder is shown with a toast.
     * A stored "1990-03-05" is shown as "05-Mar-1990" in an English locale, and gender is
     * normalized through getGender. The city id is only logged.
     */
    private void settingViews(Profile profile) {
        if (!TextUtils.isEmpty(profile.getImageSrc())) {
            if (StringUtils.isValidWebURL(profile.getImageSrc())) {
                PicassoUtils.displayProfileImage(context, profile.getImageSrc(), rivUserImage);
            } else {
                Bitmap bitmap = ImageProcessor.getScaledBitmapFromUri(context, Uri.parse(profile.getImageSrc()));
                if (bitmap != null) {
                    rivUserImage.setImageBitmap(bitmap);
                } else {
                    rivUserImage.setImageResource(R.drawable.ic_sidemenu_profilephoto);
                    CommonUtilities.toastLong(context, "Unable to get the profile image");
                }
            }
        } else {
            rivUserImage.setImageResource(R.drawable.ic_sidemenu_profilephoto);
        }
        this.etName.setText(profile.getName());
        if (profile.getDob() == null) {
            this.etDOB.setText("");
        } else {
            String dob = parseDateToddMMyyyy(profile.getDob());
            this.etDOB.setText(dob);
        }
        this.etGender.setText(getGender(profile.getGender()));
        CommonUtilities.log_i(this.getClass().getSimpleName(), "Index ID:" + AppUtils.getCityArrayIndexForID(profile.getCityID()));
        int indexCityID = profile.getCityID();
    }

    /**
     * Each call creates a new sheet; the chosen city arrives in onCitySelected.
     */
    private void showBottomSheetCity() {
        mDialogFragmentCities = new BottomSheetDialogFragmentCities();
        mDialogFragmentCities.setCitySelectListener(this);
        mDialogFragmentCities.show(requireActivity().getSupportFragmentManager(),
                mDialogFragmentCities.getTag());
    }

    /**
     * Keeps the sheet in mDialogFragmentGender because onGenderSelected dismisses it through that
     * field.
     */
    private void showBottomSheetGender() {
        mDialogFragmentGender = new BottomSheetDialogFragmentGender();
        mDialogFragmentGender.setGenderSelectListener(this);
        mDialogFragmentGender.show(requireActivity().getSupportFragmentManager(), mDialogFragmentGender.getTag());
    }

    //To add phone request
    private void updatePhoneRequestToServer(final String phone) {
        if (ConnectionUtils.isInternetConnectionAvailable(context, true)) {
            try {
                SERVICE_UPDATE_PHONE_NUMBER = URLManager.getInstance(context).getUpdateEditDetails();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String userid = AppPreferences.getInstance(context).getUserId();
            Map<String, String> postParams = new HashMap<>();
            postParams.put("userid", userid);
            postParams.put("access_token", AppPreferences.getInstance(context).getUserAccessToken());
            postParams.put("phone", phone);
            NetworkCallsHandler.getInstance(context).getServiceUrlUpdatePhone(Request.Method.POST, SERVICE_UPDATE_PHONE_NUMBER, postParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(String json) {
                    try {
                        if (json.contains("{")) {
                            JSONObject jsonObject = new JSONObject(json);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                JSONObject jsonObject_mobile = jsonObject.getJSONObject("data");
                                String user_id = jsonObject_mobile.getString("user_id");
                                String phone = jsonObject_mobile.getString("phone");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            CommonUtilities.toastShort(requireContext(), "Sorry, Something went Wrong!");
        }
    }

    /**
     * Each field comes from a separate database lookup of the same profile. Any exception, such as
     * a missing profile, is swallowed and leaves the views as settingViews left them. Gender is
     * set here as stored, without getGender's normalization. An empty phone shows "+Add" and a
     * stored one shows "Change".
     */
    private void userData() {
        try {
            String user_id = AppPreferences.getInstance(requireContext()).getUserId();
            String name = MyApplication.getInstance().getDatabaseHandler().getProfile(user_id, null).getName();
            String dob = MyApplication.getInstance().getDatabaseHandler().getProfile(user_id, null).getDob();
            String gender = MyApplication.getInstance().getDatabaseHandler().getProfile(user_id, null).getGender();
            String image_url = MyApplication.getInstance().getDatabaseHandler().getProfile(user_id, null).getImageSrc();
            String email = MyApplication.getInstance().getDatabaseHandler().getProfile(user_id, null).getEmail();
            String phone = MyApplication.getInstance().getDatabaseHandler().getProfile(user_id, null).getPhone();
            etName.setText(name);
            if (dob == null) {
                this.etDOB.setText("");
            } else {
                String dob_ = parseDateToddMMyyyy(dob);
                this.etDOB.setText(dob_);
            }
            etGender.setText(gender);
            et_email.setText(email);
            if (phone == null || phone.isEmpty()) {
                tv_add_phone.setText("+Add");
            } else {
                etPhone.setText(phone);
                tv_add_phone.setText("Change");
            }
            PicassoUtils.displayLeaderBoardProfileImage(getActivity(), image_url, rivUserImage);
            // Social sign-ins hide the gender row and show the provider's icon; other sign-ins
            // hide the sign-in card, show change password and tint the name and password
            // backgrounds white.
            if (via.equals("facebook") || via.equals("google")) {
                ll_gender_conatainer.setVisibility(View.GONE);
            }
            if (via.equals("facebook")) {
                iv_signin_method.setImageResource(R.drawable.fb_blue);
            } else if (via.equals("google")) {
                iv_signin_method.setImageResource(R.drawable.ic_google_);
            } else {
                etName.setEnabled(true);
                crd_signin_method.setVisibility(View.GONE);
                tv_change_password.setVisibility(View.VISIBLE);
                ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.white));
                etName.setBackgroundTintList(colorStateList);
                til_profile_change_pass.setBackgroundTintList(colorStateList);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Leaves the screen by popping the current user activity from ActivityMain's navigator.
     */
    public void finishProfile() {
        ActivityMain.getUserActivityNavigator().popUserActivity();
    }

    /**
     * Order matters: the live-share delete request is built from stored ids before logoutUser
     * runs, then the Facebook session is closed. The map's favourites are cleared if the map
     * fragment exists, the accounts and settings back stack entries are popped inclusively, and
     * the navigator is reset to a new FragmentMap root. getActivity must be non-null here.
     */
    public void logout() {
        deleteLiveDataFromServer(AppPreferences.getInstance(getContext()).getTempShareId());
        AppPreferences.getInstance(getActivity()).logoutUser();
        LoginManager.getInstance().logOut();

        FragmentMap fragmentMap = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
        if (fragmentMap != null)
            fragmentMap.clearUserFavouriteOnLogOut();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack(FragmentAccounts.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.popBackStack(FragmentSettings.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ActivityMain.showBottomBar();

        ActivityMain.mUserActivityNavigator.clearAll();
        ActivityMain.addRootUserFragmentActivity(new FragmentMap(), FragmentMap.class.getSimpleName());
    }

    /**
     * The crop check is separate from the picker chain, so both may be tested for one result. A
     * successful crop keeps the earlier targetUri when it returns no Uri, and still shows that Uri
     * and marks the image changed. Picker results go to HImagePicker, which was given this
     * fragment as listener in onPickClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                if (result.getUri() != null)
                    targetUri = result.getUri();

                rivUserImage.setImageURI(targetUri);
                isProfileImageChanged = true;
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                CommonUtilities.log_e(TAG, "Cropping failed: " + result.getError().toString());
            }
        }
        if (requestCode == REQUEST_CODE_IMAGE_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                HImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);

            }
        } else if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = (Place) data.getSerializableExtra("place");
            }
        }
    }

    /**
     * Hides the main app bar content and closes the drawer while this screen is attached;
     * buttonDropPinTasks is the code here that shows the app bar again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityMain) {
            ActivityMain activityMain = ((ActivityMain) context);
            if (activityMain.getAppBarContent() != null)
                activityMain.getAppBarContent().setVisibility(View.GONE);
            if (activityMain.getDrawerLayout() != null)
                activityMain.getDrawerLayout().closeDrawers();
        }
    }

    @Override
    public void onCancelled() {
    }

    /**
     * The chosen city is not stored; only the keyboard is hidden.
     */
    @Override
    public void onCitySelected(City city) {
        hideKeyboardFromActivity();
    }

    /**
     * Only the gender and date views reach a case here. The profile image also registers this
     * listener but falls to default, and the change label's listener is replaced in initViews.
     */
    @Override
    public void onClick(View v) {
        this.hideKeyboardFromActivity();
        switch (v.getId()) {
            case R.id.tv_gender: {
                showBottomSheetGender();
                break;
            }
            case R.id.et_edit_profile_dob: {
                prepareAndShowDatePickerDialog();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * A showing date picker is closed and rebuilt after a configuration change, which reopens it
     * on today's date, discarding any day being picked.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.mDatePickerDialog != null)
            if (this.mDatePickerDialog.isShowing()) {
                this.mDatePickerDialog.dismiss();
                this.prepareAndShowDatePickerDialog();
            }
    }

    /**
     * Switches the window to resize for the keyboard and adds the menu whose save item
     * onOptionsItemSelected handles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inflater.inflate(R.menu.menu_profile_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sets resize mode before inflating so the form moves above the keyboard; onDestroyView sets
     * ADJUST_NOTHING when the view goes away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.fragment_user_profile_edit, container, false);
    }

    /**
     * The picker's month is zero-based, so one is added, and month and day are zero-padded into
     * yyyy-MM-dd before conversion. For example year 1990, month 2, day 5 gives "1990-03-05" and
     * then "05-Mar-1990".
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        int offset = 1;
        month += offset;
        String sMonth = (month < 10 ? "0" + String.valueOf(month) : String.valueOf(month));
        String sDay = ( dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth));
        String DOB = year + "-" + sMonth + "-" + sDay;
        String dob_parse = parseDateToddMMyyyy(DOB);
        this.etDOB.setText(dob_parse);
    }

    /**
     * Closes the photo dialog and any visible bottom sheets and drops their references, sets the
     * soft input mode to ADJUST_NOTHING and lets HImagePicker release its state. After this,
     * onGenderSelected has no sheet reference to dismiss.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissAlertDialog();

        if (this.mDialogFragmentGender != null) {
            if (this.mDialogFragmentGender.isVisible())
                this.mDialogFragmentGender.dismiss();
            this.mDialogFragmentGender = null;
        }
        if (this.mDialogFragmentCities != null) {
            if (this.mDialogFragmentCities.isVisible())
                this.mDialogFragmentCities.dismiss();
            this.mDialogFragmentCities = null;
        }
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        HImagePicker.getInstance().onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDismissed(boolean flag) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        view.getId();
    }

    /**
     * Only "Male" and "Female" codes, ignoring case, update the field; other codes leave it as is.
     * The sheet is always dismissed through the stored reference, so this callback needs a sheet
     * shown by showBottomSheetGender and not yet cleared.
     */
    @Override
    public void onGenderSelected(String genderCode, String gender) {
        if (genderCode.equalsIgnoreCase("Male")) {
            // male
            getEditTextGender().setText(gender);
        } else if (genderCode.equalsIgnoreCase("Female")) {
            // female
            getEditTextGender().setText(gender);
        }
        getBottomSheetDialogFragmentGender().dismiss();
    }

    @Override
    public void onImagesPicked(int requestCode, int resultCode, ArrayList<Image> data, boolean wholeSelection) {
        // Only the first picked image is used, and an empty list would throw here.
        receivePicture(requestCode, data.get(0).getPath());

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int scrollRange = appBarLayout.getTotalScrollRange();
        int currentVerticalOffset = Math.abs(verticalOffset);
    }

    /**
     * Unlike the save label, this menu path goes straight to saveProfileTasks, without the phone
     * check or the Facebook and Google branch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mi_ed_profile_save) {
            saveProfileTasks();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the keyboard whenever the screen pauses, using the name and phone windows.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    /**
     * Opens the image picker right to left when Urdu is enabled. It is set for a single image,
     * crop mode, folder mode and no camera, uses the TPL Maps directory, and has this fragment as
     * listener. A picked image comes back through onImagesPicked into receivePicture.
     */
    public void onPickClick() {


        HImagePicker.getInstance()
                .config(new ConfigIPicker(this)
                        .setLayoutDirection(AppPreferences.getInstance(context).isUrduEnabled() ? "rtl" : "ltr")
                        .setListener(this)
                        .setShowCamera(false)
                        .setSingleTrue()
                        .setCropModeTrue()
                        .setFolderModeTrue()
                        .setDirPath(getCustomDirectoryPath(context))).load();

    }

    /**
     * Passes permission results on to HImagePicker after the default handling.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HImagePicker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reports a screen view named by TAG each time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsUtils.getInstance().sendScreenViewedName(TAG);
    }

    /**
     * Stores FILE_NAME under "fileName"; onViewCreated reads it back before the views are set up.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", FILE_NAME);
    }

    /**
     * Order matters: FILE_NAME is restored, then views and listeners are bound, then the stored
     * profile fills them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            FILE_NAME = savedInstanceState.getString("fileName");
        }
        this.initViews(view);
        this.settingProfile();
    }

    /**
     * Converts storage form to display form, e.g. "1990-03-05" to "05-Mar-1990", and returns null
     * on a parse failure. The default lenient parsing rolls over bad values, so "1990-13-05"
     * becomes "05-Jan-1991". The month abbreviation follows the device's default locale.
     */
    public String parseDateToddMMyyyy(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String outputDateStr = null;
        try {
            outputDateStr = outputFormat.format(inputFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateStr;
    }

    /**
     * The reverse of the helper above, e.g. "05-Mar-1990" to "1990-03-05", returning null on
     * failure. Both helpers use the default locale, so a date shown by one parses back with the
     * other on the same device.
     */
    public String parseDateToddMMyyyy_new(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

        String outputDateStr = null;
        try {
            outputDateStr = outputFormat.format(inputFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateStr;
    }
}
