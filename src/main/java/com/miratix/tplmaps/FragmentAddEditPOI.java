/*
 * Runs the form for adding a point of interest or editing an existing one, then hands the result
 * to AddEditPoiTask. onViewCreated first binds the views in initViews, then reads the arguments:
 * the edit actions fill the form from the given Place, and the add action only takes its location.
 * Category picks, time picks, tag edits and image picks arrive through the implemented listener
 * methods and update shared fields: mPlace, mLocationPOI, the selected category and subcategory,
 * the four mTimings strings, mTagsList, mImages and hmAddedPhotosUri. The submit button calls
 * submitDataTask. For an add it builds a complete Place; for an edit it builds one holding only
 * the fields that differ from mPlace. Photo slots are child views of llAddPhotoViewsContainer, and
 * each is found by a "photo_N|add" or "photo_N|delete" tag.
 */
package com.miratix.tplmaps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.esafirm.imagepicker.model.Image;
import com.example.himagepickerlibrary.hImagePicker.ClassIImagesPick;
import com.example.himagepickerlibrary.hImagePicker.HImagePicker;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import models.ConfigIPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.ListAdapterSearchPOISubcategories;
import lordario.asynctasks.AddEditPoiTask;
import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.dialogs.BottomSheetBusinessTime;
import lordario.dialogs.BottomSheetDialogFragmentSubcategories;
import lordario.dialogs.Signin_dialog;
import lordario.interfaces.IMapDropPin;
import lordario.interfaces.ItemEditTimeListener;
import lordario.libPackages.imageLoader.ImageUtils;
import lordario.libPackages.volley.RequestManager;
import lordario.managers.CategorySyncManager;
import lordario.managers.MapDropPinManager;
import lordario.managers.ToolbarManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.CategoryModel;
import lordario.structures.app.POICategory;
import lordario.structures.app.POISubcategory;
import lordario.structures.app.Place;
import lordario.structures.app.ToolbarProperties;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DialogUtils;
import lordario.utils.FileUtils;
import lordario.utils.GoogleAnalyticsUtils;
import lordario.utils.LocationUtils;
import lordario.utils.StringUtils;

/**
 * One instance handles every listener role itself: clicks, focus changes, category picks from the
 * bottom sheet, time-range results, tag taps, image picks, switch toggles and weekly business
 * times. Any dialog or view that receives `this` therefore calls back into the same shared fields.
 */
public class FragmentAddEditPOI extends BaseFragment implements View.OnClickListener,
        View.OnFocusChangeListener, ListAdapterSearchPOISubcategories.ICategorySelection,
        TimePickerDialog.OnTimeSetListener, TagView.OnTagClickListener, ClassIImagesPick.ImagePick,
        CompoundButton.OnCheckedChangeListener, ItemEditTimeListener {
    public static final String TAG = FragmentAddEditPOI.class.getSimpleName();
    private static final String TAG_PHOTO_VISIT = "add_photo_visit";
    /**
     * Compared against the incoming request code in onActivityResult, so only image-picker results
     * reach HImagePicker, and again in onImagesPicked before images are accepted.
     */
    private static final int REQUEST_CODE_IMAGE_PICKER = 553;
    /**
     * Passed to the time picker so it shows a 12-hour clock; onTimeSet also reads it to decide
     * whether hours above 12 are folded down before being formatted.
     */
    private static final boolean IS_24_HRS_FORMAT = false;
    /**
     * Index i names photo slot i. The "|add" form marks a slot that is empty and is the key under
     * which hmAddedPhotosUri stores the slot's image. Slot views and their action icons carry
     * these strings as view tags.
     */
    public static final String[] arrAddPhotoParentViewTags = new String[]{"photo_1|add",
            "photo_2|add", "photo_3|add"};
    /**
     * Once a slot holds an image, its view and action icon switch to these tags. The action icon's
     * click handler tells add from delete by whether the tag contains the add string resource.
     */
    private static final String[] arrRemovePhotoParentViewTags = new String[]{"photo_1|delete",
            "photo_2|delete", "photo_3|delete"};
    private EditText etName, etAddress, etPhone, etEmail, etFax, etWebsite, etCategories, etSubcategories, etDescription;
    private TextInputLayout tilName, tilAddress, tilEmail, tilWebsite, tilSubCategory;
    private TextView tvTimingsNormal, tvTimingsWeekend, tvLocationError, tvEmptyTagsError, btn_add_poi_submit;
    private LinearLayout llAddPhotoViewsContainer;
    private LinearLayout ll_business;
    private TagView tagGroup;
    private ImageView iv_back;
    private ImageView ivDropPin;
    private ProgressBar pbPlaceName;
    public LinearLayout LL_working_hour;
    public RelativeLayout RR_workingHour;
    private LinearLayout LL_header;
    private LinearLayout svMain;
    private RelativeLayout rlDropPinLayout;
    private TextView tvDropPin;
    private AppCompatImageButton ivAddFax, ivAddPhone, ivAddTag;
    /**
     * Created anew on each tap of the timing field and shown as a bottom sheet; its inline
     * listener writes the chosen day texts into the tv_ day views.
     */
    public BottomSheetBusinessTime bottomSheetBusinessTime;
    private SwitchCompat switch_mybusiness, timingSwitch;
    /**
     * Holds the first invalid input found by the last Place build, checked in form order.
     * submitDataTask requests focus on it when the add path fails.
     */
    private View errorView = null;
    /**
     * Place received in the arguments or back from a map pick. Edit builds use it as the baseline
     * for comparison, and its identity fields are copied into every outgoing Place.
     */
    private Place mPlace;
    private POISubcategory mSelectedSubcategory;
    private POICategory mSelectedCategory;
    private Context mContext;
    /**
     * One of "action_poi_add", "action_poi_edit" or "action_poi_edit_contributed". It picks the
     * build method in submitDataTask and the id rule in getInputPlaceObject.
     */
    private String mAction;
    private Dialog mAlertDialog = null;
    private BottomSheetDialogFragmentSubcategories mDialogFragmentSubcategories;
    /**
     * Keyed by the "|add" slot tag, for example "photo_2|add" for slot 1. The map goes to
     * AddEditPoiTask as the photos to upload. A non-empty map counts as a change in
     * isPlaceUnchanged, shouldDiscard and the edit submit check.
     */
    private final HashMap<String, Image> hmAddedPhotosUri = new HashMap<>();
    private final Uri addedPhotosUriVisit = null;
    /**
     * Pinned coordinates. A null value means no location is chosen, which fails both Place
     * builders and shows tvLocationError.
     */
    private Location mLocationPOI;
    /**
     * Map screenshot file path from the arguments. selectPOILocation shows it as the pin image,
     * and onDestroyView deletes the file.
     */
    private String mPathMapScreenshot;
    /**
     * Sent as the "radius" parameter of the duplication check request.
     */
    private static final int radius = 150;
    /**
     * Slot whose photo or action icon was tapped last. performTasksOnReceivingImage overwrites it
     * for every image it places.
     */
    private String tagSelectedAddPhotoView = arrAddPhotoParentViewTags[0];
    public MaterialDialog mProgressDialog;
    /**
     * isPlaceUnchanged treats timings as untouched only while they contain "09:00" and "06:00",
     * so these defaults must keep that text.
     */
    private String mTimingsNormalOpen = "09:00 am", mTimingsNormalClose = "06:00 pm",
            mTimingsWeekendOpen = "09:00 am", mTimingsWeekendClose = "06:00 pm", defaultTime = "09:00 am To 06:00 pm";
    /**
     * Seed values for the time picker, in 24-hour form, so 18 stands for 6 pm.
     * setSelectedHoursAndMinutes sets them just before the picker opens, and onTimeSet stores the
     * picked values back.
     */
    private int hourStart = 9, minStart = 0, hourEnd = 18, minEnd = 0;
    private TimePickerDialog tpd;
    /**
     * Source of truth for tags; tagGroup only displays them. getTags and the add-tag button keep
     * it at no more than 8 entries, and onTagClick removes entries by object.
     */
    private final ArrayList<Tag> mTagsList = new ArrayList<>();
    /**
     * isEdit is only ever set to true, by getPlaceObjectForEdit, and submitDataTask reads it to
     * decide whether an edit is worth sending. isWeekendWorkingTime picks which timing pair
     * onTimeSet writes. isLocatioChanged is set by selectPOILocation and makes shouldDiscard
     * report unsaved work.
     */
    private boolean isEdit = false, isWeekendWorkingTime = false, isLocatioChanged = false;
    /**
     * Volley tag under which earlier duplication-check requests are cancelled before a new one is
     * sent.
     */
    private static final String SERVICE_REQ_POI_DUPLICATION_CHECK = "request_server_poi_duplication_check";
    private String SERVICE_URL_POI_DUPLICATION_CHECK = null;
    private IMapDropPin iMapDropPin;
    public LinearLayout alldays;
    private TextView tv_monday, tv_tuesday, tv_wednesday, tv_thursday,
            tv_friday, tv_saturday, tv_sunday;
    private EditText et_add_poi_timing;
    /**
     * Images currently selected in the picker, in slot order: onImagesPicked places mImages.get(i)
     * into slot i. The list is handed back to the picker as the preselection and trimmed by
     * onRemoveIconClick.
     */
    public ArrayList<Image> mImages = new ArrayList<>();

    /**
     * Creates or rebuilds the slot view for tag. If a view already carries tag, the method removes
     * it and calls itself; the inner call then finds nothing and inflates a fresh view, so only
     * that inner call builds and adds anything. A new view is tagged from position, not from tag.
     * Example: tag "photo_2|add", position 1, with an image: the view is inflated with
     * "photo_2|add" and switched to "photo_2|delete". No child carries "photo_2|add", so it is
     * added.
     */
    private void addPhotoViewForTag(final String tag, Image image, final int position) {
        CommonUtilities.log_i(TAG, "addPhotoViewForTag() called");

        // A null or invalid tag adds no view at all.
        if (!StringUtils.isValidString(tag)) {
            return;
        }
        boolean viewExists = false;
        View layoutImageHoder = getAddPhotoViewForTag(tag);
        if (layoutImageHoder != null) {
            CommonUtilities.log_i(TAG, "View already exists for tag");
            viewExists = true;
            layoutImageHoder = getAddPhotoViewForTag(tag);
            llAddPhotoViewsContainer.removeView(layoutImageHoder);
            addPhotoViewForTag(tag, image, position);
            // the recursive call has already built and added the replacement view
            layoutImageHoder = null;
        } else {
            CommonUtilities.log_i(TAG, "New View to be inflated");
            // Inflated without a parent; the size and margins are supplied when the view is added
            // to the container further down.
            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutImageHoder = inflater.inflate(R.layout.layout_add_edit_poi_image, null);
            layoutImageHoder.setTag(arrAddPhotoParentViewTags[position]);
            // The action icon gets the same tag as its parent view, because its click handler
            // reads the tag from the icon it receives.
            layoutImageHoder.findViewById(R.id.iv_add_edit_add_delete_action).setTag
                    (arrAddPhotoParentViewTags[position]);
        }

        if (layoutImageHoder == null) {
            return;
        }

        // A null image leaves an empty add slot. With an image, the thumbnail is decoded with a
        // 600 by 600 bound, and both tags change to the delete form so the next icon tap removes
        // the photo.
        if (image != null) {
            CommonUtilities.log_i(TAG, "Setting images and icons");
            if (layoutImageHoder.findViewById(R.id.iv_add_edit_photo) != null) {
                ImageView ivAddImage = layoutImageHoder.findViewById(R.id.iv_add_edit_photo);
                try {
                    ivAddImage.setImageBitmap(ImageUtils.getBitmapFromUri(requireContext(),
                            Uri.fromFile(new File(image.getPath())), 600, 600));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ImageView ivActionUploadPhoto = layoutImageHoder.findViewById(R.id.iv_add_edit_add_delete_action);
            if (ivActionUploadPhoto != null) {
                ivActionUploadPhoto.setVisibility(View.VISIBLE);
                ivActionUploadPhoto.setImageResource(R.drawable.addpoi_uploadphoto_delete);
                ivActionUploadPhoto.setTag(arrRemovePhotoParentViewTags[position]);
                layoutImageHoder.setTag(arrRemovePhotoParentViewTags[position]);
            }
        }

        CommonUtilities.log_i(TAG, "Setting listeners");
        // Both listeners capture tag and position from this call, so a slot keeps the values it
        // was built with even after other slots are removed.
        layoutImageHoder.findViewById(R.id.iv_add_edit_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagSelectedAddPhotoView = tag;
                onPickClick();
            }
        });

        layoutImageHoder.findViewById(R.id.iv_add_edit_add_delete_action).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tagSelectedAddPhotoView = tag;
                        // A tag containing the add string opens the picker. Any other tag removes
                        // the photo at the captured position.
                        if (v.getTag().toString().contains(getString(R.string.add))) {
                            onPickClick();
                        } else {
                            onRemoveIconClick(v.getTag().toString(), position);
                        }
                    }
                });

        // Each slot is a square of the dimension resource, with a right margin only, so slots line
        // up left to right.
        final int width_height = (int) getResources().getDimension(R.dimen.width_height_add_poi_add_photo);
        final int margin = (int) getResources().getDimension(R.dimen.margin_dp_10);
        final LinearLayout.LayoutParams layoutParamsAddPhotoLisr = new LinearLayout.LayoutParams
                (width_height, width_height);
        layoutParamsAddPhotoLisr.setMargins(0, 0, margin, 0);
        CommonUtilities.log_i(TAG, "View is ready to be added");

        // Checked against the passed tag so the same slot is not added twice. The rebuild branch
        // skips it because the inner call has already added its view.
        if (!isAddPhotoViewForTag(tag) && !viewExists) {
            CommonUtilities.log_i(TAG, "View not exists and added");
            llAddPhotoViewsContainer.addView(layoutImageHoder, layoutParamsAddPhotoLisr);
            llAddPhotoViewsContainer.invalidate();
        }
        CommonUtilities.log_i(TAG, "--------------- tag = " + tag + "---------------");
    }

    /**
     * Hands control to the map screen so the user can drop a pin. It fetches FragmentMap from the
     * navigator by its tag, hides that fragment's bottom bar, search bar and menu, shows its close
     * icon and marks it as opened from another fragment. It then passes the host a
     * UserDropPinActivity whose type is this class's simple name. iMapDropPin comes from onAttach.
     */
    private void buttonDropPinTasks() {
        FragmentMap fragment = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
        ActivityMain.hideBottomBar();
        fragment.ll_bottom.setVisibility(View.GONE);
        fragment.LL_searchbar.setVisibility(View.GONE);
        fragment.iv_menu_icon.setVisibility(View.GONE);
        fragment.iv_cross.setVisibility(View.VISIBLE);
        fragment.comefromanotherfragment = true;
        UserDropPinActivity userDropPinActivity = new UserDropPinActivity();
        userDropPinActivity.setDropPinType(FragmentAddEditPOI.class.getSimpleName());
        iMapDropPin.onMapDropPin(userDropPinActivity);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.layout_bottom_view_.getLayoutParams();
        // The margins are raw pixel values applied to the map fragment's bottom view while a pin
        // is being dropped.
        layoutParams.setMargins(0, 0, 35, 400);

    }

    /**
     * Opens ActivityMissingPlaceName only when a valid location is pinned, passing the coordinates
     * and any name already typed. The result returns under request code 10058 and is handled in
     * onActivityResult, which writes the returned name into etName.
     */
    private void buttonMissingPlaceNameTask() {
        if (mLocationPOI != null && LocationUtils.isValidLocation(mLocationPOI.getLatitude(), mLocationPOI.getLongitude())) {
            Intent intent = new Intent(requireContext(), ActivityMissingPlaceName.class);
            intent.putExtra("key_missing_place_lat", mLocationPOI.getLatitude());
            intent.putExtra("key_missing_place_lng", mLocationPOI.getLongitude());
            String oldPlaceName = etName.getText().toString();
            if (StringUtils.isValidString(oldPlaceName)) {
                intent.putExtra("key_missing_place_name", oldPlaceName);
            }
            startActivityForResult(intent, 10058);
        }
    }

    private void checkIfNeedToAddPhotoView() {
        // When fewer than three slots exist, this appends one empty slot: the first entry of
        // arrAddPhotoParentViewTags that no child carries, at position childCount - 1. Filled
        // slots carry delete tags, so with two filled slots the first add tag is free and the new
        // slot gets position 1. The break limits each call to one new slot.
        if (llAddPhotoViewsContainer.getChildCount() < 3) {
            for (String sTag : arrAddPhotoParentViewTags) {
                if (!isAddPhotoViewForTag(sTag)) {
                    addPhotoViewForTag(sTag, null,
                            llAddPhotoViewsContainer.getChildCount() - 1);
                    break;
                }
            }
        }
    }

    /**
     * Asks the server whether a similar place already exists near the given one, and submits an
     * add only if none is found. It returns at once without a connection. Otherwise it shows a
     * progress dialog and the name indicator, then posts the coordinates, the URL-encoded name and
     * the radius with a 30000 ms timeout. On success it parses status and data. On any error it
     * hides the indicators only.
     */
    private void checkPOIDuplication(final Place place) {
        if (!ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {
            return;
        }
        mProgressDialog = DialogUtils.createProgressDialog(mContext,
                null, mContext.getString(R.string.dialog_please_wait), false, true);
        String name = "";
        try {
            // If encoding fails, the request goes out with an empty text parameter.
            name = URLEncoder.encode(place.getName(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        SERVICE_URL_POI_DUPLICATION_CHECK = URLManager.getInstance(requireContext()).getUrlPOIDuplicationCheck();

        // Volley's cancelAll drops any queued request carrying this tag, so repeated taps do not
        // stack duplicate checks.
        RequestManager.getInstance(requireContext()).getRequestQueue().cancelAll(SERVICE_REQ_POI_DUPLICATION_CHECK);
        Map<String, String> map = new HashMap<String, String>();
        // Place keeps latitude in Y and longitude in X, which is why lat reads getY and lng reads
        // getX here and in the other location code.
        map.put("lat", String.valueOf(place.getY()));
        map.put("lng", String.valueOf(place.getX()));
        map.put("text", name);
        map.put("radius", String.valueOf(radius));
        CommonUtilities.log_v(TAG, TAG + ":: checkPOIDuplication: URL = " + SERVICE_URL_POI_DUPLICATION_CHECK);
        CommonUtilities.log_v(TAG, TAG + ":: checkPOIDuplication: Request = " + place.getY() + " " +
                place.getX() + " " + name + " " + radius);

        //set indicator to visible
        if (pbPlaceName != null) {
            pbPlaceName.setVisibility(View.VISIBLE);
        }

        NetworkCallsHandler.getInstance(requireContext()).getResponseForDuplicationCheck(Request.Method.POST, SERVICE_URL_POI_DUPLICATION_CHECK, map, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (response.contains("{")) {
                        CommonUtilities.log_v(TAG, TAG + ":: checkPOIDuplication: Response = " + response);
                        JSONObject responseObject = new JSONObject(response);
                        CommonUtilities.log_v("POI DUPLICATION RESPONSE", response);
                        String status = responseObject.getString("status");
                        JSONArray dataArray = responseObject.getJSONArray("data");

                        // Status "1" with an empty data array means no nearby match, and only then
                        // is the add task started. A non-empty array only closes the dialog, so
                        // nothing is submitted.
                        if (status.equals("1")) {
                            mProgressDialog.dismiss();
                            if (dataArray.length() == 0) {
                                AddEditPoiTask addPOITask = new AddEditPoiTask(mContext,
                                        hmAddedPhotosUri, addedPhotosUriVisit, place, etName.getText().toString());
                                addPOITask.execute(URLManager.getInstance(mContext).
                                        getServiceUrlAddPoiLive());

                            }
                        }
                    }
                } catch (JSONException ex) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ex.printStackTrace();
                }
                //set indicator to invisible
                if (pbPlaceName != null && pbPlaceName.isShown()) {
                    pbPlaceName.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                //set indicator to invisible
                if (pbPlaceName != null && pbPlaceName.isShown()) {
                    pbPlaceName.setVisibility(View.GONE);
                }
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                e.printStackTrace();
            }
        });
    }

    /**
     * Also clears the reference, so a second call, such as onDestroyView invoking onDestroy, does
     * nothing.
     */
    private void dismissAlertDialog() {
        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            mAlertDialog = null;
        }
    }

    /**
     * Linear scan of the slot container. When more than one child carries the tag, the last match
     * is returned; when none does, the result is null.
     */
    private View getAddPhotoViewForTag(String sTag) {

        View addPhotoView = null;

        for (int i = 0; i < llAddPhotoViewsContainer.getChildCount(); i++) {
            Object tagTemp = llAddPhotoViewsContainer.getChildAt(i).getTag();

            if (sTag.equals(tagTemp)) {
                addPhotoView = llAddPhotoViewsContainer.getChildAt(i);
            }
        }
        return addPhotoView;
    }

    private String getCustomDirectoryPath(Context mContext) {
        return FileUtils.getTPLMapsDirectoryPath(mContext);
    }

    /**
     * Builds a Place from all non-empty fields of the form.
     *
     * @return Place Object, or null when a field is invalid or an unchanged edit is detected
     */
    private Place getInputPlaceObject() {

        // Reset so only this pass decides the focus target. Each invalid field below claims
        // errorView only while it is still null, giving form order: name, category, location,
        // email, website.
        boolean isError = false;
        errorView = null;

        Place place = new Place();
        if (mPlace != null) {
            // This branch runs only when isEdit is already true. If nothing differs from mPlace,
            // the user sees a dialog and no Place is built.
            if (isEdit) {
                if (isPlaceUnchanged()) {
                    showDialogForUnChangedPOI();
                    return null;
                }
            }
            // An add always sends id "-1", while the other actions keep the existing id. The
            // remaining lines copy identity and context fields from mPlace so the server can match
            // the record.
            if (mAction.equals("action_poi_add")) {
                place.setId("-1");
            } else {
                place.setId(mPlace.getId());
            }
            place.setType(mPlace.getType());
            place.setContributedPOILiveID(mPlace.getContributedPOILiveID());
            place.setContributedPOIStatus(mPlace.getContributedPOIStatus());
            place.setCityName(mPlace.getCityName());
            place.setSubArea(mPlace.getSubArea());
            place.setSubArea(mPlace.getSubArea());
            place.setRatingValue(mPlace.getRatingValue());
        }

        //Name
        if (isValidName()) {
            place.setName(etName.getText().toString());
        } else {
            isError = true;
            if (errorView == null) {
                errorView = etName;
            }
        }

        //Category
        if (isValidCatSelection()) {
            // A category chosen without a subcategory is sent with subcategory id -1 and an empty
            // subcategory name.
            if (mSelectedCategory != null && mSelectedSubcategory != null) {
                place.setCategoryId(String.valueOf(mSelectedCategory.getId()));
                place.setCategoryName(mSelectedCategory.getName());
                place.setSubCategoryId(mSelectedSubcategory.getSubcatId());
                place.setSubCategoryName(mSelectedSubcategory.getSubcatName());
            } else if (mSelectedCategory != null) {
                place.setCategoryId(String.valueOf(mSelectedCategory.getId()));
                place.setCategoryName(mSelectedCategory.getName());
                place.setSubCategoryId(-1);
                place.setSubCategoryName("");
            }
        } else {
            isError = true;
            if (errorView == null) {
                errorView = etSubcategories;
            }
        }

        //Location
        if (mLocationPOI == null) {
            // A missing location shows the inline error, and the focus target becomes the pin
            // image.
            tvLocationError.setVisibility(View.VISIBLE);
            isError = true;
            if (errorView == null) {
                errorView = ivDropPin;
            }
        } else {
            tvLocationError.setVisibility(View.GONE);
            place.setY(mLocationPOI.getLatitude());
            place.setX(mLocationPOI.getLongitude());
        }

        //Phone
        if (!TextUtils.isEmpty(etPhone.getText().toString())) {
            // Phone and fax are stored as typed, including any ";" separators added through
            // shouldConcat.
            place.setPhone(etPhone.getText().toString());
        }

        //Email
        if (!TextUtils.isEmpty(etEmail.getText().toString())) {
            // Email and website are optional, but a non-empty value must pass the StringUtils
            // check. An empty field clears any error left from an earlier attempt.
            if (!StringUtils.isValidEmail2(etEmail.getText().toString())) {
                tilEmail.setErrorEnabled(true);
                tilEmail.setError(getResources().getString(R.string.str_email_is_invalid));
                isError = true;
                if (errorView == null) {
                    errorView = etEmail;
                }
            } else {
                tilEmail.setErrorEnabled(false);
                place.setEmail(etEmail.getText().toString());
            }
        } else {
            tilEmail.setErrorEnabled(false);
        }

        //Fax
        if (!TextUtils.isEmpty(etFax.getText().toString())) {
            place.setFax(etFax.getText().toString());
        }

        //Website
        if (!TextUtils.isEmpty(etWebsite.getText().toString())) {
            if (!StringUtils.isValidWebURL2(etWebsite.getText().toString())) {
                tilWebsite.setError(getResources().getString(R.string.str_invalid_url));
                tilWebsite.setErrorEnabled(true);
                isError = true;
                if (errorView == null) {
                    errorView = etWebsite;
                }
            } else {
                tilWebsite.setErrorEnabled(false);
                place.setWebsite(etWebsite.getText().toString());
            }
        } else {
            tilWebsite.setErrorEnabled(false);
        }


        //Normal Timings
        if (!TextUtils.isEmpty(mTimingsNormalOpen) && !TextUtils.isEmpty(mTimingsNormalClose)) {
            place.setOpeningHoursWorkDaysOpenTime(mTimingsNormalOpen);
            place.setOpeningHoursWorkDaysCloseTime(mTimingsNormalClose);
        }

        // Weekend Timings
        if (!TextUtils.isEmpty(mTimingsWeekendOpen) && !TextUtils.isEmpty(mTimingsWeekendClose)) {
            place.setOpeningHoursWeekendsOpenTime(mTimingsWeekendOpen);
            place.setOpeningHoursWeekendsCloseTime(mTimingsWeekendClose);
        }
        // Description
        if (!TextUtils.isEmpty(etDescription.getText().toString())) {
            place.setDescription(etDescription.getText().toString());
        }

        //Tags
        if (mTagsList.size() > 0) {
            CommonUtilities.log_i(TAG, "Tag: " + getStringForTags());
            place.setTags(getStringForTags());
            tvEmptyTagsError.setVisibility(View.GONE);
        }
        // Every field is checked before returning, so all errors are shown in a single pass
        // instead of one per submit.
        if (isError) {
            return null;
        } else {
            return place;
        }
    }

    /**
     * Reads the action, the Place and the screenshot path from the arguments. Edit actions fill
     * every field through settingViews, while the add action only takes location and pin text
     * through selectPOILocation. Any exception, such as missing arguments, is swallowed and the
     * form stays blank. initViews must run first because both branches write into views.
     */
    private void getIntentBundle() {
        try {
            Bundle intentBundle = getArguments();
            mAction = intentBundle.getString("key_action");
            mPlace = intentBundle.getParcelable("key_parcelable_data_obj");
            mPathMapScreenshot = intentBundle.getString("key_path");

            if (mAction != null) {
                if (mPlace != null) {
                    if (mAction.equals("action_poi_edit") ||
                            mAction.equals("action_poi_edit_contributed")
                    ) {
                        settingViews(mPlace);
                    } else if (mAction.equals("action_poi_add")) {
                        selectPOILocation(mPlace, mPathMapScreenshot);
                    }
                }
            }
        } catch (final Exception e) {
        }
    }


    /**
     * Joins the two times into the label text; for example, "09:00 am" and "06:00 pm" give "09:00
     * am To 06:00 pm". If either time is null or empty, the result is defaultTime.
     */
    private String getOpeningClosingTime(String openTime, String closeTime) {

        if (openTime == null || closeTime == null || openTime.isEmpty() || closeTime.isEmpty() || openTime.equalsIgnoreCase("") || closeTime.equalsIgnoreCase("")) {
            return defaultTime;

        }

        return openTime + " To " + closeTime;
    }

    /**
     * Builds a Place holding the identity of the POI being edited plus only the fields that differ from it.
     *
     * @return Place Object, or null when nothing changed or a field is invalid
     */
    private Place getPlaceObjectForEdit() {

        // Same error order as in getInputPlaceObject: name, category, location, address, email,
        // website.
        boolean isError = false;
        errorView = null;

        Place place = new Place();

        if (mPlace != null) {
            // Checks for an unchanged form before anything is copied, so the user gets the dialog
            // and no request is built.
            if (isPlaceUnchanged()) {
                showDialogForUnChangedPOI();
                return null;
            }
            place.setId(mPlace.getId());
            place.setType(mPlace.getType());
            place.setContributedPOILiveID(mPlace.getContributedPOILiveID());
            place.setContributedPOIStatus(mPlace.getContributedPOIStatus());
            place.setCityName(mPlace.getCityName());
            place.setSubArea(mPlace.getSubArea());
            place.setRatingValue(mPlace.getRatingValue());
        }

        //Name
        if (isValidName()) {
            // A valid name is always copied and sets isEdit, even when it matches mPlace. That
            // makes any edit with a valid name pass the isEdit check in submitDataTask.
            place.setName(etName.getText().toString());
            isEdit = true;
        } else {
            if (errorView == null) {
                errorView = etName;
            }
            isError = true;
        }

        //Category
        if (isValidCatSelection()) {
            if (mSelectedCategory != null && mSelectedSubcategory != null) {
                // Compares the selected id as text against mPlace's category id, and skips id 0.
                // Example: a selected id 7 against a stored "7" leaves the category out of the
                // request.
                if (mSelectedCategory.getId() != 0 &&
                        !mPlace.getCategoryId().equals(String.valueOf(mSelectedCategory.getId()))) {
                    place.setCategoryId(String.valueOf(mSelectedCategory.getId()));
                    place.setCategoryName(mSelectedCategory.getName());
                    isEdit = true;
                }
                // Subcategory ids are ints and are compared directly. A change is sent with both
                // the id and the name.
                if (mPlace.getSubCategoryId() != mSelectedSubcategory.getSubcatId()) {
                    place.setSubCategoryId(mSelectedSubcategory.getSubcatId());
                    place.setSubCategoryName(mSelectedSubcategory.getSubcatName());
                    isEdit = true;
                }
            } else if (mSelectedCategory != null &&
                    !mPlace.getCategoryId().equals(String.valueOf(mSelectedCategory.getId()))) {
                place.setCategoryId(String.valueOf(mSelectedCategory.getId()));
                place.setCategoryName(mSelectedCategory.getName());
                place.setSubCategoryId(-1);
                place.setSubCategoryName("");
                isEdit = true;
            }
        } else {
            isError = true;
            if (errorView == null) {
                errorView = etSubcategories;
            }
        }
        // Location
        if (mLocationPOI == null) {
            tvLocationError.setVisibility(View.VISIBLE);
            isError = true;
            if (errorView == null) {
                errorView = ivDropPin;
            }
        } else {
            tvLocationError.setVisibility(View.GONE);
            // Coordinates are compared as exact doubles, so any pin move, however small, is sent
            // as a change.
            if (mPlace.getY() != mLocationPOI.getLatitude()) {
                place.setY(mLocationPOI.getLatitude());
                isEdit = true;
            }
            if (mPlace.getX() != mLocationPOI.getLongitude()) {
                place.setX(mLocationPOI.getLongitude());
                isEdit = true;
            }
        }
        //Address
        if (isValidAddress()) {
            // Unlike the add path, the edit path requires an address. The comparisons below call
            // equals on mPlace's strings, so those must be non-null for a populated field.
            if (!mPlace.getAddress().equals(etAddress.getText().toString())) {
                place.setAddress(etAddress.getText().toString());
                isEdit = true;
            }
        } else {
            isError = true;
            if (errorView == null) {
                errorView = etAddress;
            }
        }

        //Phone
        if (!TextUtils.isEmpty(etPhone.getText().toString())) {
            if (!mPlace.getPhone().equals(etPhone.getText().toString())) {
                place.setPhone(etPhone.getText().toString());
                isEdit = true;
            }
        }

        //Email
        if (!TextUtils.isEmpty(etEmail.getText().toString())) {
            if (!StringUtils.isValidEmail2(etEmail.getText().toString())) {
                tilEmail.setErrorEnabled(true);
                tilEmail.setError(getResources().getString(R.string.str_email_is_invalid));
                isError = true;
                if (errorView == null) {
                    errorView = etEmail;
                }
            } else {
                tilEmail.setErrorEnabled(false);
                if (!mPlace.getEmail().equals(etEmail.getText().toString())) {
                    place.setEmail(etEmail.getText().toString());
                    isEdit = true;
                }
            }
        } else {
            tilEmail.setErrorEnabled(false);
        }

        //Fax
        if (!TextUtils.isEmpty(etFax.getText().toString())) {
            if (!mPlace.getFax().equals(etFax.getText().toString())) {
                place.setFax(etFax.getText().toString());
                isEdit = true;
            }
        }

        //Website
        if (!TextUtils.isEmpty(etWebsite.getText().toString())) {
            if (!StringUtils.isValidWebURL2(etWebsite.getText().toString())) {
                tilWebsite.setError(getResources().getString(R.string.str_invalid_url));
                tilWebsite.setErrorEnabled(true);
                isError = true;
                if (errorView == null) {
                    errorView = etWebsite;
                }
            } else {
                tilWebsite.setErrorEnabled(false);
                if (!mPlace.getWebsite().equals(etWebsite.getText().toString())) {
                    place.setWebsite(etWebsite.getText().toString());
                    isEdit = true;
                }
            }
        } else {
            tilWebsite.setErrorEnabled(false);
        }

        //Normal Timings
        if (!TextUtils.isEmpty(mTimingsNormalOpen) && !TextUtils.isEmpty(mTimingsNormalClose)) {
            if (!mPlace.getOpeningHoursWorkDaysOpenTime().equals(mTimingsNormalOpen)) {
                place.setOpeningHoursWorkDaysOpenTime(mTimingsNormalOpen);
                isEdit = true;
            }
            if (!mPlace.getOpeningHoursWorkDaysCloseTime().equals(mTimingsNormalClose)) {
                place.setOpeningHoursWorkDaysCloseTime(mTimingsNormalClose);
                isEdit = true;
            }
        }

        //Weekend Timings
        if (!TextUtils.isEmpty(mTimingsWeekendOpen) && !TextUtils.isEmpty(mTimingsWeekendClose)) {
            if (!mPlace.getOpeningHoursWeekendsOpenTime().equals(mTimingsWeekendOpen)) {
                place.setOpeningHoursWeekendsOpenTime(mTimingsWeekendOpen);
                isEdit = true;
            }
            if (!mPlace.getOpeningHoursWeekendsCloseTime().equals(mTimingsWeekendClose)) {
                place.setOpeningHoursWeekendsCloseTime(mTimingsWeekendClose);
                isEdit = true;
            }
        }

        // Description
        if (!TextUtils.isEmpty(etDescription.getText().toString())) {
            if (!mPlace.getDescription().equals(etDescription.getText().toString())) {
                place.setDescription(etDescription.getText().toString());
                isEdit = true;
            }
        }

        //Tags
        if (mTagsList.size() > 0) {
            CommonUtilities.log_i(TAG, "Tag: " + getStringForTags());
            // Tags are compared as one comma-joined string, so changing their order also counts as
            // a change.
            if (!getStringForTags().equals(mPlace.getTags())) {
                place.setTags(getStringForTags());
                isEdit = true;
            }
            tvEmptyTagsError.setVisibility(View.GONE);
        }

        if (isError) {
            return null;
        } else {
            return place;
        }
    }

    /**
     * Joins the non-empty tag texts with commas and drops the last comma; for example, tags "cafe"
     * and "wifi" give "cafe,wifi". Every caller shown checks first that mTagsList is not empty.
     */
    private String getStringForTags() {
        StringBuilder builder = new StringBuilder();

        if (mTagsList.size() > 0) {
            for (Tag tag : mTagsList) {
                String tagName = tag.text;
                if (StringUtils.isValidString(tagName)) {
                    builder.append(tagName);
                    builder.append(",");
                }
            }
        }

        return builder.substring(0, builder.length() - 1);
    }

    private ArrayList<Tag> getTags(String sTags) {
        ArrayList<Tag> listTags = new ArrayList<>();
        // Splits on commas without trimming, so "a, b" gives the tags "a" and " b". Each tag is
        // deletable, using the app's orange and red colors with white text.
        String[] tagsArr = sTags.split(",");
        Tag tag = null;
        for (String tagStr : tagsArr) {
            tag = new Tag(tagStr);
            tag.isDeletable = true;
            tag.layoutColor = ContextCompat.getColor(requireContext(), R.color.app_color_orange);
            tag.layoutColorPress = ContextCompat.getColor(requireContext(), R.color.app_color_red);
            tag.tagTextColor = ContextCompat.getColor(requireContext(), android.R.color.white);
            // Counts both the stored tags and the ones built in this call. Example: with 6 stored,
            // input "a,b,c" keeps only a and b. Callers add the result to mTagsList themselves.
            if (mTagsList.size() + listTags.size() < 8) {
                listTags.add(tag);
            }
        }

        return listTags;
    }

    private void hideKeyboardFromActivity() {
        CommonUtilities.hideShowSoftKeyboardFromFocusedView(requireActivity(), true);
    }

    private void initViews(View view) {
        // mContext is the hosting activity; onCategorySelected casts it to ActivityMain.
        mContext = requireActivity();
        svMain = view.findViewById(R.id.sv_fragment_add_edit_poi);
        iv_back = view.findViewById(R.id.iv_back);
        LL_header = view.findViewById(R.id.LL_header);
        tvTimingsNormal = view.findViewById(R.id.tv_add_poi_timings_normal);
        tvTimingsWeekend = view.findViewById(R.id.tv_add_poi_timings_weekend);
        tvLocationError = view.findViewById(R.id.tv_ad_poi_error_location);
        tvEmptyTagsError = view.findViewById(R.id.tv_add_poi_tags_eror);
        timingSwitch = view.findViewById(R.id.timing_switch);
        btn_add_poi_submit = view.findViewById(R.id.btn_add_poi_submit);
        timingSwitch.setOnCheckedChangeListener(this::onCheckedChanged);
        timingSwitch.setOnCheckedChangeListener(this::onCheckedChanged);
        tv_monday = view.findViewById(R.id.tv_monday);
        tv_tuesday = view.findViewById(R.id.tv_tuesday);
        tv_wednesday = view.findViewById(R.id.tv_wednesday);
        tv_thursday = view.findViewById(R.id.tv_thursday);
        tv_friday = view.findViewById(R.id.tv_friday);
        tv_saturday = view.findViewById(R.id.tv_saturday);
        tv_sunday = view.findViewById(R.id.tv_sunday);


        etName = view.findViewById(R.id.et_add_poi_name);
        etAddress = view.findViewById(R.id.et_add_poi_address);
        etPhone = view.findViewById(R.id.et_add_poi_phone);
        etEmail = view.findViewById(R.id.et_add_poi_email);
        etFax = view.findViewById(R.id.et_add_poi_fax);
        etWebsite = view.findViewById(R.id.et_add_poi_website);
        etCategories = view.findViewById(R.id.et_add_poi_category);
        etSubcategories = view.findViewById(R.id.et_add_poi_subcategory);
        etDescription = view.findViewById(R.id.et_add_poi_description);

        // Name and subcategory are clickable text fields. Their clicks open the missing-name
        // activity and the category sheet, as routed in onClick.
        etName.setEnabled(true);
        etSubcategories.setEnabled(true);

        tilName = view.findViewById(R.id.til_add_poi_name);
        tilAddress = view.findViewById(R.id.til_add_poi_address);
        tilSubCategory = view.findViewById(R.id.til_add_poi_subcategory);
        tilEmail = view.findViewById(R.id.til_add_poi_email);
        tilWebsite = view.findViewById(R.id.til_add_poi_website);
        llAddPhotoViewsContainer = view.findViewById(R.id.ll_add_poi_upload_photos_container);

        tagGroup = view.findViewById(R.id.tag_group);
        tagGroup.setOnTagClickListener(this);
        ivDropPin = view.findViewById(R.id.ivAddPoiDropPin);
        rlDropPinLayout = view.findViewById(R.id.rlAddPoiDropPinLayout);
        tvDropPin = view.findViewById(R.id.tvAddPoiDropPin);
        LL_working_hour = view.findViewById(R.id.LL_working_hour);

        if (rlDropPinLayout != null) {
            rlDropPinLayout.setOnClickListener(this);
        }

        // Both labels start at defaultTime. setChecked(false) on a switch that is already off does
        // not fire onCheckedChanged, so the mTimings fields keep their defaults.
        tvTimingsNormal.setText(defaultTime);
        tvTimingsWeekend.setText(defaultTime);
        timingSwitch.setChecked(false);

        ivAddPhone = view.findViewById(R.id.btn_add_poi_phone);
        ivAddFax = view.findViewById(R.id.btn_add_poi_fax);
        ivAddTag = view.findViewById(R.id.btn_add_poi_tag);

        pbPlaceName = view.findViewById(R.id.pb_loading_indicator);

        switch_mybusiness = view.findViewById(R.id.switch_mybusiness);
        ll_business = view.findViewById(R.id.ll_business);

        et_add_poi_timing = view.findViewById(R.id.et_add_poi_timing);
        alldays = view.findViewById(R.id.alldays);
        RR_workingHour = view.findViewById(R.id.RR_workingHour);


        //ensure Error textView is hidden
        tvLocationError.setVisibility(View.GONE);

        //attach listener
        etName.setOnClickListener(this);
        etCategories.setOnClickListener(this);
        etSubcategories.setOnClickListener(this);
        etAddress.setOnFocusChangeListener(this);
        ivAddTag.setOnClickListener(this);
        ivAddFax.setOnClickListener(this);
        ivAddPhone.setOnClickListener(this);
        tvTimingsNormal.setOnClickListener(this);
        tvTimingsWeekend.setOnClickListener(this);
        btn_add_poi_submit.setOnClickListener(this);
        etName.setOnFocusChangeListener(this);
        // The empty listener makes the header consume taps, so they do not reach the views beneath
        // it.
        LL_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The business switch only shows or hides the business section; turning it off leaves
        // whatever was entered there.
        switch_mybusiness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ll_business.setVisibility(View.VISIBLE);
                } else {
                    ll_business.setVisibility(View.GONE);
                }

            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon pops this screen through the activity's navigator, not the
                // fragment back stack.
                ActivityMain.mUserActivityNavigator.popUserActivity();
            }
        });

        // Each tap opens a fresh weekly-hours sheet. Its inline listener hides RR_workingHour,
        // shows the per-day list and writes only the days that come back non-empty, so a blank day
        // keeps its previous text.
        et_add_poi_timing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBusinessTime = new BottomSheetBusinessTime(new ItemEditTimeListener() {
                    @Override
                    public void getTime(String monday,
                                        String tuesday,
                                        String wednesday,
                                        String thursday,
                                        String friday,
                                        String saturday,
                                        String sunday) {
                        RR_workingHour.setVisibility(View.GONE);
                        LL_working_hour.setVisibility(View.VISIBLE);

                        if (!monday.equals("")) {
                            tv_monday.setText(monday);
                        }
                        if (!tuesday.equals("")) {
                            tv_tuesday.setText(tuesday);
                        }
                        if (!wednesday.equals("")) {
                            tv_wednesday.setText(wednesday);
                        }
                        if (!thursday.equals("")) {
                            tv_thursday.setText(thursday);
                        }
                        if (!friday.equals("")) {
                            tv_friday.setText(friday);
                        }
                        if (!saturday.equals("")) {
                            tv_saturday.setText(saturday);
                        }
                        if (!sunday.equals("")) {
                            tv_sunday.setText(sunday);
                        }
                    }
                }, getActivity());
                bottomSheetBusinessTime.show(getActivity().getSupportFragmentManager(), "ModalBottomSheet");


            }
        });
        // The same re-check runs on changes to the name, category, description and pin text. Each
        // reads all four current values and recolors the submit button through valiadte. The
        // etCategories watcher passes etSubcategories as the category.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String name = etName.getText().toString();
                String category = etSubcategories.getText().toString();
                String description = etDescription.getText().toString();
                String pin = tvDropPin.getText().toString();
                valiadte(name, category, description, pin);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etCategories.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String name = etName.getText().toString();
                String category = etSubcategories.getText().toString();
                String description = etDescription.getText().toString();
                String pin = tvDropPin.getText().toString();
                valiadte(name, category, description, pin);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String name = etName.getText().toString();
                String category = etSubcategories.getText().toString();
                String description = etDescription.getText().toString();
                String pin = tvDropPin.getText().toString();
                valiadte(name, category, description, pin);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tvDropPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                String name = etName.getText().toString();
                String category = etSubcategories.getText().toString();
                String description = etDescription.getText().toString();
                String pin = tvDropPin.getText().toString();
                valiadte(name, category, description, pin);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }


    /**
     * True when any slot view's tag equals sTag exactly. Because tags switch between the add and
     * delete forms, a filled slot does not match its own add tag.
     */
    private boolean isAddPhotoViewForTag(String sTag) {

        boolean bTagAlreadyExists = false;
        for (int i = 0; i < llAddPhotoViewsContainer.getChildCount(); i++) {
            Object tagTemp = llAddPhotoViewsContainer.getChildAt(i).getTag();

            if (sTag.equals(tagTemp)) {
                bTagAlreadyExists = true;
            }
        }
        return bTagAlreadyExists;
    }

    /**
     * Like isValidCatSelection and isValidName, this validator sets or clears the inline error on
     * its TextInputLayout and returns the result. Calls from focus changes therefore update the UI
     * as well.
     */
    private boolean isValidAddress() {
        String sAddress = etAddress.getText().toString();

        if (!StringUtils.isValidString(sAddress)) {
            tilAddress.setError(getString(R.string.str_adress_missing));
            tilAddress.setErrorEnabled(true);
            return false;
        } else {
            tilAddress.setErrorEnabled(false);
            return true;
        }
    }

    private boolean isValidCatSelection() {

        // A category alone or a subcategory alone is enough; only both being null fails.
        if (mSelectedSubcategory == null && mSelectedCategory == null) {
            tilSubCategory.setError(getString(R.string.str_category_not_selected));
            tilSubCategory.setErrorEnabled(true);
            return false;
        } else {
            tilSubCategory.setErrorEnabled(false);
            return true;
        }
    }

    private boolean isValidName() {
        String name = etName.getText().toString();

        if (!StringUtils.isValidString(name)) {
            tilName.setError(getString(R.string.str_name_missing));
            tilName.setErrorEnabled(true);
            return false;
        } else {
            tilName.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Every form starts with one empty add slot at position 0.
     */
    private void loadDefaults() {
        addPhotoViewForTag(arrAddPhotoParentViewTags[0], null, 0);
    }

    private void performTasksOnReceivingImage(int index, Image image) {

        // With three slots already present, the image is ignored. onImagesPicked clears the
        // container before placing images, so up to three picked images each get a slot.
        if (llAddPhotoViewsContainer.getChildCount() >= 3) {
            CommonUtilities.log_i(TAG, "Child count is equals or more than 3");
            return;
        }

        if (llAddPhotoViewsContainer.getChildCount() < 3) {
            CommonUtilities.log_i(TAG, "Child count is less than 3");
            // The map key is the add tag for index, so image 2 is stored under "photo_3|add",
            // which matches the key onRemoveIconClick rebuilds from position.
            tagSelectedAddPhotoView = arrAddPhotoParentViewTags[index];
            addPhotoViewForTag(tagSelectedAddPhotoView, image, index);
            hmAddedPhotosUri.put(tagSelectedAddPhotoView, image);
        }
    }

    /**
     * Clears the stored photos and their views together, so the map and the slots stay in step.
     * mImages is left alone.
     */
    private void removeAllAddedPhotoAndViews() {

        hmAddedPhotosUri.clear();
        llAddPhotoViewsContainer.removeAllViews();
    }

    private void scroll(ScrollView svMain, View viewToScroll) {
        // Position of the target view on screen and of the scroll view in its window
        int[] childLocation = {0, 0};
        // Offset of the target's screen position from the scroll view's window position, added to
        // the current scroll. Example: scrollY 100, target at 900 and scroll view at 200 give a
        // target of 800.
        viewToScroll.getLocationOnScreen(childLocation);
        int[] scrollViewLocation = {0, 0};
        svMain.getLocationInWindow(scrollViewLocation);
        // Scroll to child.
        svMain.smoothScrollTo(0, svMain.getScrollY() + childLocation[1] - scrollViewLocation[1]);
    }

    /**
     * Chooses the default timing text from fixed lists of category ids. The two text views take
     * the category text; the mTimings fields change only through the switch listener.
     */
    private void setCatBasedDefaultTime(CategoryModel catItemSelected) {


        ArrayList<Integer> default12am_11_59pm = new ArrayList<Integer>(Arrays.asList(45, 62, 179, 43, 48, 111, 31, 4, 44));
        ArrayList<Integer> default10am_10pm = new ArrayList<Integer>(Arrays.asList(69, 120, 67, 65, 193, 119, 104, 37, 13, 14, 123, 124, 125, 89, 41, 103, 98, 113, 49, 106, 47, 94, 154, 2, 127, 128, 130, 117, 50));
        ArrayList<Integer> default24Hours = new ArrayList<Integer>(Arrays.asList(129, 53, 12, 55, 3, 61, 133, 149, 16, 191, 188, 134, 151, 189, 139, 142, 155, 17, 15));
        String categoryDefaultTime;
        // Reset first, so a change from on to off fires onCheckedChanged and returns all four
        // mTimings fields to the 9 to 6 defaults. For the ids in default24Hours, turning the
        // switch on makes the listener set the all-day times.
        timingSwitch.setChecked(false);
        if (default12am_11_59pm.contains(catItemSelected.getId())) {

            timingSwitch.setChecked(false);
            categoryDefaultTime = "12:00 pm To 12:00 am";
        } else if (default10am_10pm.contains(catItemSelected.getId())) {
            timingSwitch.setChecked(false);
            categoryDefaultTime = "10:00 am To 10:00 pm";
        } else if (default24Hours.contains(catItemSelected.getId())) {
            timingSwitch.setChecked(true);
            categoryDefaultTime = "12:00 am To 11:59 pm";
        } else {
            categoryDefaultTime = "09:00 am To 06:00 pm";
        }
        tvTimingsNormal.setText(categoryDefaultTime);
        tvTimingsWeekend.setText(categoryDefaultTime);

    }

    /**
     * Parses "hh:mm am/pm" into the hour fields used to seed the picker. A pm suffix adds 12 to
     * hours below 12 and 12 am gives 0, so "06:00 pm" gives hourEnd 18. Null or empty input
     * leaves the previous values. Text without ":" or with non-digits throws.
     */
    private void setSelectedHoursAndMinutes(String openTime, String closeTime) {

        if (openTime == null || closeTime == null || openTime.isEmpty() || closeTime.isEmpty()) {
            return;
        }

        openTime = openTime.toLowerCase();
        closeTime = closeTime.toLowerCase();
        // The suffix is read before it is stripped. Example: "12:30 am" gives hourStart 0 and
        // minStart 30.
        boolean openPm = openTime.contains("pm");
        boolean closePm = closeTime.contains("pm");
        if (openTime.contains("am")) {
            openTime = openTime.replace("am", "");
        } else {
            openTime = openTime.replace("pm", "");
        }
        String openData[] = openTime.split(":");
        hourStart = Integer.parseInt(openData[0].trim());
        if (openPm && hourStart < 12) {
            hourStart += 12;
        } else if (!openPm && hourStart == 12) {
            hourStart = 0;
        }
        minStart = Integer.parseInt(openData[1].trim());
        if (closeTime.contains("am")) {
            closeTime = closeTime.replace("am", "");
        } else {
            closeTime = closeTime.replace("pm", "");
        }


        String closingData[] = closeTime.split(":");
        hourEnd = Integer.parseInt(closingData[0].trim());
        if (closePm && hourEnd < 12) {
            hourEnd += 12;
        } else if (!closePm && hourEnd == 12) {
            hourEnd = 0;
        }
        minEnd = Integer.parseInt(closingData[1].trim());
    }

    /**
     * Copies a stored Place into the form for editing. Names containing "Near:" are not copied. A
     * category id of "-1" or a subcategory id of 0 or less leaves that field empty. Timings,
     * mTimings and tags are filled only when the stored values are valid, so isPlaceUnchanged
     * compares against them.
     */
    private void settingViews(Place tempPOI) {
        if (StringUtils.isValidString(tempPOI.getName()) && !tempPOI.getName().contains("Near:")) {
            etName.setText(tempPOI.getName());
        }
        if (StringUtils.isValidString(tempPOI.getCategoryId()) && !tempPOI.getCategoryId().equalsIgnoreCase("-1")) {
            mSelectedCategory = AppUtils.getPOICategoryItemForID(requireContext(),
                    Integer.parseInt(tempPOI.getCategoryId()));
            if (mSelectedCategory != null) {
                etCategories.setText(mSelectedCategory.getName());
                etSubcategories.setEnabled(true);
            }
        }
        if (tempPOI.getSubCategoryId() > 0) {
            mSelectedSubcategory = DatabaseHandler.getInstance
                    (requireContext()).getSubCategoryForId(tempPOI.getSubCategoryId());
            if (mSelectedSubcategory != null) {
                etSubcategories.setText(mSelectedSubcategory.getSubcatName());
                etSubcategories.setEnabled(true);
            }
        }

        //Location
        if (LocationUtils.isValidLocation(tempPOI.getY(), tempPOI.getX())) {
            mLocationPOI = new Location("location");
            mLocationPOI.setLatitude(tempPOI.getY());
            mLocationPOI.setLongitude(tempPOI.getX());
        } else {
            mLocationPOI = null;
        }

        // Runs after the validity check and replaces mLocationPOI whenever neither coordinate is
        // -361.0. It also sets the pin text from the trimmed name.
        if (tempPOI.getX() != -361.0 && tempPOI.getY() != -361.0) {
            Location loc = new Location("location");
            loc.setLatitude(tempPOI.getY());
            loc.setLongitude(tempPOI.getX());
            mLocationPOI = loc;
            tvDropPin.setText(getString(R.string.add_poi_tap_to_change_location) + "\n'" + tempPOI.getName().trim() + "'");
        }

        if (StringUtils.isValidString(tempPOI.getAddress())) {
            etAddress.setText(tempPOI.getAddress());
        }
        if (StringUtils.isValidString(tempPOI.getPhone())) {
            etPhone.setText(tempPOI.getPhone());
        }
        if (StringUtils.isValidString(tempPOI.getEmail())) {
            etEmail.setText(tempPOI.getEmail());
        }
        if (StringUtils.isValidString(tempPOI.getFax())) {
            etFax.setText(tempPOI.getFax());
        }
        if (StringUtils.isValidString(tempPOI.getWebsite())) {
            etWebsite.setText(tempPOI.getWebsite());
        }
        if (StringUtils.isValidString(tempPOI.getDescription())) {
            etDescription.setText(tempPOI.getDescription());
        }
        if (StringUtils.isValidString(tempPOI.getOpeningHoursWorkDaysOpenTime()) && StringUtils.isValidString(tempPOI.getOpeningHoursWorkDaysCloseTime())) {
            tvTimingsNormal.setText(getOpeningClosingTime(tempPOI.getOpeningHoursWorkDaysOpenTime(), tempPOI.getOpeningHoursWorkDaysCloseTime()));
            mTimingsNormalOpen = tempPOI.getOpeningHoursWorkDaysOpenTime();
            mTimingsNormalClose = tempPOI.getOpeningHoursWorkDaysCloseTime();
        }
        if (StringUtils.isValidString(tempPOI.getOpeningHoursWeekendsOpenTime()) && StringUtils.isValidString(tempPOI.getOpeningHoursWeekendsCloseTime())) {
            tvTimingsWeekend.setText(getOpeningClosingTime(tempPOI.getOpeningHoursWeekendsOpenTime(), tempPOI.getOpeningHoursWeekendsCloseTime()));
            mTimingsWeekendOpen = tempPOI.getOpeningHoursWeekendsOpenTime();
            mTimingsWeekendClose = tempPOI.getOpeningHoursWeekendsCloseTime();
        }
        if (StringUtils.isValidString(tempPOI.getTags())) {
            ArrayList<Tag> tempTags = getTags(tempPOI.getTags());
            // Tags go into both the list and the tag view, capped at 8 by getTags.
            mTagsList.addAll(tempTags);
            tagGroup.addTags(tempTags);
        }
    }

    /**
     * Decides whether tapping the add-phone or add-fax button appends ";" to start another number.
     * Text that is empty or already ends in ";" gets nothing. A phone may hold up to three
     * separators and a fax none. Otherwise the whole text must be 6 characters long, or the
     * segment after the last ";" must be at least 6 characters.
     */
    private boolean shouldConcat(String phoneFaxNo, boolean isPhoneNo) {
        if (phoneFaxNo.lastIndexOf(";") == phoneFaxNo.length() - 1) {
            return false;
        }
        if (isPhoneNo) {
            if (org.apache.commons.lang3.StringUtils
                    .countMatches(phoneFaxNo, ";") >= 3) {
                return false;
            }
        } else {
            if (org.apache.commons.lang3.StringUtils
                    .countMatches(phoneFaxNo, ";") >= 1) {
                return false;
            }
        }
        // Examples: "123456" has length 6 and returns true. "1234567" gives 7 minus -1, which is
        // 8, and returns true. "12345" gives 6 and returns false. In "1234567;12345", the last ";"
        // is at 7 and the length is 13, giving 6, so it returns false.
        if (phoneFaxNo.length() > 5 && phoneFaxNo.length() < 7) {
            return true;
        } else if (phoneFaxNo.length() - phoneFaxNo
                .lastIndexOf(";") >= 7) {
            return true;
        }
        return false;
    }

    /**
     * Returns false at the first field that differs from mPlace and true only when every check
     * passes. Category is compared only when both sides are present, by parsing mPlace's id as an
     * int. Subcategory and location are compared only when selected. Any photo in hmAddedPhotosUri
     * counts as a change.
     */
    private boolean isPlaceUnchanged() {

        if (!etName.getText().toString().equals(mPlace.getName())) {
            return false;
        }

        if (mSelectedCategory != null && StringUtils.isValidString(mPlace.getCategoryId()) &&
                (mSelectedCategory.getId() != Integer.parseInt(mPlace.getCategoryId()))) {
            return false;
        }

        if ((mSelectedSubcategory != null &&
                (mSelectedSubcategory.getSubcatId() != mPlace.getSubCategoryId()))) {
            return false;
        }

        if ((mLocationPOI != null) &&
                ((mPlace.getY() != mLocationPOI.getLatitude()) || (mPlace.getX() != mLocationPOI.getLongitude()))) {
            return false;
        }

        if (!etAddress.getText().toString().equals(mPlace.getAddress())) {
            return false;
        }
        if (!etPhone.getText().toString().equals(mPlace.getPhone())) {
            return false;
        }

        if (!etDescription.getText().toString().equals(mPlace.getDescription())) {
            return false;
        }
        if (!etEmail.getText().toString().equals(mPlace.getEmail())) {
            return false;
        }
        if (!etFax.getText().toString().equals(mPlace.getFax())) {
            return false;
        }
        if (!etWebsite.getText().toString().equals(mPlace.getWebsite())) {
            return false;
        }
        if (!(mTimingsNormalOpen.contains("09:00") && mTimingsNormalClose.contains("06:00") &&
                mTimingsWeekendOpen.contains("09:00") && mTimingsWeekendClose.contains("06:00"))) {
            return false;
        }
        if (mTagsList.size() > 0) {
            if (!StringUtils.isValidString(mPlace.getTags())) {
                return false;
            } else {
                // The returned list is not used; the check compares the stored tag string with the
                // joined current tags.
                getTags(mPlace.getTags());
                if (!mPlace.getTags().equals(getStringForTags())) {
                    return false;
                }
            }
        }
        if (hmAddedPhotosUri.size() > 0) {
            return false;
        }
        return true;
    }

    private void showAddTagDialog() {

        // Margins are in dp and scaled by screen density; at density 2.0, the 19 dp left margin
        // becomes 38 px. Input is capped at 64 characters on a single line.
        final float scale = getResources().getDisplayMetrics().density;

        final EditText etTags = new EditText(requireContext());
        etTags.setSingleLine();
        etTags.setMaxLines(1);
        etTags.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etTags.setInputType(InputType.TYPE_CLASS_TEXT);
        etTags.setHint(getString(R.string.hint_tags));
        etTags.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (19 * scale), (int) (5 * scale), (int) (15 * scale), (int) (5 * scale));
        layout.addView(etTags, params);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setTitle(getString(R.string.str_add_tag));
        builder.setMessage(getString(R.string.str_add_tag_message));

        builder.setView(layout);

        builder.setCancelable(true);

        builder.setPositiveButton(getString(R.string.label_submit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                CommonUtilities.hideShowSoftKeyboardFromView(requireActivity(), etTags, true);
                // Non-blank input is split and capped by getTags and appended to mTagsList. The
                // whole list is then passed to the tag view.
                if (StringUtils.isValidString(etTags.getText().toString().trim())) {
                    ArrayList<Tag> tempTags = getTags(etTags.getText().toString());
                    mTagsList.addAll(tempTags);
                    tagGroup.addTags(mTagsList);
                    dialog.dismiss();
                } else {
                    etTags.setError(getString(R.string.str_tags_empty));
                }
            }
        });

        // Set up the buttons
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CommonUtilities.hideShowSoftKeyboardFromView(requireActivity(), etTags, true);
                dialog.dismiss();
            }
        });

        AlertDialog mDialog = builder.create();
        mDialog.show();
    }

    private void showBottomSheetPOISubcategories() {
        // Selecting an item in the sheet calls onCategorySelected on this fragment.
        mDialogFragmentSubcategories = new BottomSheetDialogFragmentSubcategories();
        mDialogFragmentSubcategories.setSubategorySelectListener(this);
        mDialogFragmentSubcategories.show(requireActivity().getSupportFragmentManager(),
                mDialogFragmentSubcategories.getTag());
    }

    private void showDialogForUnChangedPOI() {

        DialogUtils.createAlertDialog(mContext,
                0,
                getString(R.string.str_edit_poi),
                mContext.getString(R.string.please_edit_field),
                true,
                true,
                new String[]{getString(R.string.ok)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The single OK button only dismisses; the form stays as it is for the
                        // user to edit.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    private void showTimePickerDialog() {
        try {
            // Opens a start and end picker seeded from the hour and minute fields. The result
            // comes back through onTimeSet. The picker is shown with the activity's platform
            // fragment manager, and any failure to build or show it is only logged.
            tpd = TimePickerDialog.newInstance(
                    this,
                    hourStart,
                    minStart,
                    IS_24_HRS_FORMAT,
                    hourEnd,
                    minEnd);

            tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            tpd.setStartTime(hourStart, minStart);
            tpd.setEndTime(hourEnd, minEnd);
            tpd.setTabIndicators(getString(R.string.open_timing), getString(R.string.close_timing));
            tpd.setTitle(getString(R.string.work_timmings));
            tpd.setAccentColor(ContextCompat.getColor(mContext, R.color.app_color_greenish));
            tpd.show(requireActivity().getFragmentManager(), "TimePickerDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitDataTask() {
        Place tempPlace;
        boolean sent = false;
        // Add path: sends only when the built Place has no valid ContributedPOILiveID. If building
        // fails, focus moves to the first invalid field.
        if (mAction.equals("action_poi_add")) {
            tempPlace = getInputPlaceObject();
            if (tempPlace != null && !StringUtils.isValidString
                    (tempPlace.getContributedPOILiveID())) {
                AddEditPoiTask addPOITask = new AddEditPoiTask(mContext, hmAddedPhotosUri,
                        addedPhotosUriVisit, tempPlace,
                        etName.getText().toString());
                addPOITask.execute(URLManager.getInstance(mContext).getServiceUrlAddPoiLive());
                sent = true;

            } else if (errorView != null && svMain != null) {
                errorView.requestFocus();
            }
        }

        if (mAction.equals("action_poi_edit") ||
                mAction.equals("action_poi_edit_contributed")) {
            tempPlace = getPlaceObjectForEdit();
            if (tempPlace != null) {
                // Edit path: a valid Place is still sent only when isEdit is true or a photo is
                // attached; otherwise the user is asked to make changes.
                if (!isEdit && hmAddedPhotosUri.size() <= 0 && addedPhotosUriVisit == null) {
                    CommonUtilities.toastShort(requireActivity(), getString(R.string.str_please_make_changes));
                } else {
                    AddEditPoiTask editPOITask = new AddEditPoiTask(mContext, hmAddedPhotosUri,
                            addedPhotosUriVisit, tempPlace,
                            etName.getText().toString());
                    editPOITask.execute(URLManager.getInstance(mContext).getServiceUrlEditPoiLive());
                    sent = true;
                }
            }
        }
        // The analytics event is sent on every call, whether or not anything was submitted.
        MyApplication.sendActionEvent("AddMissingPlaces Submit button clicked", "AddMissingPlace_Feature");
        if (!sent) {
            return;
        }
        // Runs only after a task has started, and clears the main text fields and the
        // working-hours sections for a fresh entry.
        etName.setText("");
        etSubcategories.setText("");
        tvDropPin.setText("");
        etDescription.setText("");
        etAddress.setText("");
        et_add_poi_timing.setText("");
        etEmail.setText("");
        etWebsite.setText("");
        ll_business.setVisibility(View.GONE);
        alldays.setVisibility(View.GONE);
        switch_mybusiness.setChecked(false);
        RR_workingHour.setVisibility(View.GONE);
        LL_working_hour.setVisibility(View.GONE);

    }

    private void valiadte(String name, String category, String description, String pin) {
        // Matches the submit gate in onClick: an empty name, an empty category or the untouched
        // pin text leaves the button in the dimmed colour.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(category) || pin.equals("Tap to select location")) {
            btn_add_poi_submit.setTextColor(Color.parseColor("#B0B0B0"));
        } else {
            btn_add_poi_submit.setTextColor(Color.parseColor("#015122"));
        }
    }

    @Override
    public void getTime(String monday,
                        String tuesday,
                        String wednesday,
                        String thursday,
                        String friday,
                        String saturday,
                        String sunday) {
        // Fragment-level ItemEditTimeListener callback. Unlike the sheet opened from
        // et_add_poi_timing, this one hides the timing field itself and leaves RR_workingHour as
        // it is. Empty days keep their earlier text.
        et_add_poi_timing.setVisibility(View.GONE);
        LL_working_hour.setVisibility(View.VISIBLE);

        if (!monday.equals("")) {
            tv_monday.setText(monday);
        }
        if (!tuesday.equals("")) {
            tv_tuesday.setText(tuesday);
        }
        if (!wednesday.equals("")) {
            tv_wednesday.setText(wednesday);
        }
        if (!thursday.equals("")) {
            tv_thursday.setText(thursday);
        }
        if (!friday.equals("")) {
            tv_friday.setText(friday);
        }
        if (!saturday.equals("")) {
            tv_saturday.setText(saturday);
        }
        if (!sunday.equals("")) {
            tv_sunday.setText(sunday);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_IMAGE_PICKER) {
            // Image results are handed to HImagePicker, which in turn delivers them through
            // onImagesPicked.
            HImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                // A result under code 10001 carries a Serializable "place" and becomes the new
                // location, keeping the current screenshot path.
                mPlace = (Place) data.getSerializableExtra("place");
                selectPOILocation(mPlace, mPathMapScreenshot == null ? null : mPathMapScreenshot);
            }
        } else if (requestCode == 10058) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("key_missing_place_name")) {
                    String placeName = data.getStringExtra("key_missing_place_name");
                    if (StringUtils.isValidString(placeName)) {
                        etName.setText(placeName);
                    }
                    // Run even when the returned name is invalid, so the name field's inline error
                    // matches its current text.
                    isValidName();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement IMapDropPin, or pin dropping has no receiver. A
            // failed cast is logged and iMapDropPin stays null.
            iMapDropPin = (IMapDropPin) context;
        } catch (Exception e) {
            CommonUtilities.log_e(TAG, "onAttach(): " + e.toString());
        }
        setAndUpdateToolbar(requireContext(), new ToolbarProperties()
                        .setDrawerIcon(false)
                        .setToolbarTitle(requireContext().getString(R.string.str_add_poi))
                        .setToolbarState(ToolbarManager.ToolBarMapState.ADD_EDIT_POI),
                ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
    }

    @Override
    public void onCancelled() {

    }


    @Override
    public void onCategorySelected(CategoryModel catItemSelected) {

        if (mDialogFragmentSubcategories != null) {
            mDialogFragmentSubcategories.clearFocus();
        }

        if (mContext != null && ((ActivityMain) mContext).getCurrentFocus() != null) {
            ((ActivityMain) mContext).getCurrentFocus().clearFocus();
        }

        // A type matching POICategory's simple name is a top-level category and clears any earlier
        // subcategory. Otherwise the item is a subcategory, and its parent is rebuilt from the
        // database as a POICategory with only the id and name set.
        if (catItemSelected.getType().equals(POICategory.class.getSimpleName())) {
            mSelectedCategory = DatabaseHandler.getInstance(requireContext())
                    .getCategoryForId(catItemSelected.getId());
            mSelectedSubcategory = null;
        } else {
            mSelectedSubcategory = DatabaseHandler.getInstance(requireContext())
                    .getSubCategoryForId(catItemSelected.getId());

            POICategory catObj = new POICategory();
            catObj.setId(mSelectedSubcategory.getCatId());
            String catName = DatabaseHandler.getInstance
                    (requireContext()).getCatNameForCategoryId(
                    String.valueOf(mSelectedSubcategory.getCatId()));
            catObj.setName(catName);
            mSelectedCategory = catObj;
        }
        etSubcategories.setText(catItemSelected.getName());
        CommonUtilities.hideShowSoftKeyboardFromFocusedView(requireActivity(), true);
        // The chosen item may switch the timing switch, which overwrites the mTimings fields
        // through onCheckedChanged.
        setCatBasedDefaultTime(catItemSelected);
        String name = etName.getText().toString();
        String category = etSubcategories.getText().toString();
        String description = etDescription.getText().toString();
        String pin = tvDropPin.getText().toString();
        valiadte(name, category, description, pin);

    }

    /**
     * The two timing texts and the matching mTimings fields change here. Calling
     * setChecked with the current state does not fire the listener again, because CompoundButton
     * notifies only on a change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            timingSwitch.setChecked(true);
            mTimingsNormalOpen = "12:00 am";
            mTimingsNormalClose = "11:59 pm";
            mTimingsWeekendOpen = "12:00 am";
            mTimingsWeekendClose = "11:59 pm";
            tvTimingsNormal.setText("12:00 am To 11:59 pm");
            tvTimingsWeekend.setText("12:00 am To 11:59 pm");
        } else {
            timingSwitch.setChecked(false);
            mTimingsNormalOpen = "09:00 am";
            mTimingsNormalClose = "06:00 pm";
            mTimingsWeekendOpen = "09:00 am";
            mTimingsWeekendClose = "06:00 pm";
            tvTimingsNormal.setText("09:00 am To 06:00 pm");
            tvTimingsWeekend.setText("09:00 am To 06:00 pm");
        }

    }

    @Override
    public void onClick(View view) {

        // The keyboard is hidden for every click before the view id is checked.
        hideKeyboardFromActivity();
        switch (view.getId()) {
            case R.id.btn_add_poi_fax:
                etFax.requestFocus();
                // Focuses the field and appends ";" only when shouldConcat allows, then moves the
                // cursor to the end so typing continues after the separator.
                if (shouldConcat(etFax.getText().toString(), false)) {
                    etFax.setText(etFax.getText().toString().concat(";"));
                    etFax.setSelection(etFax.length());
                }
                CommonUtilities.hideShowSoftKeyboardFromFocusedView(requireActivity(), false);
                break;
            case R.id.btn_add_poi_phone:

                etPhone.requestFocus();
                if (shouldConcat(etPhone.getText().toString(), true)) {
                    etPhone.setText(etPhone.getText().toString().concat(";"));
                    etPhone.setSelection(etPhone.length());
                }
                CommonUtilities.hideShowSoftKeyboardFromFocusedView(requireActivity(), false);
                break;
            case R.id.btn_add_poi_submit:
                // Same three conditions as valiadte, so a dimmed button does nothing when tapped.
                if (etName.getText().toString().isEmpty() || etSubcategories.getText().toString().isEmpty() || tvDropPin.getText().equals("Tap to select location")) {
                    return;
                } else
                    submitDataTask();
                break;
            case R.id.btn_add_poi_tag:
                // The tag dialog opens only while fewer than 8 tags exist.
                if (mTagsList.size() < 8) {
                    showAddTagDialog();
                    CommonUtilities.hideShowSoftKeyboardFromFocusedView(requireActivity(), true);
                }
                break;
            case R.id.et_add_poi_name:
                buttonMissingPlaceNameTask();
                break;
            case R.id.et_add_poi_subcategory:
                showBottomSheetPOISubcategories();
                break;
            case R.id.rlAddPoiDropPinLayout:
                // MapDropPinManager.addressfrom is cleared before control moves to the map.
                MapDropPinManager.addressfrom = "";
                buttonDropPinTasks();
                break;
            case R.id.tv_add_poi_timings_normal:
                // The flag tells onTimeSet which pair to write. The picker is seeded from that
                // pair, so it opens on the times currently shown.
                isWeekendWorkingTime = false;
                setSelectedHoursAndMinutes(mTimingsNormalOpen, mTimingsNormalClose);
                showTimePickerDialog();
                break;
            case R.id.tv_add_poi_timings_weekend:
                isWeekendWorkingTime = true;
                setSelectedHoursAndMinutes(mTimingsWeekendOpen, mTimingsWeekendClose);
                showTimePickerDialog();
                break;
            default:
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A picker that is showing is dismissed and shown again after a configuration change, so
        // it is rebuilt for the new configuration.
        if (tpd != null) {
            if (tpd.isVisible()) {
                setRetainInstance(true);
                tpd.dismiss();
                tpd.getRetainInstance();
                tpd.show(requireActivity().getFragmentManager(), "TimePickerDialog");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // adjustResize lets the keyboard shrink the form so fields stay reachable. onDestroyView
        // restores ADJUST_NOTHING.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.fragment_add_edit_poi, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboardFromActivity();
        dismissAlertDialog();
        if (mDialogFragmentSubcategories != null) {
            mDialogFragmentSubcategories.dismissAllowingStateLoss();
            mDialogFragmentSubcategories = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the picker, runs the onDestroy cleanup, restores the soft-input mode and
        // deletes the screenshot file, so the file exists only while this view does.
        HImagePicker.getInstance().onDestroy();
        onDestroy();
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_NOTHING);
        if (StringUtils.isValidString(mPathMapScreenshot)) {
            File f = new File(mPathMapScreenshot);
            f.delete();
            mPathMapScreenshot = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDismissed(boolean b) {

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        switch (view.getId()) {
            case R.id.et_add_poi_address:
                // Address and name are validated when they lose focus. Focusing the name shows the
                // location error if no pin is set yet.
                if (!hasFocus) {
                    isValidAddress();
                }
                break;
            case R.id.et_add_poi_name:
                if (hasFocus) {
                    if (mLocationPOI == null) {
                        tvLocationError.setVisibility(View.VISIBLE);
                    } else {
                        tvLocationError.setVisibility(View.GONE);
                    }
                } else {
                    isValidName();
                }
                break;
            default:
                break;
        }

    }

    /**
     * A resultCode of 0 or a null list is ignored. When wholeSelection is true, the picked list
     * replaces mImages; otherwise only its first image is appended. All slots are then rebuilt
     * from mImages in order.
     */
    @Override
    public void onImagesPicked(int requestCode, int resultCode, ArrayList<Image> imagesModels, boolean wholeSelection) {
        // Cancelled or empty results change nothing.
        if (resultCode == Activity.RESULT_CANCELED || imagesModels == null) {

        } else if (requestCode == REQUEST_CODE_IMAGE_PICKER && resultCode == Activity.RESULT_OK) {

            if (mImages != null && wholeSelection) {
                mImages.clear();
                mImages.addAll(imagesModels);
            } else if (mImages != null) {
                mImages.add(imagesModels.get(0));
            }
            if (mImages != null && mImages.size() >= 1) {
                if (mImages != null) {
                    // All slots and stored photos are cleared and rebuilt from mImages, so slot i
                    // always holds mImages.get(i).
                    removeAllAddedPhotoAndViews();
                }
                for (int i = 0; i < mImages.size(); i++) {
                    performTasksOnReceivingImage(i, mImages.get(i));
                }
                // One empty add slot is appended while fewer than three slots exist.
                if (llAddPhotoViewsContainer.getChildCount() < 3) {
                    checkIfNeedToAddPhotoView();
                }
            }

        }
    }

    public void onPickClick() {
        // Opens the gallery picker in folder mode, limited to 3 images and without a camera
        // option. mImages is passed as the preselection, and the layout is right-to-left when Urdu
        // is enabled. Results come back to onImagesPicked.
        ConfigIPicker config = new ConfigIPicker(this)
                .setLayoutDirection(AppPreferences.getInstance(mContext).isUrduEnabled() ? "rtl" : "ltr")
                .setListener(this)
                .setLimit(3)
                .setShowCamera(false)
                .include(mImages)
                .setFolderModeTrue()
                .setDirPath(getCustomDirectoryPath(mContext));
        HImagePicker.getInstance().config(config).load();
    }

    /**
     * Removes the photo in slot position. The map key is rebuilt in "|add" form from the
     * position, matching performTasksOnReceivingImage. Example: position 1 gives "photo_2|add".
     */
    public void onRemoveIconClick(String tag, int position) {
        String photoKey = "photo_" + (position + 1) + "|add";

        // The slot is found by the tag passed in, which for a filled slot is its delete form.
        View layoutImageHoder = getAddPhotoViewForTag(tag);
        if (layoutImageHoder != null) {
            hmAddedPhotosUri.remove(photoKey);
            llAddPhotoViewsContainer.removeView(layoutImageHoder);

            llAddPhotoViewsContainer.invalidate();
        }
        // If the last slot is not an add slot, all remaining slots are filled, so an empty slot is
        // appended to allow another pick.
        if (llAddPhotoViewsContainer.getChildAt((llAddPhotoViewsContainer.getChildCount() - 1)) != null) {
            String tagAddPhoto = llAddPhotoViewsContainer.getChildAt((llAddPhotoViewsContainer.getChildCount() - 1)).getTag().toString();
            if (!tagAddPhoto.contains(getString(R.string.add))) {
                checkIfNeedToAddPhotoView();
            }
        }
        // Any add slot that is not the last child is removed along with its map entry, leaving at
        // most one empty slot and keeping it at the end.
        for (int y = 0; y < llAddPhotoViewsContainer.getChildCount(); y++) {
            String tagAddPhoto = llAddPhotoViewsContainer.getChildAt(y).getTag().toString();
            if (tagAddPhoto.contains(getString(R.string.add)) && y < llAddPhotoViewsContainer.getChildCount() - 1) {
                hmAddedPhotosUri.remove(llAddPhotoViewsContainer.getChildAt(y).getTag());
                llAddPhotoViewsContainer.removeView(llAddPhotoViewsContainer.getChildAt(y));
                llAddPhotoViewsContainer.invalidate();
            }
        }

        // Removes the image at position when it exists. Otherwise a shorter list falls back: with
        // one image and position 1 or 2, index 0 is removed; with two images and position 2, index
        // 1 is removed.
        if (mImages != null && mImages.size() - 1 >= position) {
            mImages.remove(position);
        } else if (mImages != null && mImages.size() == 1 && (position == 1 || position == 2)) {
            mImages.remove(0);
        } else if (mImages != null && mImages.size() == 2 && position == 2) {
            mImages.remove(1);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded so the picker can continue once storage access is
        // granted.
        HImagePicker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom bar is hidden on each resume because other screens may show it again.
        ActivityMain.hideBottomBar();
        GoogleAnalyticsUtils.getInstance().sendScreenViewedName(TAG);

    }

    @Override
    public void onTagClick(Tag tag, int position) {

        // The list and the tag view must stay index-aligned, since removal from the list goes by
        // object and from the view by position.
        mTagsList.remove(tag);
        tagGroup.remove(position);

    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDayStart, int minuteStart, int hourOfDayEnd, int minuteEnd) {

        try {
            hourStart = hourOfDayStart;
            minStart = minuteStart;
            hourEnd = hourOfDayEnd;
            minEnd = minuteEnd;

            String amPmStart = " am";
            String amPmEnd = " am";

            // Hours 12 to 23 are pm. Hours above 12 are then reduced by 12, so 12 stays "12 pm"
            // and 0 becomes "00 am". Example: 13:05 to 18:00 gives "01:05 pm To 06:00 pm".
            if (hourOfDayStart < 0 || hourOfDayStart >= 12) {
                amPmStart = " pm";
            }

            if (hourOfDayEnd < 0 || hourOfDayEnd >= 12) {
                amPmEnd = " pm";
            }

            if (!IS_24_HRS_FORMAT) {
                if (hourOfDayStart < 0 || hourOfDayStart > 12) {
                    hourOfDayStart = (hourOfDayStart - 12);
                }

                if (hourOfDayEnd < 0 || hourOfDayEnd > 12) {
                    hourOfDayEnd = (hourOfDayEnd - 12);
                }
            }

            String hourStartString = (hourOfDayStart < 10) ? "0" + hourOfDayStart : "" + hourOfDayStart;
            String minStartString = (minuteStart < 10) ? "0" + minuteStart : "" + minuteStart;
            String hourEndString = (hourOfDayEnd < 10) ? "0" + hourOfDayEnd : "" + hourOfDayEnd;
            String minEndString = (minuteEnd < 10) ? "0" + minuteEnd : "" + minuteEnd;
            String time = hourStartString + ":" + minStartString + amPmStart + " To " +
                    hourEndString + ":" + minEndString + amPmEnd;

            // Equal start and end turn the switch on, and different ones turn it off. If the state
            // changes, onCheckedChanged rewrites all four mTimings fields and both labels. The
            // lines below then overwrite only the chosen pair.
            if (hourStartString.equals(hourEndString) && minStartString.equals(minEndString)) {
                timingSwitch.setChecked(true);
            } else {
                timingSwitch.setChecked(false);
            }
            if (!isWeekendWorkingTime) {
                mTimingsNormalOpen = hourStartString + ":" + minStartString + amPmStart;
                mTimingsNormalClose = hourEndString + ":" + minEndString + amPmEnd;
                tvTimingsNormal.setText(time);
            } else {
                mTimingsWeekendOpen = hourStartString + ":" + minStartString + amPmStart;
                mTimingsWeekendClose = hourEndString + ":" + minEndString + amPmEnd;
                tvTimingsWeekend.setText(time);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: views are bound before the arguments fill them, and the default photo
        // slot is added last.
        initViews(view);
        getIntentBundle();
        loadDefaults();
        DatabaseHandler dbHandler = DatabaseHandler.getInstance(requireContext());
        // A category sync is requested when either local table is empty, so the category sheet has
        // items to show.
        if (dbHandler.isCategoriesTableEmpty() || dbHandler.isSubCategoriesTableEmpty()) {
            CategorySyncManager.getInstance(requireContext()).requestServerToSyncCategories();
        }
        if (!AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
            // A sign-in dialog with a transparent window is shown over the form for logged-out
            // users; the form still loads beneath it.
            Dialog dialog = new Signin_dialog(getActivity());
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

        }

    }

    public void removeAnyCapturedImages() {
        // Deletes from storage the file behind each stored photo, looked up by its add-tag key.
        // The map entries are kept.
        for (String photoKey : arrAddPhotoParentViewTags) {
            if (hmAddedPhotosUri.containsKey(photoKey)) {
                Image image = hmAddedPhotosUri.get(photoKey);
                File fileToDelete = new File(image.getPath());
                if (fileToDelete.exists()) {
                    fileToDelete.delete();
                }
            }
        }

    }

    public void selectPOILocation(Place placeSelected, String pathScreenshot) {
        // An invalid location clears mLocationPOI and keeps the earlier mPlace. A valid one
        // replaces both.
        if (LocationUtils.isValidLocation(placeSelected.getY(), placeSelected.getX())) {
            this.mPlace = placeSelected;
            Location loc = new Location("Selected Location from Map");
            loc.setLatitude(placeSelected.getY());
            loc.setLongitude(placeSelected.getX());
            mLocationPOI = loc;

            // Pin text, the changed flag and the screenshot are set only for a named place, and
            // only after views are bound.
            if (placeSelected.getName() != null && ivDropPin != null && !TextUtils.isEmpty(placeSelected.getName().trim())) {
                isLocatioChanged = true;
                tvDropPin.setText(getString(R.string.add_poi_tap_to_change_location) + "\n'" + placeSelected.getName().trim() + "'");

                if (StringUtils.isValidString(pathScreenshot)) {
                    File drawFile = new File(pathScreenshot);
                    if (drawFile.exists()) {
                        Bitmap bmpDropPin = BitmapFactory.decodeFile(drawFile.getAbsolutePath());
                        ivDropPin.setImageBitmap(bmpDropPin);
                    }
                }

                if (!mAction.equals("action_poi_add")) {
                    // For any action other than add, the address field is refilled. A place of
                    // type "road" has its name joined to the address.
                    String concatenatedAdress = placeSelected.getType().equalsIgnoreCase("road") ?
                            StringUtils.concatenateStrings(placeSelected.getName(), placeSelected.getAddress()) :
                            placeSelected.getAddress();
                    etAddress.setText("");
                    etAddress.setText(concatenatedAdress);
                    etAddress.setSelection(etAddress.getText().length());
                }
            }

            if (tvLocationError != null) {
                tvLocationError.setVisibility(View.GONE);
            }
        } else {
            mLocationPOI = null;
        }
    }

    public boolean shouldDiscard() {
        // Reports unsaved work when any text field, photo or moved pin is present. The timing and
        // tag fields are not checked.
        if (etName.getText().length() > 0
                || etAddress.getText().length() > 0
                || etPhone.getText().length() > 0
                || etEmail.getText().length() > 0
                || etFax.getText().length() > 0
                || etWebsite.getText().length() > 0
                || etDescription.getText().length() > 0
                || etCategories.getText().length() > 0
                || etSubcategories.getText().length() > 0
                || addedPhotosUriVisit != null
                || hmAddedPhotosUri.size() > 0) {
            return true;
        }

        if (isLocatioChanged) {
            return true;
        } else {
            return false;
        }
    }

    public void submitData() {
        // The submit button in onClick calls submitDataTask directly, so this connectivity check
        // applies only to callers of submitData.
        if (!ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {
            return;
        }
        submitDataTask();
    }
}
