/*
 * Shows the full detail page for the place held by the bottom-sheet place-detail manager: init
 * reads that place into mPlace and binds every view, and onViewCreated then calls setViews, which
 * logs a timeline entry, fills the header through setBottomViews and, for POIs, fills the
 * description, photo and review cards. Taps go through onClick, which drops any click that comes
 * within one second of the last accepted one, and lead to phone and website choosers, the edit
 * form, street view, the photo gallery, the image picker or the review form. Photo deletion and
 * photo reports share one progress dialog, mProgressDialog, while the choosers and the upload
 * prompt share mAlertDialog, which is dismissed before a new one is built. A new review comes back
 * through onReviewAdded, which updates mPlace, the local database, the profile and the stored
 * points, then renders the page again with setViews.
 */
package com.miratix.tplmaps;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.esafirm.imagepicker.model.Image;
import com.example.himagepickerlibrary.hImagePicker.ClassIImagesPick;
import com.example.himagepickerlibrary.hImagePicker.HImagePicker;
import com.google.android.material.tabs.TabLayout;
import com.privovia.library.ImageGallery;
import com.privovia.library.OnPhotoListener;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.ConfigIPicker;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.BottomSheetPoiImagesAdapter;
import lordario.adapters.PoiDetailsAdapter;
import lordario.adapters.RecyclerViewAdapterReviews;
import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.helper.ReviewAddHelper;
import lordario.helper.ReviewUpdateHelper;
import lordario.interfaces.ClassILogin;
import lordario.interfaces.ClassISyncProfile;
import lordario.interfaces.OnItemClickListener;
import lordario.libPackages.imageLoader.ImageProcessor;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.libPackages.volley.RequestManager;
import lordario.managers.ToolbarManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.PlaceImage;
import lordario.structures.app.Profile;
import lordario.structures.app.Review;
import lordario.structures.app.Timeline;
import lordario.structures.app.ToolbarProperties;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialerUtils;
import lordario.utils.DialogUtils;
import lordario.utils.FileUtils;
import lordario.utils.IntentUtils;
import lordario.utils.LatLngUtils;
import lordario.utils.StringUtils;

public class FragmentPoiDetails extends BaseFragment
        implements View.OnClickListener, View.OnLongClickListener, ReviewAddHelper.IAddReview, ClassIImagesPick.ImagePick {

    /**
     * Simple class name, used as the log tag in every CommonUtilities log call here.
     */
    public static final String TAG = FragmentPoiDetails.class.getSimpleName();
    /**
     * Argument key read by addToTimeline for the id of the recent-place row; a value of -1 means
     * no timeline row is written.
     */
    public static final String INSERTED_RECENT_PLACE_ID = "inserted_place_id";
    /**
     * Tag under which earlier pending delete-photo requests are cancelled before a new one is
     * sent, so only the latest delete is in flight.
     */
    private static final String SERVICE_REQ_TAG_DELETE_PHOTO = "request_server_for_place_details";
    /**
     * The pager is kept GONE in every tab branch; it is only moved with setCurrentItem so it stays
     * in step with the tab layout.
     */
    public ViewPager viewPager;
    public TabLayout tabLayout;
    private ImageView ivBackArrow, iv_fav, ivPhoto, ivNearByStreetVision, iv_image_timing;
    private LinearLayout llOpeningHoursEdit, llCallEdit;
    private LinearLayout llOpeningHours, ll_timings;
    private LinearLayout llMailingAddress;
    private LinearLayout llCall;
    private LinearLayout llWebsite;
    private LinearLayout llW3W;
    private LinearLayout llIsWheelchair;
    private LinearLayout llWebsiteEdit, ll_header_slideDown;

    private LinearLayout llEditDetails, ll_bottom_view;
    private LinearLayout llMissingInfo, llBack;
    private RelativeLayout rlPhotos, rlNearByStreetVision;
    private TextView tvCallPhone, tvDescription, tv_desc;
    private TextView tvW3w;
    private TextView tvMailingAddress;
    private TextView tvReviewLabel;
    private TextView tvTimings;
    private TextView tvWebsite;
    private TextView tv_timing;
    private TextView tvIsWheelchair, tvRating, tvBottomTitle, tv_rating_count, tv_rating;
    private TextView tvPhotoCount;
    private TextView tvPhotosCount;
    private CardView cvNearByStreetVision;
    private CardView cvDescription;
    private CardView cvPhotos;
    private CardView cvReviews, cv_call;
    private CardView cvNoReviews, cv_share2;
    private RecyclerViewAdapterReviews recyclerViewAdapterReviews;
    /**
     * The listener this page registered with the ClassILogin singleton, kept so the same instance
     * can be removed when it is replaced or when the view is destroyed.
     */
    private ClassILogin.ILogin loginListener;
    private Button btnAddReview;
    private CardView btnAddPhoto;
    private View viewSlideDown, descBar;
    private RecyclerView rvReviews, rv_poi_images;
    private NestedScrollView scrollView;
    private TextView tvAddressShort, tvCatName;
    private RatingBar rbRating;
    private LinearLayout llAddReview, llAddAsPoi;
    private LinearLayout llFavorites,llAddLabel;
    private LinearLayout llShare;
    private LinearLayout llMore;
    private TextView tvReviewsCount;
    private ToggleButton tbFavorite;
    /**
     * The single chooser or upload dialog on screen; callPhone, showWebsitesDialog and
     * showUploadDialog each dismiss the previous one through dismissAlertDialog before replacing
     * it.
     */
    private AlertDialog mAlertDialog;
    /**
     * The place on screen; loaded from the bottom-sheet manager in init, replaced in setViews, and
     * read by every click handler, so those handlers assume it is non-null once the view exists.
     */
    private Place mPlace;
    private Boolean isPhoto = false;
    /**
     * The list handed to the reviews adapter; populateReviewsList replaces it with the place's own
     * list, so adapter edits and this field refer to the same list object.
     */
    private ArrayList<Review> listReviews = new ArrayList<>();
    private CircleImageView riv_edit_profile_user_image;
    /**
     * Shared by deletePhoto and markPhotoAsInappropriate; a dialog still showing is cancelled
     * before a new one is created, and each request path cancels it on both success and error.
     */
    private MaterialDialog mProgressDialog;
    private RippleBackground navigationRippleBg;
    private CardView mFabnavigation2;
    /**
     * elapsedRealtime of the last click that onClick accepted; starting at 0 lets the first click
     * through.
     */
    private long mLastClickTime = 0;
    /**
     * Row id returned when a new review is stored locally; onReviewAdded writes a timeline row
     * only when it differs from -1.
     */
    private long insertedReviewId = -1;
    /**
     * URI of the last image picked, parsed from the picker's path; the scaled bitmap is saved back
     * to this URI.
     */
    private Uri targetUri = null;

    /**
     * The scroll offsets are ignored: any scroll of the page pauses review audio.
     */
    private void pauseAudioOnScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        pauseCurrentPlayingAudioIfAny();
    }

    /**
     * Only places whose type is "poi", in any letter case, are recorded. A POI_VIEW_ON_EXPAND row
     * is stored for the id passed in the arguments, then an analytics event is sent for every POI
     * view whatever the id. setViews calls this, and it runs again after each new review, so every
     * re-render adds a row.
     */
    private void addToTimeline(Place place) {

        if (place.getType().equalsIgnoreCase("poi")) {
            // Bundle.getLong returns 0 when the key is absent, so a missing argument reads as 0,
            // not -1, and passes the check below.
            long mPlaceId = getArguments().getLong(INSERTED_RECENT_PLACE_ID);

            if (mPlaceId != -1) {
                String mUserId = AppPreferences.getInstance(requireContext()).getUserId();
                String mDataId = String.valueOf(mPlaceId);
                // The type is stored as the enum ordinal, so the stored number depends on the
                // order of constants in TimelineDataType.
                int mDataType = Timeline.TimelineDataType.POI_VIEW_ON_EXPAND.ordinal();
                String mTimeStamp = DateTimeUtils.getCurrentTimeStamp();
                Timeline mTimeline = new Timeline(mUserId, mDataId, mDataType, mTimeStamp);
                MyApplication.getInstance().getDatabaseHandler().insertTimeline(mTimeline);
            }
            MyApplication.sendActionEvent("PoiDetails Info viewed", "POI_Details_Feature");
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The cast requires the fragment to be hosted by ActivityMain; any other host throws
     * ClassCastException.
     */
    private void onBackClicked(View view) {

        ActivityMain activity = (ActivityMain) requireContext();
        activity.onBackPressed();
    }

    /**
     * Opens the add/edit POI form for logged-in users and shows the sign-in dialog to everyone
     * else. With reportAdd true, the form gets a copy of mPlace whose live id moves into the
     * contributed id and whose own id becomes "-1". mPlace itself keeps its id.
     */
    private void callFragmentPOIEdit(boolean reportAdd) {
        if (AppPreferences.getInstance(requireContext()).isUserLoggedIn()) {
            // The map fragment is looked up by tag and used without a null check, so it must be in
            // the activity's fragment manager before the form opens.
            FragmentMap fragmentMap = (FragmentMap) requireActivity().getSupportFragmentManager().findFragmentByTag(FragmentMap.TAG);
            // Search graphics are cleared from the map before the form fragment is added on top.
            fragmentMap.getMapSearchManager().removeAllSearchedGraphicsFromMap();
            Fragment fragmentAddEditPOI = new FragmentAddEditPOI();
            Bundle args = new Bundle();
            Place placeArg = mPlace;
            // Every caller in this class passes true, so the form always opens with
            // action_poi_edit; false would send the unchanged mPlace with action_poi_add.
            if (reportAdd) {
                // With mPlace null the copy is skipped and null is put into the arguments as the
                // parcelable.
                if (mPlace != null) {
                    placeArg = mPlace.copy();
                    placeArg.setContributedPOILiveID(mPlace.getId());
                    placeArg.setId("-1");
                }
                args.putString("key_action", "action_poi_edit");
            } else {
                args.putString("key_action", "action_poi_add");
            }
            args.putParcelable("key_parcelable_data_obj", placeArg);
            fragmentAddEditPOI.setArguments(args);
            ActivityMain.addUserFragmentActivity(fragmentAddEditPOI, FragmentAddEditPOI.class.getSimpleName());
        } else
            DialogUtils.showSignInDialog(requireContext());
    }

    /**
     * The phone field may hold several numbers joined by ";", for example "111;222" gives two
     * choices, the first pre-checked. Call dials the checked number and Cancel closes the dialog.
     * The parts are not trimmed, so "111; 222" dials " 222" for the second.
     */
    private void callPhone() {
        dismissAlertDialog();

        // split keeps inner empty parts, so "111;;222" offers an empty middle entry; trailing
        // empty parts are dropped.
        final List<String> phones = Arrays.asList(mPlace.getPhone().split(";"));
        final String[] phoneNumbers = phones.toArray(new String[phones.size()]);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        int index = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        DialerUtils.dial(requireContext(), phones.get(index));
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder1 = new AlertDialog.Builder(requireContext());
        builder1.setTitle(requireContext().getString(R.string.select_number));
        builder1.setPositiveButton(requireContext().getString(R.string.call), dialogClickListener)
                .setNegativeButton(requireContext().getString(R.string.cancel), dialogClickListener)
                .setSingleChoiceItems(phoneNumbers, 0, null)
                .setCancelable(true);

        mAlertDialog = builder1.create();
        mAlertDialog.show();
    }

    /**
     * The picker was closed without a pick; its instance is released so the next onPickClick
     * configures it afresh.
     */
    @Override
    public void onCancelled() {
        HImagePicker.getInstance().onDestroy();
    }

    /**
     * Copies as plain text with the fixed clip label "label"; callers then show a toast.
     */
    private void copyToClipboard(String text) {
        ClipboardManager clipMan = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipMan.setPrimaryClip(ClipData.newPlainText("label", text));
    }

    /**
     * Removes one photo on the server and, on success, from the gallery pager, from mPlace's image
     * list and from the counters. The position must be the same index in the gallery and in
     * mPlace.getListImages(), which holds because loadPoiImagesGallery builds the gallery arrays
     * from that list in order.
     */
    private void deletePhoto(String imageId, final int position) {
        CommonUtilities.log_i(TAG, "position=" + position);

        // Offline requests stop here, before any dialog is shown or request sent.
        if (!ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {
            return;
        }

        // Replaces any showing progress dialog so only one is on screen.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.cancel();
        mProgressDialog = DialogUtils.createProgressDialog(requireContext(), null, requireContext().getString(R.string.dialog_please_wait), false, false);
        mProgressDialog.show();

        String placeId = mPlace.getId();
        String userId = AppPreferences.getInstance(requireContext()).getUserId();
        String url = URLManager.getInstance(requireContext()).getServiceUrlDeletePoiPhoto();
        CommonUtilities.log_i(TAG, "Url: " + url);

        Map<String, String> params = new HashMap<>();
        params.put("id", placeId);
        params.put("userid", userId);
        params.put("image_id", imageId);
        params.put("access_token", AppPreferences.getInstance(requireContext()).getUserAccessToken());

        // Drops earlier requests with the same tag so a late reply from a previous delete cannot
        // act on the list after this one.
        RequestManager.getInstance(requireContext()).cancelAllRequestsForTag(SERVICE_REQ_TAG_DELETE_PHOTO);
        // POST with the place id, user id, image id and access token, with a 30000 ms timeout.
        NetworkCallsHandler.getInstance(requireContext()).getServiceUrlDeletePoiPhoto(Request.Method.POST, url, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // Only network, server and timeout errors show the no-internet toast; every error
                // closes the progress dialog.
                if (e instanceof NetworkError || e instanceof ServerError || e instanceof TimeoutError) {
                    CommonUtilities.toastLong(requireContext(), requireContext().getString(R.string.str_no_internet));
                }
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.cancel();
            }

            @Override
            public void onSuccess(String response) {
                CommonUtilities.log_i(TAG, "Response: " + response);
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // Success is the string "1" in "status"; a missing field throws JSONException,
                    // which is caught and ends in the dialog being closed below.
                    if (responseObject.getString("status").equals("1")) {
                        // The pager page is removed before the list entry so both drop the same
                        // index.
                        ImageGallery.with(requireContext()).reloadPagerForRemovePhoto(position);
                        mPlace.getListImages().remove(position);
                        // The count is kept as a string; for example "5" becomes "4". A
                        // non-numeric count throws NumberFormatException, which the JSONException
                        // catch does not cover.
                        int intCount = Integer.parseInt(mPlace.getPhotosCount()) - 1;
                        mPlace.setPhotosCount(String.valueOf(intCount));
                        // Re-renders the photo card from the list size and refreshes the bottom
                        // sheet with the changed place.
                        setViewsForPhotos(mPlace);
                        ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().setBottomViews(mPlace);
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.cancel();
                        return;
                    }
                    // Any status other than "1" shows the server's "error" text.
                    CommonUtilities.toastShort(requireContext(), responseObject.getString("error"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.cancel();
            }
        });
    }

    private void onAddReviewClicked(View view) {
        performAddReviewTasks();
    }

    /**
     * The toolbar is set up before the layout is inflated; init binds the views and returns the
     * inflated root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAndUpdateToolbar(requireContext(), new ToolbarProperties()
                .setDrawerIcon(false)
                .setToolbarTitle(requireContext().getString(R.string.place_details))
                .setToolbarState(ToolbarManager.ToolBarMapState.NONE), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
        return init(inflater.inflate(R.layout.fragment_poi_details, container, false));
    }

    /**
     * Forwards the new configuration to the bottom-sheet manager together with the map's bottom
     * layout; nothing happens if the map fragment cannot be found.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Read before the map lookup so the current detail object is passed along with the
        // orientation change.
        UserMapSearchResultDetailActivity mUserMapSearchResultDetailActivity = ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().getObject();
        FragmentMap mFragmentMap = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
        if (mFragmentMap == null)
            return;
        ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().onOrientationChange(mFragmentMap.getBottomViewLayout(), newConfig, true, mUserMapSearchResultDetailActivity, false);
    }

    /**
     * The parameter shadows the field, so the place captured by the listener is acted on, not the
     * current mPlace; the view is unused.
     */
    private void onFavoriteClicked(Place mPlace, View view) {
        performFavorite(mPlace);
    }

    /**
     * Folder the image picker opens in.
     */
    private String getCustomDirectoryPath(Context context) {
        return FileUtils.getTPLMapsDirectoryPath(context);
    }

    /**
     * Returns an array parallel to the image list with each image's spam flag, or null for a null
     * or empty list. Entries for null images or images without a user id stay null.
     */
    private Boolean[] getPhotosSpammedStatuses(ArrayList<PlaceImage> listImages) {
        Boolean[] photoSpammedStatuses = null;
        if (listImages != null && listImages.size() > 0) {
            photoSpammedStatuses = new Boolean[listImages.size()];
            for (int i = 0; i < listImages.size(); i++) {
                PlaceImage placeImage = listImages.get(i);
                if (placeImage != null && placeImage.getUserId() != null) {
                    photoSpammedStatuses[i] = placeImage.isSpammed();
                }
            }
        }
        return photoSpammedStatuses;
    }

    /**
     * Builds one tag per image as "userId|imageId", for example "42|img7"; onDeletePhoto splits
     * this back on "|" to get the image id. A null user id becomes the text "null" through string
     * concatenation. Returns null for a null or empty list.
     */
    private String[] getTags(ArrayList<PlaceImage> listImages) {
        String[] tags = null;

        if (listImages != null && listImages.size() > 0) {
            tags = new String[listImages.size()];

            for (int i = 0; i < listImages.size(); i++) {
                PlaceImage placeImage = listImages.get(i);
                tags[i] = placeImage.getUserId() + "|" + placeImage.getImageId();
            }
        }
        return tags;
    }

    /**
     * Names of the uploaders, index-aligned with the image list; null for a null or empty list.
     */
    private String[] getUserNames(ArrayList<PlaceImage> listImages) {
        String[] addedBy = null;
        if (listImages != null && listImages.size() > 0) {
            addedBy = new String[listImages.size()];
            for (int i = 0; i < listImages.size(); i++) {
                PlaceImage placeImage = listImages.get(i);
                addedBy[i] = placeImage.getUserName();
            }
        }
        return addedBy;
    }

    /**
     * Hides every POI-only card and row, including the review, photo and street-view cards and the
     * call, hours, website, W3W, wheelchair and edit rows.
     */
    private void hideLayoutsForNonPoiPlace() {
        cvNoReviews.setVisibility(View.GONE);
        cvReviews.setVisibility(View.GONE);
        cvPhotos.setVisibility(View.GONE);
        cvNearByStreetVision.setVisibility(View.GONE);
        tvDescription.setVisibility(View.GONE);
        descBar.setVisibility(View.GONE);
        llMissingInfo.setVisibility(View.GONE);
        llCall.setVisibility(View.GONE);
        llOpeningHours.setVisibility(View.GONE);
        llWebsite.setVisibility(View.GONE);
        llW3W.setVisibility(View.GONE);
        llIsWheelchair.setVisibility(View.GONE);
        llEditDetails.setVisibility(View.GONE);
    }

    /**
     * Reads the place from the bottom-sheet manager, binds the detail views and wires their
     * listeners, then builds three tabs whose selection swaps which cards are visible. Must run
     * before setViews, which uses every bound view.
     */
    private View init(View view) {
        // The manager's detail object must already exist; a null object here throws before any
        // view is bound.
        mPlace = ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().getObject().getPlace();

        initBottomViews(view);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        llMailingAddress = view.findViewById(R.id.ll_poi_details_mailing_address);
        llMailingAddress.setOnLongClickListener(this);
        llOpeningHours = view.findViewById(R.id.ll_poi_details_opening_hours);
        ll_timings = view.findViewById(R.id.ll_timings);

        llOpeningHoursEdit = view.findViewById(R.id.ll_poi_details_opening_hours_edit);
        llCall = view.findViewById(R.id.ll_poi_details_call);
        // A method reference to onClick, so these rows go through the same one-second debounce as
        // views given this.
        llCall.setOnClickListener(this::onClick);
        llCallEdit = view.findViewById(R.id.ll_poi_details_call_edit);
        riv_edit_profile_user_image = view.findViewById(R.id.riv_edit_profile_user_image);
        llWebsite = view.findViewById(R.id.ll_poi_details_website);
        llWebsite.setOnClickListener(this::onClick);
        llW3W = view.findViewById(R.id.ll_poi_details_w3w);
        llW3W.setOnLongClickListener(this);
        llIsWheelchair = view.findViewById(R.id.ll_poi_details_is_wheelchair);
        llWebsiteEdit = view.findViewById(R.id.ll_poi_details_website_edit);
        llMissingInfo = view.findViewById(R.id.ll_poi_details_missing_info);
        llEditDetails = view.findViewById(R.id.ll_poi_details_edit_details);
        rlPhotos = view.findViewById(R.id.rl_poi_details_images);
        rlNearByStreetVision = view.findViewById(R.id.rl_poi_details_near_by_street_vision);
        cvNearByStreetVision = view.findViewById(R.id.cv_poi_details_near_by_street_vision);
        ivNearByStreetVision = view.findViewById(R.id.iv_poi_details_near_by_street_vision);
        // Starts hidden; setViews also leaves it GONE in both of its branches.
        cvNearByStreetVision.setVisibility(View.GONE);

        rvReviews = view.findViewById(R.id.rv_place_details_reviews);
        scrollView = view.findViewById(R.id.nsv_poi_details);
        tvCallPhone = view.findViewById(R.id.tv_poi_details_call);
        tvW3w = view.findViewById(R.id.tv_poi_details_w3w);
        tvMailingAddress = view.findViewById(R.id.tv_poi_details_full_mailing_address);
        tvReviewLabel = view.findViewById(R.id.tv_poi_details_label_reviews);
        tvTimings = view.findViewById(R.id.tv_poi_details_timings);
        tvWebsite = view.findViewById(R.id.tv_poi_details_website);
        tvIsWheelchair = view.findViewById(R.id.tv_poi_details_is_wheelchair);
        tvDescription = view.findViewById(R.id.tv_poi_details_description);
        ivPhoto = view.findViewById(R.id.iv_poi_details_photo);
        iv_image_timing = view.findViewById(R.id.iv_image_timing);

        tvPhotoCount = view.findViewById(R.id.tv_poi_details_photos_count);
        cvDescription = view.findViewById(R.id.cv_poi_details_description);
        cvReviews = view.findViewById(R.id.cv_poi_details_reviews);
        cvNoReviews = view.findViewById(R.id.cv_poi_details_no_reviews);
        cvPhotos = view.findViewById(R.id.cv_poi_details_photos);
        btnAddReview = view.findViewById(R.id.btn_poi_detail_add_review);
        btnAddPhoto = view.findViewById(R.id.btn_poi_details_add_photo);
        btnAddReview.setOnClickListener(this);
        btnAddPhoto.setOnClickListener(this);
        rlNearByStreetVision.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        tvPhotoCount.setOnClickListener(this);
        llCallEdit.setOnClickListener(this);
        llWebsiteEdit.setOnClickListener(this);
        llOpeningHoursEdit.setOnClickListener(this);
        llEditDetails.setOnClickListener(this);
        cvNoReviews.setOnClickListener(this);
        descBar = view.findViewById(R.id.view_poi_detail_desc_bar);

        // Tabs are added after the views are bound; the tab positions 0, 1 and 2 are what the
        // listener below switches on.
        view.invalidate();
        tabLayout.addTab(tabLayout.newTab().setText("Overview"));
        tabLayout.addTab(tabLayout.newTab().setText("Photos"));
        tabLayout.addTab(tabLayout.newTab().setText("Reviews"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter is given the activity's fragment manager and the tab count, three here.
        final PoiDetailsAdapter adapter = new PoiDetailsAdapter(getActivity(), getActivity().getSupportFragmentManager(),
                tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Pager page changes are mirrored into the tab layout.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Both selection and reselection run the same visibility rules, so tapping the current tab
        // again restores its layout.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Overview shows the description, the no-reviews card and the review list; it
                // leaves the photo card as it was.
                if (tab.getPosition() == 0) {
                    viewPager.setVisibility(View.GONE);
                    cvDescription.setVisibility(View.VISIBLE);
                    cvNoReviews.setVisibility(View.VISIBLE);
                    rvReviews.setVisibility(View.VISIBLE);

                } else {
                    viewPager.setVisibility(View.GONE);
                    viewPager.setCurrentItem(tab.getPosition());
                    if (tab.getPosition() == 1) {
                        cvDescription.setVisibility(View.GONE);
                        cvNoReviews.setVisibility(View.GONE);
                        rvReviews.setVisibility(View.GONE);
                        cvPhotos.setVisibility(View.VISIBLE);
                    } else if (tab.getPosition() == 2) {
                        cvDescription.setVisibility(View.GONE);
                        cvNoReviews.setVisibility(View.VISIBLE);
                        rvReviews.setVisibility(View.VISIBLE);
                        cvPhotos.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Photos hides description and reviews and shows the photo card; Reviews shows the
                // review cards and hides description and photos.
                if (tab.getPosition() == 0) {
                    viewPager.setVisibility(View.GONE);
                    cvDescription.setVisibility(View.VISIBLE);
                    cvNoReviews.setVisibility(View.VISIBLE);
                    rvReviews.setVisibility(View.VISIBLE);

                } else {
                    viewPager.setVisibility(View.GONE);
                    viewPager.setCurrentItem(tab.getPosition());
                    if (tab.getPosition() == 1) {
                        cvDescription.setVisibility(View.GONE);
                        cvNoReviews.setVisibility(View.GONE);
                        rvReviews.setVisibility(View.GONE);
                        cvPhotos.setVisibility(View.VISIBLE);
                    } else if (tab.getPosition() == 2) {
                        cvDescription.setVisibility(View.GONE);
                        cvNoReviews.setVisibility(View.VISIBLE);
                        rvReviews.setVisibility(View.VISIBLE);
                        cvPhotos.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

        });
        return view;
    }

    /**
     * Puts the bitmap into the prompt and wires its buttons. Submit stops when offline and
     * otherwise hides the dialog; Cancel dismisses it. After hide the dialog reports not showing,
     * so dismissAlertDialog leaves it and keeps the field set.
     */
    private void initPhotoUploadDialog(View promptView, final AlertDialog dialogCustom, Bitmap bitmap) {
        Button btnCancel = promptView.findViewById(R.id.btn_dialog_poi_upload_photo_cancel);
        Button btnSubmit = promptView.findViewById(R.id.btn_dialog_poi_upload_photo_submit);
        ImageView ivUploadPhoto = promptView.findViewById(R.id.iv_poi_upload_photo);
        ivUploadPhoto.setImageBitmap(bitmap);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConnectionUtils.isInternetConnectionAvailable(requireContext(), true))
                    return;
                dialogCustom.hide();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCustom.dismiss();
            }
        });

        dialogCustom.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * The overflow menu is anchored to the More row.
     */
    private void onMoreClicked(View view) {
        ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().showOverflowMenu(llMore);
    }

    /**
     * Builds full-size and thumbnail URL arrays from mPlace's images, plus names, spam flags and
     * tags from the helpers, and opens the gallery. All arrays share the list's order, so a
     * gallery position is also an index into mPlace.getListImages(). Any exception from the
     * gallery builder is printed and dropped.
     */
    private void loadPoiImagesGallery() {
        pauseCurrentPlayingAudioIfAny();

        // For an empty list these arrays have length 0 while the helper arrays passed below are
        // null.
        String[] IMGS_URL = new String[mPlace.getListImages().size()];

        String[] IMGS_URL_THUMBS = new String[mPlace.getListImages().size()];

        for (int i = 0; i < mPlace.getListImages().size(); i++) {
            IMGS_URL[i] = mPlace.getListImages().get(i).getImageUrl();
            IMGS_URL_THUMBS[i] = mPlace.getListImages().get(i).getImageUrlThumb();
        }

        try {
            ImageGallery.with(requireContext())
                    .imagesThumbs(IMGS_URL_THUMBS)
                    .images(IMGS_URL)
                    .colorResToolbarNavigationIcon(android.R.color.black)
                    .colorResToolbarTitle(android.R.color.black)
                    .colorResToolbarBg(android.R.color.white)
                    .colorResProgressBarLoading(R.color.app_color_greenish)
                    .addedBy(getUserNames(mPlace.getListImages()))
                    .photoSpammedStatuses(getPhotosSpammedStatuses(mPlace.getListImages()))
                    .tags(getTags(mPlace.getListImages()))
                    .userId(AppPreferences.getInstance(requireContext()).getUserId())
                    .addOnPhotoListener(new OnPhotoListener() {
                        @Override
                        public void onPhotoInAppropriate(int position) {
                            // The callback can arrive after the fragment is detached, when
                            // requireContext would throw.
                            if (mPlace == null || !isAdded())
                                return;
                            if (mPlace.getListImages() == null || mPlace.getListImages().isEmpty())
                                return;
                            // The gallery position is used directly as the list index, so the list
                            // must not have changed since the gallery opened.
                            PlaceImage placeImage = mPlace.getListImages().get(position);
                            // The local flag is set before the request, so it stays true even if
                            // the report is refused or the device is offline.
                            placeImage.setSpammed(true);
                            markPhotoAsInappropriate(placeImage.getImageId());
                            ImageGallery.with(requireContext()).reloadPagerForSpam(position, true);
                        }

                        @Override
                        public void onRemovePhoto(int position, Object object) {
                            // Removal needs a signed-in user; others get the sign-in dialog.
                            if (!isAdded())
                                return;
                            if (AppPreferences.getInstance(requireContext()).isUserLoggedIn())
                                onDeletePhoto(position, object);
                            else DialogUtils.showSignInDialog(requireContext());
                        }
                    })
                    .start();
        } catch (Exception e) {
            // Builder failures leave the page as it was.
            e.printStackTrace();
        }
    }

    /**
     * Sends a report for one image with the same dialog and error handling as deletePhoto; a reply
     * with status "1" shows the server's "message", any other status shows its "error".
     */
    private void markPhotoAsInappropriate(String imageId) {
        if (!ConnectionUtils.isInternetConnectionAvailable(requireContext(), true))
            return;

        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.cancel();
        mProgressDialog = DialogUtils.createProgressDialog(requireContext(), null, requireContext().getString(R.string.dialog_please_wait), false, false);
        mProgressDialog.show();

        // The keys differ from deletePhoto: "user_id" and "poi_image_id" instead of "userid" and
        // "image_id".
        String placeId = mPlace.getId();
        String userId = AppPreferences.getInstance(requireContext()).getUserId();
        String url = URLManager.getInstance(requireContext()).getServiceUrlReportPhotoAsInAppropriate();

        Map<String, String> params = new HashMap<>();
        params.put("id", placeId);
        params.put("user_id", userId);
        params.put("poi_image_id", imageId);
        params.put("access_token", AppPreferences.getInstance(requireContext()).getUserAccessToken());

        // Earlier pending report requests under this fixed tag are cancelled before the new one is
        // sent.
        RequestManager.getInstance(requireContext()).cancelAllRequestsForTag("hrfLSaxS9gLtaGfrMMudK7juaGEkZLy2gZidegLITDk=");
        NetworkCallsHandler.getInstance(requireContext()).getServiceUrlReportPhotoAsInAppropriate(Request.Method.POST, url, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                if (e instanceof NetworkError || e instanceof ServerError || e instanceof TimeoutError) {
                    CommonUtilities.toastLong(requireContext(), requireContext().getString(R.string.str_no_internet));
                }
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.cancel();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.getString("status").equals("1")) {

                        CommonUtilities.toastShort(requireContext(), responseObject.getString("message"));

                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.cancel();
                        return;
                    }
                    CommonUtilities.toastShort(requireContext(), responseObject.getString("error"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.cancel();
            }
        });
    }

    /**
     * The gallery hands back the image's tag; only a String is handled and any other object is
     * ignored.
     */
    private void onDeletePhoto(int position, Object object) {
        if (object instanceof String) {
            String str = String.valueOf(object);
            // "|" is the regex alternation sign, so it is escaped; "42|img7" splits into ["42",
            // "img7"] and index 1 is the image id. A tag without "|" throws
            // ArrayIndexOutOfBoundsException.
            String temp[] = str.split("\\|");
            String imageId = temp[1];
            deletePhoto(imageId, position);
        }
    }

    /**
     * Opens the picker hosted by the map fragment, for one image, without the camera, in folder
     * mode, right-to-left when Urdu is on, with results sent back to this fragment. Nothing
     * happens when the map fragment is not found.
     */
    private void onPickClick() {
        FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);

        if (fragmentMap != null) {
            HImagePicker.getInstance().config(new ConfigIPicker(fragmentMap)
                            .setLayoutDirection(AppPreferences.getInstance(requireContext()).isUrduEnabled() ? "rtl" : "ltr")
                            .setListener(this)
                            .setSingleTrue()
                            .setShowCamera(false)
                            .setFolderModeTrue()
                            .setDirPath(getCustomDirectoryPath(requireContext()))
            ).load();
        }
    }


    /**
     * Takes the first picked image, decodes it from its file path, scales and rotates it, writes
     * it back to the same URI and shows the upload prompt. Any failure, including an empty list,
     * is printed and dropped; the picker is released in every case.
     */
    @Override
    public void onImagesPicked(int requestCode, int resultCode, ArrayList<Image> imagesList, boolean wholeSelection) {


        try {
            // Uri.parse returns an object for any non-null path, so a null path throws here and
            // lands in the catch.
            targetUri = Uri.parse(imagesList.get(0).getPath());
            if (targetUri != null) {


                // longest screen side in pixels
                DisplayMetrics displayMetrics = requireContext().getResources().getDisplayMetrics();
                // For a 1080 x 2340 screen this is 2340, whatever the orientation.
                int destWidthPx = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

                String selectedImagePath = FileUtils.getPath(requireContext(), targetUri);

                Bitmap photo = BitmapFactory.decodeFile(selectedImagePath);
                // The orientation is read from the file's own metadata before the bitmap is
                // rotated to upright.
                Bitmap mScaledBitmap = ImageProcessor.scaleAndRotate(photo, destWidthPx, ImageProcessor.getImageOrientation(selectedImagePath));

                // The scaled image overwrites the file at the picked URI.
                ImageProcessor.saveBitmap(targetUri, mScaledBitmap);

                showUploadDialog(mScaledBitmap);
            } else {
                CommonUtilities.toastShort(requireContext(), "Unable to retrieve image, please retake...");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try so the picker instance is released even when processing failed.
        HImagePicker.getInstance().onDestroy();
    }

    /**
     * The picker is released only when the flag is false; with true its instance is kept.
     */
    @Override
    public void onDismissed(boolean isClosed) {
        if (!isClosed)
            HImagePicker.getInstance().onDestroy();
    }

    /**
     * Invalid strings are logged and ignored. A value holding ";" or, after trimming, "," goes to
     * the chooser, for example "a.com; b.com"; a single site opens directly, trimmed.
     */
    private void onWebsiteClick(String url) {
        if (!StringUtils.isValidString(url)) {
            CommonUtilities.log_e(TAG, "PlaceDetailsManager::onWebsiteClick: Invalid website string");
            return;
        }

        if (url.contains(";") || url.trim().contains(",")) {
            showWebsitesDialog(url);
            return;
        }
        IntentUtils.openURLInWebBrowser(requireContext(), url.trim());
    }

    /**
     * Copies the address or the W3W text. The toast and the true result are reached for any view,
     * and returning true consumes the long press so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ll_poi_details_mailing_address:
                copyToClipboard(tvMailingAddress.getText().toString());
                break;

            case R.id.ll_poi_details_w3w:
                copyToClipboard(tvW3w.getText().toString());
                break;

            default:
                break;
        }
        CommonUtilities.toastLong(requireContext(), requireContext().getResources().getString(R.string.address_copied));
        return true;
    }

    /**
     * Restaurants and hostels, matched by sub-category name in any case, open ActivityAddReview
     * with the place id; all other places open the review fragment, whose callback is forwarded to
     * onReviewAdded here. The sub-category name must be non-null.
     */
    private void openRatingReviewForm() {
        if (mPlace.getSubCategoryName().equalsIgnoreCase("RESTAURANT") || mPlace.getSubCategoryName().
                equalsIgnoreCase("HOSTEL")) {
            Intent intent = new Intent(requireContext(), ActivityAddReview.class);
            intent.putExtra("key_bundle", mPlace.getId());
            // Started from the activity with request code 10003, so the result is delivered to the
            // activity, not to this fragment.
            requireActivity().startActivityForResult(intent, 10003);
        } else
            ActivityMain.addUserFragmentActivity(new FragmentAddReviewRevamp(getContext(), mPlace,
                            new FragmentAddReviewRevamp.IAddReview() {
                                @Override
                                public void onReviewAdded(Review review, double ratingValue, String points) {
                                    FragmentPoiDetails.this.onReviewAdded(review, ratingValue, points);
                                }
                            }, false),
                    FragmentAddReviewRevamp.class.getSimpleName());
    }

    /**
     * Does nothing until populateReviewsList has created the adapter, that is, on pages without
     * reviews.
     */
    private void pauseCurrentPlayingAudioIfAny() {
        if (recyclerViewAdapterReviews == null)
            return;
        if (recyclerViewAdapterReviews.getAudioPlayerHelper() == null)
            return;
        recyclerViewAdapterReviews.getAudioPlayerHelper().pauseCurrentPlayingAudio();
    }

    /**
     * Single click handler for the views given this in init, switched on view id.
     */
    @Override
    public void onClick(View v) {
        // With a click accepted at 5000 ms, a click at 5600 ms is dropped and one at 6000 ms
        // passes, since 6000 - 5000 is not below 1000.
        long currentTime = SystemClock.elapsedRealtime();
        // ignore clicks that come within a second of the previous one
        if (currentTime - mLastClickTime < 1000L) {
            return;
        }
        // Only accepted clicks move the timestamp, so rapid taps do not keep extending the blocked
        // window.
        mLastClickTime = SystemClock.elapsedRealtime();

        // The mailing-address case only pauses audio; copying is done by onLongClick.
        switch (v.getId()) {
            case R.id.btn_poi_details_add_photo:
                pauseCurrentPlayingAudioIfAny();
                if (AppPreferences.getInstance(requireContext()).isUserLoggedIn()) {
                    MyApplication.sendActionEvent("PoiDetails Add Photo", "POI_Details_Feature");
                    this.onPickClick();
                } else {
                    DialogUtils.showSignInDialog(requireContext());
                }
                break;

            case R.id.iv_poi_details_photo:
                loadPoiImagesGallery();
                break;

            case R.id.ll_poi_details_call:
                pauseCurrentPlayingAudioIfAny();
                // trim requires a non-null phone; a blank number shows "not available" instead of
                // opening the chooser.
                if (TextUtils.isEmpty(mPlace.getPhone().trim())) {
                    CommonUtilities.toastShort(requireContext(), requireContext().getString(R.string.not_available));
                } else
                    callPhone();
                break;

            case R.id.ll_poi_details_mailing_address:
                pauseCurrentPlayingAudioIfAny();
                break;

            case R.id.ll_poi_details_website:
                pauseCurrentPlayingAudioIfAny();
                MyApplication.sendActionEvent("POI Details: Website", "POI Detail Label Click");
                onWebsiteClick(mPlace.getWebsite());
                break;

            case R.id.ll_poi_details_edit_details:
                pauseCurrentPlayingAudioIfAny();
                MyApplication.sendActionEvent("PoiDetails Edit", "POI_Details_Feature");
                // All four edit entries open the form the same way and differ only in their
                // analytics labels.
                callFragmentPOIEdit(true);
                break;

            case R.id.ll_poi_details_call_edit:
                pauseCurrentPlayingAudioIfAny();
                MyApplication.sendActionEvent("Edit POI Details: Call", "POI Detail Label Click");
                callFragmentPOIEdit(true);
                break;

            case R.id.ll_poi_details_opening_hours_edit:
                pauseCurrentPlayingAudioIfAny();
                MyApplication.sendActionEvent("Edit POI Details: Opening Hours", "POI Detail Label Click");
                callFragmentPOIEdit(true);
                break;

            case R.id.ll_poi_details_website_edit:
                pauseCurrentPlayingAudioIfAny();
                MyApplication.sendActionEvent("Edit POI Details: Website", "POI Detail Label Click");
                callFragmentPOIEdit(true);
                break;

            case R.id.cv_poi_details_no_reviews:
                performAddReviewTasks();
                break;

            // Street view needs a connection; Y is sent as latitude and X as longitude, and
            // nothing happens for a null place.
            case R.id.rl_poi_details_near_by_street_vision:
                pauseCurrentPlayingAudioIfAny();
                if (mPlace != null) {
                    if (ConnectionUtils.isInternetConnectionAvailable(requireContext(), true)) {
                        Intent intent = new Intent(requireContext(), ActivityStreetView.class)
                                .putExtra("key_latitude", mPlace.getY())
                                .putExtra("key_longitude", mPlace.getX())
                                .putExtra("key_type_sv_navigate", "key_sv_navigate_via_poi_details");
                        // Request code 10002 on the activity, so the result goes to the activity.
                        requireActivity().startActivityForResult(intent, 10002);
                        MyApplication.sendActionEvent("POIDetails StreetVision clicked", "StreetVision_Feature");
                    } else {
                        CommonUtilities.toastLong(requireContext(), requireContext().getString(R.string.no_internet_connection));
                    }
                }
                break;

            case R.id.cv_call:
                pauseCurrentPlayingAudioIfAny();
                if (TextUtils.isEmpty(mPlace.getPhone().trim())) {
                    CommonUtilities.toastShort(requireContext(), requireContext().getString(R.string.not_available));
                } else
                    callPhone();
                break;

            case R.id.tv_poi_details_photos_count:
                loadPoiImagesGallery();
                break;
        }
    }

    /**
     * Applies one visibility value to the four main cards.
     */
    private void setAllCardViews(int v1) {
        cvNoReviews.setVisibility(v1);
        cvReviews.setVisibility(v1);
        cvPhotos.setVisibility(v1);
        cvDescription.setVisibility(v1);
    }

    /**
     * POIs show review, more, category and counter views and hide add-as-POI; other places show
     * only add-as-POI. Add-label is hidden for both.
     */
    private void setBottomViewsVisibility(Place place) {
        boolean mPoi = place.getType().equalsIgnoreCase("poi");
        llAddLabel.setVisibility(View.GONE);
        llAddAsPoi.setVisibility(mPoi ? View.GONE : View.VISIBLE);
        llAddReview.setVisibility(mPoi ? View.VISIBLE : View.GONE);
        llMore.setVisibility(mPoi ? View.VISIBLE : View.GONE);
        tvCatName.setVisibility(mPoi ? View.VISIBLE : View.GONE);
        tvReviewsCount.setVisibility(mPoi ? View.VISIBLE : View.GONE);
        tvRating.setVisibility(mPoi ? View.VISIBLE : View.GONE);
        tvPhotosCount.setVisibility(mPoi ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the description card. Each field is shown when valid and otherwise its row is hidden
     * or its edit row is shown instead. A missing address hides the whole description card, even
     * when a description is present.
     */
    private void setViewsForDescription(Place mPlace) {
        cvDescription.setVisibility(View.VISIBLE);
        // The divider bar is shown and hidden together with the description text.
        if (StringUtils.isValidString(mPlace.getDescription())) {
            tvDescription.setVisibility(View.VISIBLE);
            descBar.setVisibility(View.VISIBLE);
            tvDescription.setText(mPlace.getDescription());
        } else {
            tvDescription.setVisibility(View.GONE);
            descBar.setVisibility(View.GONE);
        }

        if (StringUtils.isValidString(mPlace.getAddress())) {
            llMailingAddress.setVisibility(View.VISIBLE);
            tvMailingAddress.setText(mPlace.getAddress());
        } else {
            llMailingAddress.setVisibility(View.GONE);
            cvDescription.setVisibility(View.GONE);
        }

        // Hours are shown only when both open times are valid; close times are not checked. The
        // text reads, for example, "<Mon-Fri label>09:00 - 17:00", a line break, then "<Sat-Sun
        // label>10:00 - 14:00".
        if (StringUtils.isValidString(mPlace.getOpeningHoursWorkDaysOpenTime())
                && StringUtils.isValidString(mPlace.getOpeningHoursWeekendsOpenTime())) {
            String mTimings = requireContext().getString(R.string.label_mon_to_friday)
                    + mPlace.getOpeningHoursWorkDaysOpenTime()
                    + " - "
                    + mPlace.getOpeningHoursWorkDaysCloseTime()
                    + "\n"
                    + requireContext().getString(R.string.label_sat_to_sun)
                    + mPlace.getOpeningHoursWeekendsOpenTime()
                    + " - "
                    + mPlace.getOpeningHoursWeekendsCloseTime();

            llOpeningHours.setVisibility(View.VISIBLE);
            llOpeningHoursEdit.setVisibility(View.GONE);
            tvTimings.setText(mTimings);
        } else {
            llOpeningHours.setVisibility(View.GONE);
            llOpeningHoursEdit.setVisibility(View.VISIBLE);
        }
        // The literal text "null" counts as missing. When missing, the previous text is left in
        // place.
        if (StringUtils.isValidString(mPlace.getW3w()) && (!mPlace.getW3w().equals("null"))) {
            tvW3w.setText(mPlace.getW3w());
        }

        // The literal text "null" counts as missing; a missing phone shows the edit row in place
        // of the call row.
        if (StringUtils.isValidString(mPlace.getPhone()) && (!mPlace.getPhone().equals("null"))) {
            String mPhoneNumber = mPlace.getPhone();
            tvCallPhone.setText(mPhoneNumber);
            llCallEdit.setVisibility(View.GONE);
            llCall.setVisibility(View.VISIBLE);
        } else {
            llCall.setVisibility(View.GONE);
            llCallEdit.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isValidString(mPlace.getWebsite())) {
            String mWebsite = mPlace.getWebsite();
            tvWebsite.setText(mWebsite);
            llWebsiteEdit.setVisibility(View.GONE);
            llWebsite.setVisibility(View.VISIBLE);
        } else {
            llWebsite.setVisibility(View.GONE);
            llWebsiteEdit.setVisibility(View.VISIBLE);
        }
        // Shown only for the exact value "t".
        if (StringUtils.isValidString(mPlace.getIsWheelChair()) && mPlace.getIsWheelChair().equals("t")) {
            String mIsWheelChair = requireContext().getString(R.string.disabled_accessbility_available);
            tvIsWheelchair.setText(mIsWheelChair);
            llIsWheelchair.setVisibility(View.VISIBLE);
            tvIsWheelchair.setVisibility(View.VISIBLE);
        } else {
            llIsWheelchair.setVisibility(View.GONE);
            tvIsWheelchair.setVisibility(View.GONE);
        }
        // Tapping the hours row expands or collapses the timings block and flips the arrow; each
        // call replaces the previous listener.
        llOpeningHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ll_timings.getVisibility() == View.VISIBLE) {
                    iv_image_timing.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down));
                    ll_timings.setVisibility(View.GONE);
                } else {
                    iv_image_timing.setImageDrawable(getResources().getDrawable(R.drawable.ic_spinner_up));
                    ll_timings.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    /**
     * With a positive review count and a non-empty list, the label reads "<Reviews> (3)" for a
     * count of "3" and the list is shown. A null list shows the no-reviews card. A non-null empty
     * list changes no card visibility. The rating bar is set in every branch.
     */
    private void setViewsForReviews(Place place) {

        // The count is parsed as a double, so "3" and "3.0" both pass here; a non-numeric count
        // throws.
        if (Double.parseDouble(place.getReviewsCount()) > 0) {

            if (place.getListReviews() != null) {

                if (place.getListReviews().size() > 0) {
                    String mLabelReviews = requireContext().getString(R.string.reviews) + " (" + place.getReviewsCount() + ")";
                    tvReviewLabel.setText(mLabelReviews);
                    populateReviewsList(place, place.getListReviews());
                    cvReviews.setVisibility(View.VISIBLE);
                    cvNoReviews.setVisibility(View.GONE);
                }
            } else {
                cvReviews.setVisibility(View.GONE);
                cvNoReviews.setVisibility(View.VISIBLE);
            }
            // Float.valueOf throws on a non-numeric rating, so the rating must be a number string.
            String strRating = place.getRatingValue();
            rbRating.setRating(Float.valueOf(strRating));

        } else {
            String strRating = place.getRatingValue();
            rbRating.setRating(Float.valueOf(strRating));
            cvReviews.setVisibility(View.GONE);
            cvNoReviews.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The toggle and icon flip first, except for a home or office place, which stays saved until
     * its removal dialog is confirmed. Then the bottom-sheet manager is asked to act on the place
     * with false as its second argument.
     */
    public void performFavorite(Place place) {

        // Unlike setViews, the tag is not null-checked here, so a checked toggle needs a non-null
        // favorite tag.
        if (tbFavorite.isChecked()) {
            if (!place.getFavoriteTypeTag().equalsIgnoreCase("home") && !place.getFavoriteTypeTag().equalsIgnoreCase("office")) {
                tbFavorite.setChecked(false);
                iv_fav.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_unsaved));
            }
        } else {
            tbFavorite.setChecked(true);
            iv_fav.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark));

        }
        // Runs whichever way the toggle went, so the manager sees every tap.
        ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().performFavorite(place, false);

    }

    /**
     * Shows the reviews in a fresh adapter and wires its edit and remove callbacks, which write
     * the new rating and counts back into the place, save the place locally and report the change
     * to profile sync. Also installs the scroll listener that pauses audio and replaces the login
     * listener. Nothing is wired for a null or empty list.
     */
    private void populateReviewsList(final Place place, final ArrayList<Review> listReviews) {
        // Stored before the check so the field follows the place's list even when it is empty.
        this.listReviews = listReviews;
        if (listReviews != null && listReviews.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
            rvReviews.setLayoutManager(layoutManager);
            // The adapter gets the fragment's root view, so this must run after the view exists.
            recyclerViewAdapterReviews = new RecyclerViewAdapterReviews(requireContext(), getView(), place);

            recyclerViewAdapterReviews.setListReviews(this.listReviews);
            rvReviews.setAdapter(recyclerViewAdapterReviews);
            // With nested scrolling off the list scrolls with the page, which is what triggers the
            // scroll listener below.
            rvReviews.setNestedScrollingEnabled(false);
            // Edit keeps the count, updates the rating from the helper's value, saves the place
            // and reports it as edited.
            recyclerViewAdapterReviews.getReviewUpdateHelper().setOnReviewOptionsListener(new ReviewUpdateHelper.ReviewOptions() {
                @Override
                public void onReviewEdit(Review review, String newRatingValue) {
                    recyclerViewAdapterReviews.notifyDataSetChanged();
                    place.setRatingValue(newRatingValue);
                    rbRating.setRating(Float.valueOf(place.getRatingValue()));
                    MyApplication.getInstance().getDatabaseHandler().insertOrUpdatePlace(place, DateTimeUtils.getCurrentTimeStamp());
                    ArrayList<Place> list = new ArrayList<>();
                    list.add(place);
                    ClassISyncProfile.getInstance().reviewsEdited(list);
                }

                // Remove drops the item, takes the new count from the adapter (3 becomes 2, label
                // "<Reviews> (2)"), and at 0 sets the rating to "0" and swaps in the no-reviews
                // card.
                @Override
                public void onReviewRemoved(Review review, String newRatingValue) {
                    recyclerViewAdapterReviews.removeItem(review);
                    place.setRatingValue(newRatingValue);
                    rbRating.setRating(Float.valueOf(place.getRatingValue()));
                    String reviewCount;
                    int count = recyclerViewAdapterReviews.getItemCount();
                    place.setReviewsCount(String.valueOf(count));
                    if (count <= 0) {
                        if (AppPreferences.getInstance(requireContext()).isUrduEnabled())
                            reviewCount = "0 " + requireContext().getString(R.string.reviews) + " ";

                        else
                            reviewCount = " 0 " + requireContext().getString(R.string.reviews);

                        place.setRatingValue(String.valueOf(0));
                        rbRating.setRating(Float.valueOf(place.getRatingValue()));
                        cvReviews.setVisibility(View.GONE);
                        cvNoReviews.setVisibility(View.VISIBLE);
                    } else {

                        String labelReviews = requireContext().getString(R.string.reviews) + " (" + count + ")";
                        tvReviewLabel.setText(labelReviews);
                        reviewCount = " " + count + " " + requireContext().getString(R.string.reviews);
                    }
                    MyApplication.getInstance().getDatabaseHandler().insertOrUpdatePlace(place, DateTimeUtils.getCurrentTimeStamp());
                    // The current user's profile must exist locally; it is used without a null
                    // check and its review count goes down by one.
                    Profile profile = MyApplication.getInstance().getDatabaseHandler().getProfile(AppPreferences.getInstance(requireContext()).getUserId(), null);
                    profile.setReviewsCount(profile.getReviewsCount() - 1);
                    ClassILogin.getInstance().setDrawerViewsForProfile(profile);
                    MyApplication.getInstance().getDatabaseHandler().updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());
                    // Sync is told the place id of the deleted review.
                    ArrayList<String> list2 = new ArrayList<>();
                    list2.add(place.getId());
                    ClassISyncProfile.getInstance().reviewsDeleted(list2);
                }

                @Override
                public void onReviewClicked(Review review) {

                }
            });

            // Set on each call, replacing any earlier scroll listener.
            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> pauseAudioOnScroll(v, scrollX, scrollY, oldScrollX, oldScrollY));
            // One listener per page, replaced on each call and removed with the view.
            ClassILogin.getInstance().removeListener(loginListener);
            loginListener = new ClassILogin.ILogin() {
                @Override
                public void onLogin(String message, boolean status) {

                }

                @Override
                public void setDrawerViewsForProfile(Profile profile) {

                }
            };
            // Added after the earlier instance was removed, so at most one instance from this page
            // is registered.
            ClassILogin.getInstance().addListener(loginListener);
        }
    }

    /**
     * The photo card is always shown; the thumbnail row appears only for a non-empty list. The
     * label uses the list size, for example 4 followed by the photos string, not the stored photo
     * count. The first image is loaded when its URL is non-empty and the image is cleared
     * otherwise.
     */
    public void setViewsForPhotos(Place mPlace) {

        cvPhotos.setVisibility(View.VISIBLE);
        if (mPlace.getListImages() != null) {
            if (mPlace.getListImages().size() > 0) {
                rlPhotos.setVisibility(View.VISIBLE);

                String mPhotoCount = mPlace.getListImages().size() + requireContext().getString(R.string.photos);
                tvPhotoCount.setText(mPhotoCount);
                if (!TextUtils.isEmpty(mPlace.getListImages().get(0).getImageUrl())) {
                    PicassoUtils.displayPOIImage(requireContext(), mPlace.getListImages().get(0).getImageUrl(), ivPhoto);
                } else {
                    ivPhoto.setImageDrawable(null);
                }
            } else {
                rlPhotos.setVisibility(View.GONE);
            }
        } else {
            rlPhotos.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the upload prompt around the scaled bitmap and shows it as the current mAlertDialog.
     */
    private void showUploadDialog(Bitmap bitmap) {
        // Bottom padding is 5 dp in pixels; at density 2.75 it is 13.75, cast down to 13.
        final float scale = requireContext().getResources().getDisplayMetrics().density;

        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater no prompt can be built, so the picked image is dropped silently.
        if (inflater == null)
            return;

        View promptView;
        promptView = inflater.inflate(R.layout.layout_poi_detail_upload_photo, null);
        promptView.setPadding(0, 0, 0, (int) (scale * 5.0f));
        // The previous dialog is closed before the field is overwritten with the new one.
        dismissAlertDialog();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(promptView);

        mAlertDialog = dialogBuilder.create();
        // Listeners are attached before show so the buttons work from the first frame.
        initPhotoUploadDialog(promptView, mAlertDialog, bitmap);
        mAlertDialog.show();
    }

    /**
     * The previous dialog is closed even when the string turns out invalid.
     */
    private void showWebsitesDialog(String mWebsite) {
        dismissAlertDialog();
        if (!StringUtils.isValidString(mWebsite))
            return;

        // Trims, removes every space and turns ";" into ",", then splits; "a.com; b.com,c.com"
        // becomes three entries. "a.com,,b.com" keeps an empty middle entry.
        final List<String> websites = Arrays.asList(mWebsite.trim().replace(" ", "").replace(";", ",").split(","));
        final String[] websitesCharSequence = websites.toArray(new String[websites.size()]);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Open launches the checked site, trimmed; index 0 is pre-checked, so a site is
                // always selected.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        int index = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        IntentUtils.openURLInWebBrowser(requireContext(), websites.get(index).trim());
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog.Builder builder1 = new AlertDialog.Builder(requireContext());
        builder1.setTitle("Select Website");
        builder1.setPositiveButton("Open", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener)
                .setSingleChoiceItems(websitesCharSequence, 0, null)
                .setCancelable(true);

        mAlertDialog = builder1.create();
        mAlertDialog.show();
    }

    /**
     * The field is cleared only when a showing dialog was dismissed; a hidden or already dismissed
     * dialog stays referenced.
     */
    public void dismissAlertDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Binds the header views and starts the ripple on the navigation button. Must run before
     * setBottomViews, which fills these views.
     */
    public void initBottomViews(View layoutView) {
        ll_header_slideDown = layoutView.findViewById(R.id.ll_header_slideDown);
        viewSlideDown = layoutView.findViewById(R.id.viewSlideDown);
        viewSlideDown.setVisibility(View.VISIBLE);
        iv_fav = layoutView.findViewById(R.id.iv_fav);
        llBack = layoutView.findViewById(R.id.ll_back);
        ivBackArrow = layoutView.findViewById(R.id.iv_back);
        rv_poi_images = layoutView.findViewById(R.id.rv_poi_images);
        tvBottomTitle = layoutView.findViewById(R.id.tv_bs_poi_details_name);
        tv_desc = layoutView.findViewById(R.id.tv_desc);
        tv_rating_count = layoutView.findViewById(R.id.tv_rating_count);
        tv_rating = layoutView.findViewById(R.id.tv_rating);
        tv_timing = layoutView.findViewById(R.id.tv_timing);
        tvCatName = layoutView.findViewById(R.id.tv_bs_poi_details_cat);
        tvAddressShort = layoutView.findViewById(R.id.tv_poi_details_address_short);
        rbRating = layoutView.findViewById(R.id.rb_poi);
        llAddReview = layoutView.findViewById(R.id.ll_poi_details_add_review);
        llFavorites = layoutView.findViewById(R.id.ll_poi_details_favorite);
        llShare = layoutView.findViewById(R.id.ll_poi_details_share);
        llMore = layoutView.findViewById(R.id.ll_poi_details_more);
        llAddLabel =layoutView.findViewById(R.id.ll_share_location_details_add_label);
        llAddAsPoi = layoutView.findViewById(R.id.ll_poi_details_addaspoi);
        tbFavorite = layoutView.findViewById(R.id.tb_poi_details_favorite);
        tvReviewsCount = layoutView.findViewById(R.id.tv_search_result_list_reviews);
        tvRating = layoutView.findViewById(R.id.tv_search_result_list_rating);
        tvPhotosCount = layoutView.findViewById(R.id.tv_photos_count);
        mFabnavigation2 = layoutView.findViewById(R.id.bs_fab2);
        cv_call = layoutView.findViewById(R.id.cv_call);
        cv_share2 = layoutView.findViewById(R.id.cv_share2);
        ll_bottom_view = layoutView.findViewById(R.id.ll_bottom_view);
        navigationRippleBg = layoutView.findViewById(R.id.content);
        navigationRippleBg.startRippleAnimation();

        // Any touch event on the strip, down, move or up, pops the user activity, so one gesture
        // can call popUserActivity more than once. Returning false leaves the event unconsumed.
        viewSlideDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityMain.mUserActivityNavigator.popUserActivity();
                return false;
            }
        });
    }

    /**
     * Renders the page for a place: favorite pins tagged "fav_pins" lose every card, other non-POI
     * places show only their address, and POIs get description, photo and review cards. Then the
     * Photos tab is selected when the arguments ask for it. A null place is ignored.
     */
    public void setViews(final Place place) {

        if (place == null)
            return;
        mPlace = place;
        // Runs on every render, including the one after a new review.
        addToTimeline(place);
        setBottomViews(place);


        // The tag is null-checked and trimmed here before the case-insensitive compare.
        if (place.getFavoriteTypeTag() != null && place.getFavoriteTypeTag().trim().equalsIgnoreCase("fav_pins")) {

            Location mLocation = new Location("shared_loc");
            mLocation.setLatitude(place.getY());
            mLocation.setLongitude(place.getX());
            // INVISIBLE keeps the card's space in the layout, unlike GONE.
            cvDescription.setVisibility(View.INVISIBLE);
            cvPhotos.setVisibility(View.GONE);
            cvReviews.setVisibility(View.GONE);
            cvNoReviews.setVisibility(View.GONE);
            cvNearByStreetVision.setVisibility(View.GONE);
            hideLayoutsForNonPoiPlace();

        } else if (!place.getType().equalsIgnoreCase("poi")) {

            // Non-POI places show the address card only when the address is valid.
            if (StringUtils.isValidString(place.getAddress())) {
                tvMailingAddress.setText(place.getAddress());
                llMailingAddress.setVisibility(View.VISIBLE);
                cvDescription.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the space of the hidden row and card.
                llMailingAddress.setVisibility(View.INVISIBLE);
                cvDescription.setVisibility(View.INVISIBLE);
            }
            hideLayoutsForNonPoiPlace();

        } else {

            // The street-vision image is loaded at 400 x 400, center-cropped, with a placeholder
            // while loading.
            if (StringUtils.isValidWebURL(place.getNearByStreetVisionUrl())) {
                cvNearByStreetVision.setVisibility(View.GONE);
                Picasso.with(requireContext())
                        .load(place.getNearByStreetVisionUrl())
                        .placeholder(R.drawable.bg_no_image)
                        .resize(400, 400).centerCrop()
                        .into(ivNearByStreetVision);
            } else {
                cvNearByStreetVision.setVisibility(View.GONE);
            }

            // Each helper sets its own card's visibility from the place's fields.
            setViewsForDescription(place);
            setViewsForPhotos(place);
            setViewsForReviews(place);

        }
        // getBoolean returns false for an absent key; getArguments itself must be non-null.
        if (getArguments().getBoolean("isPhoto")) {
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            tab.select();
            viewPager.setCurrentItem(1);
        }
        // getView must be non-null, so this is only called while the view exists.
        getView().invalidate();
    }

    /**
     * Fills the header for the place and binds its buttons. Listeners that capture the place
     * parameter act on it, while the call and share cards read mPlace when tapped. Favorite state
     * comes from the local database and the image strip needs a non-null image list.
     */
    public void setBottomViews(final Place place) {

        String name = place.getName();
        setBottomViewsVisibility(place);
        tvBottomTitle.setText(place.getName());
        tv_desc.setText(place.getCategoryName());
        tv_rating.setText(place.getRatingValue());
        tv_rating_count.setText("(" + place.getReviewsCount() + ")");
        tvCatName.setText(place.getSubCategoryName());

        // The short address row is hidden in every branch; only its text differs.
        if (place.getType().equalsIgnoreCase("poi")) {
            tvAddressShort.setText(place.getAddress());
            tvAddressShort.setVisibility(View.GONE);
        } else if (!LatLngUtils.isValidLatLng(name)) {
            // Six decimals; Y 31.5204 and X 74.3587 give "31.520400, 74.358700".
            DecimalFormat numberFormatter = new DecimalFormat("#0.000000");
            String latitude = numberFormatter.format(place.getY());
            String longitude = numberFormatter.format(place.getX());
            String latLng = latitude + ", " + longitude;
            tvAddressShort.setText(latLng);
            tvAddressShort.setVisibility(View.GONE);
        } else {
            tvAddressShort.setVisibility(View.GONE);
        }
        // The toggle and bookmark icon start from the stored favorite state.
        boolean isFavorite = MyApplication.getInstance().getDatabaseHandler().isFavoritePlaceForUser(place);

        tbFavorite.setChecked(isFavorite);
        if (tbFavorite.isChecked()) {
            iv_fav.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark));
        } else {
            iv_fav.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_unsaved));

        }

        // getListImages must be non-null for every place shown here; a non-empty list gets a
        // horizontal strip.
        if (place.getListImages().size() > 0) {
            rv_poi_images.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            rv_poi_images.setVisibility(View.VISIBLE);
            BottomSheetPoiImagesAdapter bottomSheetPoiImagesAdapter = new BottomSheetPoiImagesAdapter(place.getListImages(),
                    new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, Place place) {

                        }
                    }, getActivity());
            rv_poi_images.setAdapter(bottomSheetPoiImagesAdapter);

        } else {
            rv_poi_images.setVisibility(View.GONE);
        }

        // Set on every render, replacing the previous listeners with ones bound to this place.
        llBack.setOnClickListener(view -> onBackClicked(view));
        llAddReview.setOnClickListener(view -> onAddReviewClicked(view));
        llAddLabel.setOnClickListener(view -> ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().addLabelDialog(place));
        llFavorites.setOnClickListener(view -> onFavoriteClicked(place, view));
        llShare.setOnClickListener(view -> ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().shareDroppin(place));
        llMore.setOnClickListener(view -> onMoreClicked(view));
        mFabnavigation2.setOnClickListener(view -> ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().showRouteOverview(place));
        // Same rule as the call row in onClick: a blank phone shows "not available".
        cv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseCurrentPlayingAudioIfAny();
                if (TextUtils.isEmpty(mPlace.getPhone().trim())) {
                    CommonUtilities.toastShort(requireContext(), requireContext().getString(R.string.not_available));
                } else
                    callPhone();
            }
        });
        cv_share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // POIs with an FKey other than "-1" are shared as POIs; everything else is shared
                // as a dropped pin.
                if (mPlace.getType().equalsIgnoreCase("poi") && !mPlace.getFKey().equalsIgnoreCase("-1"))
                    IntentUtils.sharePoi(requireContext(), mPlace);
                else
                    IntentUtils.shareDroppedPin(requireContext(), mPlace);
            }
        });

        // The counters are parsed as numbers: reviews and photos with Integer.parseInt, so "3.0"
        // throws here though setViewsForReviews accepts it; rating with Float.parseFloat. A zero
        // value hides its counter and keeps its old text.
        if (place.getType().equalsIgnoreCase("poi")) {
            tvCatName.setText(place.getSubCategoryName());
            tvReviewsCount.setVisibility(Integer.parseInt(place.getReviewsCount()) > 0 ? View.VISIBLE : View.GONE);
            tvRating.setVisibility(Float.parseFloat(place.getRatingValue()) > 0 ? View.VISIBLE : View.GONE);
            tvPhotosCount.setVisibility(Integer.parseInt(place.getPhotosCount()) > 0 ? View.VISIBLE : View.GONE);
            if (Integer.parseInt(place.getReviewsCount()) > 0) {
                tvReviewsCount.setText(place.getReviewsCount());
            }
            if (Float.parseFloat(place.getRatingValue()) > 0) {
                tvRating.setText(place.getRatingValue());
            }
            if (Integer.parseInt(place.getPhotosCount()) > 0) {
                tvPhotosCount.setText(place.getPhotosCount());
            }
        }

        // The bottom action bar is hidden on this page.
        ll_bottom_view.setVisibility(View.GONE);
        // The icon runs the same favorite action as the favorite row.
        iv_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performFavorite(place);

            }
        });
        // The profile image is chosen from the stored profile: a web URL is loaded remotely, any
        // other value is read as a local URI, and a missing profile, empty source or unreadable
        // image falls back to the default picture.
        String userId = AppPreferences.getInstance(requireContext()).getUserId();
        Profile userProfile = MyApplication.getInstance().getDatabaseHandler().getProfile(userId, null);

        if (userProfile != null) {
            if (!TextUtils.isEmpty(userProfile.getImageSrc())) {
                if (StringUtils.isValidWebURL(userProfile.getImageSrc())) {
                    PicassoUtils.displayProfileImage(getActivity(), userProfile.getImageSrc(), riv_edit_profile_user_image);
                } else {
                    // A non-URL source is parsed as a content or file URI; a null result shows the
                    // default picture and a toast.
                    Bitmap profileImage = ImageProcessor.getScaledBitmapFromUri(getActivity(), Uri.parse(userProfile.getImageSrc()));
                    if (profileImage != null) {
                        riv_edit_profile_user_image.setImageBitmap(profileImage);
                    } else {
                        riv_edit_profile_user_image.setImageResource(R.drawable.ic_sidemenu_profilephoto);
                        CommonUtilities.toastLong(getActivity(), "Unable to get the profile image");
                    }
                }
            } else riv_edit_profile_user_image.setImageResource(R.drawable.ic_sidemenu_profilephoto);
        } else riv_edit_profile_user_image.setImageResource(R.drawable.ic_sidemenu_profilephoto);

    }

    /**
     * Views were bound in onCreateView, so the place read in init can now be rendered.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews(mPlace);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes this page's listener from the singleton so it stops calling into a destroyed
        // view.
        ClassILogin.getInstance().removeListener(loginListener);
    }

    /**
     * Stores the review locally and logs a timeline row, puts it at the head of mPlace's reviews,
     * sets the count and rating, renders again, saves the place and then updates the profile's
     * review count and the stored points.
     */
    @Override
    public void onReviewAdded(Review review, double ratingValue, String points) {
        // insertOrUpdate may return -1, in which case no timeline row is written but the rest
        // still runs.
        insertedReviewId = MyApplication.getInstance().getDatabaseHandler().insertOrUpdateUserReview(review);
        if (insertedReviewId != -1) {
            String mUserId = AppPreferences.getInstance(requireContext()).getUserId();
            String mDataId = String.valueOf(insertedReviewId);
            // A valid voice URL marks an audio review; anything else is a text review.
            int mDataType = StringUtils.isValidWebURL(review.getVoiceInputUrl()) ? Timeline.TimelineDataType.ADD_AUDIO_REVIEW.ordinal() : Timeline.TimelineDataType.ADD_TEXT_REVIEW.ordinal();
            String mTimeStamp = DateTimeUtils.getCurrentTimeStamp();
            Timeline mTimeline = new Timeline(mUserId, mDataId, mDataType, mTimeStamp);
            MyApplication.getInstance().getDatabaseHandler().insertTimeline(mTimeline);
        }

        // getListReviews must be non-null here; the new review goes first.
        mPlace.getListReviews().add(0, review);
        // The count becomes the list size, so a list of 2 plus the new one gives "3".
        mPlace.setReviewsCount("" + mPlace.getListReviews().size());
        // A double concatenated into text, so 4.0 becomes "4.0".
        mPlace.setRatingValue(ratingValue + "");
        // Re-render before saving, so the screen shows the new review even if the save fails.
        setViews(mPlace);
        // Saved through DatabaseHandler.getInstance rather than the application's handler used
        // elsewhere.
        DatabaseHandler.getInstance(requireContext()).insertOrUpdatePlace(mPlace, DateTimeUtils.getCurrentTimeStamp());
        Profile profile = MyApplication.getInstance().getDatabaseHandler().getProfile(
                AppPreferences.getInstance(requireContext()).getUserId(),
                null);
        profile.setReviewsCount(profile.getReviewsCount() + 1);
        // Points are integer strings: stored "120" plus earned "10" becomes "130"; a non-integer
        // in either throws NumberFormatException.
        int prevPointsCount = Integer.parseInt(AppPreferences.getInstance(requireContext()).getPoints());
        int newPointsCount = Integer.parseInt(points);
        int mPOints = prevPointsCount + newPointsCount;
        AppPreferences.getInstance(requireContext()).setPoints(String.valueOf(mPOints));
        ClassILogin.getInstance().setDrawerViewsForProfile(profile);
        MyApplication.getInstance().getDatabaseHandler().updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());
    }

    /**
     * Shared by the header's add-review row and the no-reviews card: pauses audio, then opens the
     * review form for signed-in users or the sign-in dialog otherwise.
     */
    public void performAddReviewTasks() {
        pauseCurrentPlayingAudioIfAny();
        if (AppPreferences.getInstance(requireContext()).isUserLoggedIn()) {
            MyApplication.sendActionEvent("PoiDetails Add Review button clicked", "POI_Details_Feature");
            openRatingReviewForm();
        } else {
            DialogUtils.showSignInDialog(requireContext());
        }
    }

}
