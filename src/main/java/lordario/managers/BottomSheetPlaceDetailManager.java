/*
 * Runs the place-detail bottom sheet over the map: initBottomViews inflates the sheet layout,
 * showBottomView(true) attaches it to FragmentMap's coordinator layout with a new
 * BottomSheetBehavior, the setters fill it from a Place, and removeBottomSheet tears it down. A
 * place usually arrives through showBottomView with a Place. Without a what3words string it goes
 * through fetchPlaceDetailsFromServer, fetchW3WDataFromServer, setBottomViews and
 * fetchDistanceMatrixFromServer, and finally showBottomView(true). The network callbacks and many
 * click handlers read mObject, the working detail activity. setObject or the three-argument
 * showBottomView must therefore set it before them.
 */
package lordario.managers;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.privovia.library.ImageGallery;
import com.privovia.library.OnPhotoListener;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.ActivityStreetView;
import com.miratix.tplmaps.FragmentAddEditPOI;
import com.miratix.tplmaps.FragmentAddReviewRevamp;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.FragmentNavigation;
import com.miratix.tplmaps.FragmentPoiDetails;
import com.miratix.tplmaps.FragmentUserPlaces;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import models.ConfigIPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import lordario.adapters.BottomSheetPoiImagesAdapter;
import lordario.adapters.PoiDetailsAdapter;
import lordario.adapters.RecyclerViewAdapterReviews;
import lordario.constants.AppConstants;
import lordario.constants.URLManager;
import lordario.databases.DatabaseHandler;
import lordario.dialogs.Signin_dialog;
import lordario.helper.FavouritesSyncManager;
import lordario.helper.ReviewAddHelper;
import lordario.helper.ReviewUpdateHelper;
import lordario.interfaces.ClassILogin;
import lordario.interfaces.ClassISyncProfile;
import lordario.interfaces.IFavourite;
import lordario.interfaces.OnItemClickListener;
import lordario.libPackages.imageLoader.ImageProcessor;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.parsers.POIDetailsResponseParser;
import lordario.preferences.AppPreferences;
import lordario.security.SecurityConstants;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.app.PlaceImage;
import lordario.structures.app.Profile;
import lordario.structures.app.Review;
import lordario.structures.app.Timeline;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialerUtils;
import lordario.utils.DialogUtils;
import lordario.utils.FileUtils;
import lordario.utils.IntentUtils;
import lordario.utils.LatLngUtils;
import lordario.utils.StringUtils;
import lordario.views.viewAnimators.ViewAnimatorSlidingPanelDetails;
import lordario.views.viewHelpers.ViewHelperSlidingPanelDetails;

/**
 * Extending BottomSheetCallback lets each new behavior register this instance in
 * showBottomView(true). The interfaces route the remaining events into this same instance: view
 * clicks go to onClick by view id, long presses to onLongClick, picker results to onImagesPicked
 * and review results to onReviewAdded.
 */
public class BottomSheetPlaceDetailManager extends BottomSheetBehavior.BottomSheetCallback implements View.OnClickListener, ReviewAddHelper.IAddReview, ClassIImagesPick.ImagePick , View.OnLongClickListener{

    private static final String TAG = BottomSheetPlaceDetailManager.class.getSimpleName();
    /**
     * Before each new check-in post, pending check-in requests under this tag are cancelled from
     * the request queue.
     */
    private static final String SERVICE_REQ_TAG_CHECKIN_POI = "request_server_for_checkin_poi";
    /**
     * Static and not final: postCheckInDataToServer reassigns it from URLManager before every
     * post, so all instances share the last value written.
     */
    private static String SERVICE_URL_CHECKIN_POI = "";
    /**
     * Holds the same string as SERVICE_REQ_TAG_PLACE_DETAILS.
     */
    private static final String SERVICE_REQ_TAG_DELETE_PHOTO = "request_server_for_place_details";
    /**
     * Sent as the key query parameter of the what3words reverse request built in
     * fetchW3WDataFromServer.
     */
    public static final String W3WKey = "YOUR_W3W_API_KEY";
    /**
     * Pending what3words requests under this tag are cancelled before each new one and again in
     * removeBottomSheet.
     */
    public static final String SERVICE_REQ_TAG_W3W = "SERVICE_REQ_TAG_W3W";
    /**
     * Cancelled before each place-details fetch, before each photo delete, and in
     * removeBottomSheet.
     */
    private static final String SERVICE_REQ_TAG_PLACE_DETAILS = "request_server_for_place_details";
    /**
     * Working detail activity whose place many actions read and write. setObject or the
     * three-argument showBottomView sets it, dispose clears it, and the place-details callback
     * replaces its place with the parsed one.
     */
    private UserMapSearchResultDetailActivity mObject;
    /**
     * Receives slide offsets and state changes from the sheet callbacks while set;
     * removeBottomSheet clears it.
     */
    private ViewAnimatorSlidingPanelDetails mViewAnimator;
    /**
     * Created anew on each showBottomView(true) and set to null by removeBottomSheet; the state
     * setters treat null as having no sheet.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Previous sheet state, passed with the new one to the animator in onStateChanged and then
     * overwritten.
     */
    private int mLastState = BottomSheetBehavior.STATE_COLLAPSED;
    /**
     * Checked before audio pausing, before the review refresh in onReviewAdded and in the onClick
     * favourite branch; removeBottomSheet and dispose set it to null.
     */
    private ViewHelperSlidingPanelDetails mViewHelper;
    private Context mContext;
    private ImageView iv_fav;
    private RecyclerView rv_poi_images;
    /**
     * Place given to the last fetchPlaceDetailsFromServer. Its address replaces the fetched one,
     * and openRatingReviewForm falls back to mObject's place when it is null.
     */
    private Place mParamPlace;
    /**
     * Sheet layout inflated in initBottomViews and added to mParent in showBottomView(true).
     */
    public View mViewSheet;
    /**
     * One progress dialog slot shared by the photo delete, spam, close and inappropriate-photo
     * calls; each cancels a showing dialog before it starts.
     */
    private MaterialDialog mProgressDialog;
    /**
     * Removed from the helper's sheet view and cleared in removeBottomSheetView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Coordinator layout from FragmentMap's view that hosts the sheet; it is looked up again on
     * each show.
     */
    private CoordinatorLayout mParent;
    private ImageView ivNearByStreetVision, ivPhoto;
    private Button btnAddReview;
    private CardView btnAddPhoto;
    private CardView cvDescription, cvReviews, cvNoReviews, cvPhotos, cvNearByStreetVision;
    private TextView tvTimings, tvWebsite, tvIsWheelchair, tvMailingAddress,  tvPhotoCount, tvReviewLabel,tvW3w, tvCallPhone, tvDescription;
    private RelativeLayout rlPhotos, rlNearByStreetVision;
    private LinearLayout llEditDetails, llCall, llCallEdit, llOpeningHours, ll_timings, llW3W, llOpeningHoursEdit, llWebsite, llWebsiteEdit, llIsWheelchair, llMissingInfo, llMore;
    private View  descBar;
    private ImageView iv_image_timing;
    private CircleImageView riv_edit_profile_user_image;
    private LinearLayout llMailingAddress;
    /**
     * One alert dialog at a time: dismissAlertDialog runs before each new phone, website, removal
     * or upload dialog is stored here.
     */
    private AlertDialog mAlertDialog;
    /**
     * Told about favourite adds, removals and label changes; performFavorite, favoriteCheckedTasks
     * and addLabelApply check it for null first.
     */
    private IFavourite iFavouriteListenter;
    /**
     * Stays -1 until a place-details fetch stores the parsed place id. onStateChanged skips its
     * view timeline entry at -1, and loadFragmentDetails passes the value on as it is.
     */
    private long insertedViewPlaceId = -1;
    private Uri targetUri = null;
    private boolean isHome = false;
    private boolean isOffice = false;
    /**
     * elapsedRealtime of the last accepted onClick; clicks within 1000 ms of it are dropped.
     */
    private long mLastClickTime = 0;
    /**
     * Reassigned from ActivityMain on every showBottomView(boolean). The sign-in dialogs and
     * several callbacks take their activity from it.
     */
    public FragmentMap fragmentMap;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    private LinearLayout ll_bottom_view;

    private RatingBar rbRating;
    private LinearLayout ll_header_slideDown;
    private TextView sat;
    private TextView sun;
    private TextView tue;
    private TextView wed;
    private TextView thu;
    private TextView fri;
    private TextView mon;

    private ToggleButton tbFavorite;
    private LinearLayout llAddReview, llFavorites, llShare, llAddLabel,llAddAsPoi, llHeaderView;
    private TextView tvBottomTitle, tv_desc, tv_rating_count, tv_timing, tvCatName, tvAddressShort, tvReviewsCount;
    private RecyclerViewAdapterReviews recyclerViewAdapterReviews;
    private TextView tvRating, tvPhotosCount, tv_rating, txt_time;
    private RecyclerView rvReviews;
    public CoordinatorLayout.LayoutParams params;
    public CoordinatorLayout parent;
    private View viewSlideDown;
    private CardView mFabnavigation2;
    private CardView mFabnavigation;
    private CardView cv_call, cv_call_bottom;
    private CardView cv_share2, cv_share;
    private RippleBackground navigationRippleBg;
    /**
     * Row id returned for the last inserted review; at -1 onReviewAdded skips the timeline entry.
     */
    private long insertedReviewId = -1;
    /**
     * Check-in progress dialog, created on the first check-in and reused after that.
     */
    private MaterialDialog dialog = null;
    /**
     * Reviews last handed to the list; populateReviewsList replaces it with the list it receives,
     * and the adapter is given that same list.
     */
    private ArrayList<Review> listReviews = new ArrayList<>();

    /**
     * Inflates and wires every sheet view at once, so later setters can assume the view fields are
     * set. The sheet has no parent until showBottomView(true) attaches it.
     */
    public BottomSheetPlaceDetailManager(Context context, View rootView) {
        mContext = context;
        initBottomViews(rootView);
    }

    /**
     * Applies a label typed in addLabelDialog. The place is renamed and the header texts are
     * refreshed, and the stored favourite label is updated when the heart toggle is on. The
     * coordinates then go into the short address and favoriteCheckedTasks marks the place as a
     * favourite.
     */
    private void addLabelApply(Place place, String name) {
        place.setName(name);
        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());

        tvBottomTitle.setText(place.getName());
        tv_desc.setText(place.getCategoryName());
        if (tvAddressShort.getVisibility() != View.VISIBLE) {
            tvAddressShort.setVisibility(View.GONE);
        }

        // Only an existing favourite gets its stored label updated and synced; the listener and
        // the user-places fragment also hear of the new label.
        if (tbFavorite.isChecked()) {
            place.setIsFavourite(true);
            MyApplication.getInstance().getDatabaseHandler().updateFavouriteLabel(place, DateTimeUtils.getCurrentTimeStamp());
            FavouritesSyncManager.getInstance(mContext).syncFavouritePlaces(place);
            if (iFavouriteListenter != null) {
                iFavouriteListenter.onFavouriteLabelUpdate(place);
            }
            // The user-places fragment is updated only when the navigator finds it by tag.
            FragmentUserPlaces fragment = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);
            if (fragment != null) {
                fragment.onFavouriteLabelUpdate(place);
            }
        }

        // Coordinates are shown as latitude (Y), then longitude (X), cut to six decimals. With
        // RoundingMode.DOWN, 31.5204569 becomes 31.520456 instead of rounding up.
        DecimalFormat df = new DecimalFormat("#0.000000");
        df.setRoundingMode(RoundingMode.DOWN);
        String coords = df.format(place.getY()) + ", " + df.format(place.getX());
        tvAddressShort.setText(coords);
        // Runs whether or not the toggle was on, so the labelled place is stored as a favourite in
        // both cases.
        favoriteCheckedTasks(place);
    }

    private void addToTimeline(Place place) {
    }

    /**
     * Lets the user choose among the phone numbers of mObject's place, which are separated by ';'.
     * For "0421;0432" the dialog lists two entries with the first preselected, and Call dials the
     * checked one.
     */
    private void callPhone() {
        dismissAlertDialog();
        final List<String> phones = Arrays.asList(mObject.getPlace().getPhone().split(";"));
        String[] phoneChoices = phones.toArray(new String[phones.size()]);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        // The list starts with index 0 checked, so pos is a valid index into
                        // phones.
                        int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        DialerUtils.dial(mContext, phones.get(pos));
                    }
                    break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.select_number))
                .setPositiveButton(mContext.getString(R.string.call), dialogClickListener)
                .setNegativeButton(mContext.getString(R.string.cancel), dialogClickListener)
                .setSingleChoiceItems(phoneChoices, 0, null)
                .setCancelable(true);

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Puts the text on the system clipboard as plain text under the clip label "label".
     */
    private void copyToClipboard(String address) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", address);
        clipboard.setPrimaryClip(clip);
    }

    private void onAddReviewClick(View view) {
        performAddReviewTasks();
    }

    /**
     * Deletes a gallery photo on the server. On status "1" it drops the photo from the open
     * gallery pager and from mObject's image list, and lowers the photo count by one. position is
     * the gallery page, which matches the list index because loadPoiImagesGallery builds the
     * gallery arrays in list order.
     */
    private void deletePhoto(String imageId, final int position) {
        CommonUtilities.log_i(TAG, "position=" + position);
        if (mContext == null) {
            return;
        }

        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
            return;
        }

        // A showing progress dialog is cancelled; this call does not show a new one.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.cancel();

        String placeId;
        String userId;
        // Without a working object the place id comes from AppConstants.selectedPoi instead.
        if (mObject != null) {
            placeId = mObject.getPlace().getId();
            userId = AppPreferences.getInstance(mContext).getUserId();
        } else {
            placeId = AppConstants.selectedPoi.getId();
            userId = AppPreferences.getInstance(mContext).getUserId();
        }

        final String url = URLManager.getInstance(mContext).getServiceUrlDeletePoiPhoto();
        CommonUtilities.log_i(TAG, "Url: " + url);

        Map<String, String> mParams = new HashMap<>();
        mParams.put("id", placeId);
        mParams.put("userid", userId);
        mParams.put("image_id", imageId);
        mParams.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        // Pending place-details requests are cancelled before the delete is queued.
        RequestManager.getInstance(mContext).cancelAllRequestsForTag(SERVICE_REQ_TAG_PLACE_DETAILS);
        NetworkCallsHandler.getInstance(mContext).getServiceUrlDeletePoiPhoto(Request.Method.POST, url, mParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                // Only network, server and timeout failures show the connectivity toast; other
                // errors just close a showing progress dialog.
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof TimeoutError) {
                    CommonUtilities.toastLong(mContext, mContext.getString(R.string.str_no_internet));
                }
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String response) {
                CommonUtilities.log_i(TAG, "Response: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    if (status.equals("1")) {
                        ImageGallery.with(mContext).reloadPagerForRemovePhoto(position);
                        mObject.getPlace().getListImages().remove(position);
                        // The count is kept as a string: "5" parses to 5 and is stored back as
                        // "4".
                        mObject.getPlace().setPhotosCount(String.valueOf(Integer.parseInt(mObject.getPlace().getPhotosCount()) - 1));
                        CommonUtilities.showToastWithLayout(fragmentMap.getActivity(), mContext.getResources().getString(R.string.str_poi_photo_removed_alert), R.drawable.removed_photo_icon, false);
                    } else {
                        CommonUtilities.toastShort(mContext, json.getString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks the place as a favourite with fresh modified and created stamps and inserts it
     * locally; offline, that insert is all. Online, the returned row id becomes the timeline place
     * id, the timeline type follows the place type, and the place is synced with a dropped-pin
     * flag. Listeners hear of the addition in both cases.
     */
    private void favoriteCheckedTasks(Place place) {
        place.setIsFavourite(true);
        place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
        place.setDateCreated(DateTimeUtils.getCurrentTimeStamp());
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            MyApplication.getInstance().getDatabaseHandler().insertFavoritePlaceByConstraints(place, DateTimeUtils.getCurrentTimeStamp());
        } else {
            CommonUtilities.log_i(TAG, "Insert favorite timeline item");
            long paceId = MyApplication.getInstance().getDatabaseHandler().insertFavoritePlaceByConstraints(place, DateTimeUtils.getCurrentTimeStamp());
            String userId = AppPreferences.getInstance(mContext).getUserId();
            String placeId = String.valueOf(paceId);
            int activityTypeId;
            // "poi" in any letter case gives FAV_POI; every other type is logged as a dropped pin.
            if(place.getType().equalsIgnoreCase("poi")) {
                activityTypeId = Timeline.TimelineDataType.FAV_POI.ordinal();
            } else {
                activityTypeId = Timeline.TimelineDataType.FAV_DROP_PIN.ordinal();
            }
            String timestamp = DateTimeUtils.getCurrentTimeStamp();
            if (place.isFavourite())
                MyApplication.getInstance().getDatabaseHandler().insertTimeline(new Timeline(userId, placeId, activityTypeId, timestamp));

            boolean isDroppedPin = !place.getType().equals("poi");
            FavouritesSyncManager.getInstance(mContext).syncFavouritePlaces(place, isDroppedPin);
        }
        if (iFavouriteListenter != null) {
            iFavouriteListenter.onFavouriteAdded(place);
        }
        FragmentUserPlaces fragment = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);
        if (fragment != null) {
            fragment.onFavouriteAdded(place);
        }

    }

    /**
     * Loads full details for pickedPlace by fkey and type, then hands off to
     * fetchW3WDataFromServer. The loading view stays up across both requests. It is hidden on a
     * details error, on status "0", or after the what3words reply.
     */
    private void fetchPlaceDetailsFromServer(Place pickedPlace) {

        //Context should not be null
        if (mContext == null) {
            return;
        }

        //Internet should be available
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
            return;
        }

        // Kept so the success callback can reuse the picked address and openRatingReviewForm can
        // pass the place on.
        this.mParamPlace = pickedPlace;

        //Place Details
        final String url = URLManager.getInstance(mContext).getServiceUrlGetPlaceDetails() + "?fkey=" + pickedPlace.getFKey() + "&type=" + pickedPlace.getType() + "&review_votes=";
        final HashMap<String, String> mParams = new HashMap<String, String>();
        // An earlier place-details request still pending under the same tag is cancelled before
        // this one is queued.
        RequestManager.getInstance(mContext).cancelAllRequestsForTag(SERVICE_REQ_TAG_PLACE_DETAILS);

        //Show Progress View
        showLoadingView(true, pickedPlace.getName());

        NetworkCallsHandler.getInstance(mContext).getServiceUrlGetPlaceDetails(Request.Method.GET, url, mParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception error) {
                // On failure only the loading view is hidden; no sheet is shown.
                error.printStackTrace();
                showLoadingView(false, "");
            }

            @Override
            public void onSuccess(String response) {

                CommonUtilities.log_i(TAG, response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Status "0" carries its message in "msg"; the message is toasted and nothing
                    // is parsed.
                    if (status.equals("0")) {
                        String errorStr = jsonObject.getString("msg");
                        CommonUtilities.toastShort(mContext, errorStr);
                        showLoadingView(false, "");
                        return;
                    }

                    if (mObject == null || mObject.getPlace() == null) {
                        CommonUtilities.log_e(TAG, "Data object is null");
                    }

                    Place place = new POIDetailsResponseParser().getPlaceFromResponse(mContext, response);
                    // The parsed place replaces the working object's place. The next step
                    // overwrites its address with the picked address minus the name prefix. Name
                    // "Cafe Blue" and picked address "Cafe Blue Mall Road" give "Mall Road", since
                    // replace removes every "Cafe Blue ".
                    mObject.setPlace(place);

                    //Use the picked place's address without the place name
                    if (mParamPlace != null && StringUtils.isValidString(mParamPlace.getAddress()))
                        mObject.getPlace().setAddress(mParamPlace.getAddress().replace(place.getName() + " ", ""));
                    //Insert / Update place to recent searches
                    DatabaseHandler databaseHandler = MyApplication.getInstance().getDatabaseHandler();
                    // The place is saved to recent searches with the current timestamp.
                    databaseHandler.insertOrUpdateRecentlySearchedPlaceByConstraints(mObject.getPlace(), DateTimeUtils.getCurrentTimeStamp());
                    // Long.parseLong needs a numeric id; the value feeds the expand timeline entry
                    // in onStateChanged and loadFragmentDetails.
                    insertedViewPlaceId = Long.parseLong(mObject.getPlace().getId());

                    // The what3words lookup starts only after details succeed, with the
                    // view-helper field's current value and the parsed place.
                    fetchW3WDataFromServer(mViewHelper, place);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Looks up the what3words words for the place and then renders the sheet. On success the words
     * go into the place when the reply's status object holds "200", and rendering goes ahead for
     * any parsed reply. On error the sheet is filled only when a working object and view helper
     * are present. Network, server and timeout failures then add the connectivity toast.
     */
    private void fetchW3WDataFromServer(final ViewHelperSlidingPanelDetails mViewHelper, final Place place) {

        //Context should not be null
        if (mContext == null) {
            return;
        }

        //Internet should be available
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
            return;
        }
        // Coordinates go as latitude (Y) then longitude (X), with English words and the full
        // display format.
        final String url = "https://api.what3words.com/v2/reverse?coords="+place.getY() + "," + place.getX() + "&key="+W3WKey+"&lang=en&format=json&display=full";

        // Any pending what3words request is cancelled first.
        RequestManager.getInstance(mContext).cancelAllRequestsForTag(SERVICE_REQ_TAG_W3W);
        NetworkCallsHandler.getInstance(mContext).getW3WService(Request.Method.GET, url, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                // Without a working object or view helper the error path stops here, leaving the
                // sheet unfilled.
                if (mObject == null || mObject.getPlace() == null) {
                    CommonUtilities.log_e(TAG, "Data object is null");
                    return;
                }
                if (mViewHelper == null) {
                    CommonUtilities.log_e(TAG, "ViewHelper object is null");
                    return;
                }else{
                    setBottomViews(mObject.getPlace());
                }
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof TimeoutError) {
                    CommonUtilities.toastLong(mContext, mContext.getString(R.string.str_no_internet));
                }
            }

            @Override
            public void onSuccess(String response) {

                CommonUtilities.log_i(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The status code sits inside a nested "status" object, not at the top level
                    // of the reply.
                    JSONObject status = jsonObject.getJSONObject("status");
                    String code = status.getString("status");
                    if (mObject == null || mObject.getPlace() == null) {
                        CommonUtilities.log_e(TAG, "Data object is null");
                    }
                    // Any other code leaves the place's earlier what3words value in place.
                    if (code.equals("200")){
                        String w3wStr = jsonObject.getString("words");
                        mObject.getPlace().setW3w(w3wStr);
                    }

                    // The loading view is hidden only here, so it covers both the details and the
                    // what3words requests.
                    showLoadingView(false,"");
                    if (StringUtils.isValidString(mParamPlace.getAddress())) {
                        setBottomViews(mObject.getPlace());
                    }else{
                        setBottomViews(mObject.getPlace());
                    }

                    // Travel time is requested after the views are filled, and the sheet is
                    // attached last.
                    fetchDistanceMatrixFromServer(String.valueOf(mObject.getPlace().getY()), String.valueOf(mObject.getPlace().getX()));
                    showBottomView(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void onFavoriteClick(Place place, View view) {
        performFavorite(place, false);
    }

    private String getCustomDirectoryPath(Context context) {
        return FileUtils.getTPLMapsDirectoryPath(context);
    }

    /**
     * Builds a Boolean array parallel to the image list for the gallery. Entries for a null image
     * or an image whose user id is null stay null rather than false. A null or empty list returns
     * null.
     */
    private Boolean[] getPhotosSpammedStatuses(ArrayList<PlaceImage>listImages) {
        if (listImages != null && listImages.size() > 0) {
            Boolean[] isSpammed = new Boolean[listImages.size()];

            for (int i = 0; i < listImages.size(); i++) {
                PlaceImage placeImage = listImages.get(i);

                if (placeImage != null && placeImage.getUserId() != null) {
                    isSpammed[i] = placeImage.isSpammed();
                }
            }

            return isSpammed;
        }

        return null;
    }

    /**
     * Builds "userId|imageId" tags parallel to the image list, so user 42 and image 917 give
     * "42|917". onDeletePhoto later takes the part after '|' as the image id. A null or empty list
     * returns null.
     */
    private String[] getTags(ArrayList<PlaceImage> listImages) {
        if (listImages != null && listImages.size() > 0) {
            String[] tags = new String[listImages.size()];

            for (int i = 0; i < listImages.size(); i++) {
                PlaceImage placeImage = listImages.get(i);
                tags[i] = placeImage.getUserId() + "|" + placeImage.getImageId();
            }

            return tags;
        }

        return null;
    }


    /**
     * User names parallel to the image list, for the gallery's added-by labels; a null or empty
     * list returns null.
     */
    private String[] getUserNames(ArrayList<PlaceImage> listImages) {

        if (listImages != null && listImages.size() > 0) {
            String[] users = new String[listImages.size()];
            for (int i = 0; i < listImages.size(); i++) {
                PlaceImage placeImage = listImages.get(i);
                users[i] = placeImage.getUserName();
            }
            return users;
        }
        return null;
    }


    /**
     * Hides the POI-only sections for pins and other non-POI places: reviews, photos, street view,
     * description, call, hours, website, what3words, wheelchair and the edit link.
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
     * Looks up the detail-section views, wires their clicks and long clicks to this instance, and
     * sets up the tabs and the reviews list. initBottomViews must set ll_header_slideDown first,
     * and the pager adapter needs mContext to be a FragmentActivity.
     */
    private View init(View view) {
        tabLayout=view.findViewById(R.id.tabLayout);
        viewPager=view.findViewById(R.id.viewPager);

        llMailingAddress = view.findViewById(R.id.ll_poi_details_mailing_address);
        // Long presses on the address and what3words rows copy their text in onLongClick.
        llMailingAddress.setOnLongClickListener(this);
        llOpeningHours = view.findViewById(R.id.ll_poi_details_opening_hours);
        ll_timings = view.findViewById(R.id.ll_timings);
        llOpeningHoursEdit = view.findViewById(R.id.ll_poi_details_opening_hours_edit);
        llCall = view.findViewById(R.id.ll_poi_details_call);
        // The method reference sends the call row's clicks to the same onClick switch as passing
        // this.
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
        // The street view card starts hidden.
        cvNearByStreetVision.setVisibility(View.GONE);

        rvReviews = view.findViewById(R.id.rv_place_details_reviews);

        tvCallPhone = (TextView) view.findViewById(R.id.tv_poi_details_call);
        tvW3w = (TextView) view.findViewById(R.id.tv_poi_details_w3w);
        tvMailingAddress = (TextView) view.findViewById(R.id.tv_poi_details_full_mailing_address);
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
        tvCallPhone.setOnClickListener(this);
        descBar=view.findViewById(R.id.view_poi_detail_desc_bar);

        // Set the adapter
        view.invalidate();
        // The adapter gets the tab count at this moment, while setViews adds the three tabs later.
        // Every tab listener branch hides the pager, and tab content is shown by toggling the
        // cards.
        PoiDetailsAdapter poiAdapters = new PoiDetailsAdapter(mContext,((FragmentActivity)mContext).getSupportFragmentManager(),
                tabLayout.getTabCount());
        viewPager.setAdapter(poiAdapters);
        // Swiping pages moves the selected tab along.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Tab positions 0, 1 and 2 select overview, photos and reviews. Each selection logs a flag
        // through FragmentMap.mMixpanel and toggles the description, photos, no-reviews and
        // reviews views. The pager is moved to the tab but stays hidden.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("POI_Tabs_Overview", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FragmentMap.mMixpanel.track("POI", params);
                    tvReviewLabel.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    cvDescription.setVisibility(View.VISIBLE);
                    cvNoReviews.setVisibility(View.VISIBLE);
                    cvPhotos.setVisibility(View.GONE);
                    rvReviews.setVisibility(View.VISIBLE);
                } else {
                    viewPager.setVisibility(View.GONE);
                    viewPager.setCurrentItem(tab.getPosition());
                    if (tab.getPosition() == 1) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("POI_Tabs_Photos", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        FragmentMap.mMixpanel.track("POI", params);
                        cvDescription.setVisibility(View.GONE);
                        cvNoReviews.setVisibility(View.GONE);
                        rvReviews.setVisibility(View.GONE);
                        cvPhotos.setVisibility(View.VISIBLE);
                        tvReviewLabel.setVisibility(View.GONE);
                    } else if (tab.getPosition() == 2) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("POI_Tabs_Reviews", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        FragmentMap.mMixpanel.track("POI", params);
                        tvReviewLabel.setVisibility(View.GONE);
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

            // Reselection applies the same visibilities as selection, but logs nothing and leaves
            // tvReviewLabel alone.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    viewPager.setVisibility(View.GONE);
                    cvDescription.setVisibility(View.VISIBLE);
                    cvNoReviews.setVisibility(View.VISIBLE);
                    cvPhotos.setVisibility(View.GONE);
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
        });
        // Tapping the header expands the sheet; mBottomSheetBehavior stays null until
        // showBottomView(true) creates it.
        ll_header_slideDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // DividerItemDecoration with an empty onDraw: the decoration still supplies item offsets,
        // but no divider line is painted.
        rvReviews.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Dividers are not drawn
            }
        });
        // Stops every ancestor, including the coordinator that hosts the sheet behavior, from
        // intercepting this gesture. The list then gets the event itself and it is consumed, so
        // the list handles a drag inside it.
        rvReviews.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.onTouchEvent(event);
                return true;
            }
        });
        return view;
    }

    /**
     * Inflates fragment_poi_details with no parent, stores the header and action views, starts the
     * navigation ripple and then calls init for the detail sections. onOrientationChange calls it
     * again, which points every view field at a fresh inflation.
     */
    private void initBottomViews(View rootView) {
        mViewSheet = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_poi_details, null);
        ll_header_slideDown = mViewSheet.findViewById(R.id.ll_header_slideDown);
        viewSlideDown = mViewSheet.findViewById(R.id.viewSlideDown);
        viewSlideDown.setVisibility(View.VISIBLE);
        mon = mViewSheet.findViewById(R.id.mon);
        tue = mViewSheet.findViewById(R.id.tue);
        wed = mViewSheet.findViewById(R.id.wed);
        thu = mViewSheet.findViewById(R.id.thu);
        fri = mViewSheet.findViewById(R.id.fri);
        sat = mViewSheet.findViewById(R.id.sat);
        sun = mViewSheet.findViewById(R.id.sun);
        iv_fav = mViewSheet.findViewById(R.id.iv_fav);
        rv_poi_images = mViewSheet.findViewById(R.id.rv_poi_images);

        tvBottomTitle = mViewSheet.findViewById(R.id.tv_bs_poi_details_name);
        tv_desc = mViewSheet.findViewById(R.id.tv_desc);
        tv_rating_count = mViewSheet.findViewById(R.id.tv_rating_count);
        tv_rating = mViewSheet.findViewById(R.id.tv_rating);
        tv_timing = mViewSheet.findViewById(R.id.tv_timing);
        txt_time = mViewSheet.findViewById(R.id.txt_time);
        tvCatName = mViewSheet.findViewById(R.id.tv_bs_poi_details_cat);
        tvAddressShort = mViewSheet.findViewById(R.id.tv_poi_details_address_short);
        rbRating = mViewSheet.findViewById(R.id.rb_poi);
        llAddReview = mViewSheet.findViewById(R.id.ll_poi_details_add_review);
        llFavorites = mViewSheet.findViewById(R.id.ll_poi_details_favorite);
        llShare = mViewSheet.findViewById(R.id.ll_poi_details_share);
        llMore = mViewSheet.findViewById(R.id.ll_poi_details_more);
        llAddLabel = mViewSheet.findViewById(R.id.ll_share_location_details_add_label);
        llAddAsPoi = mViewSheet.findViewById(R.id.ll_poi_details_addaspoi);
        tbFavorite = mViewSheet.findViewById(R.id.tb_poi_details_favorite);

        tvReviewsCount = mViewSheet.findViewById(R.id.tv_search_result_list_reviews);
        tvRating = mViewSheet.findViewById(R.id.tv_search_result_list_rating);
        tvPhotosCount = mViewSheet.findViewById(R.id.tv_photos_count);

        riv_edit_profile_user_image = mViewSheet.findViewById(R.id.riv_edit_profile_user_image);
        mFabnavigation2 = mViewSheet.findViewById(R.id.bs_fab2);
        mFabnavigation = mViewSheet.findViewById(R.id.bs_fab);
        cv_call = mViewSheet.findViewById(R.id.cv_call);
        cv_call_bottom = mViewSheet.findViewById(R.id.cv_call_bottom);
        cv_share2 = mViewSheet.findViewById(R.id.cv_share2);
        cv_share = mViewSheet.findViewById(R.id.cv_share);
        ll_bottom_view = mViewSheet.findViewById(R.id.ll_bottom_view);
        navigationRippleBg = mViewSheet.findViewById(R.id.content);
        navigationRippleBg.startRippleAnimation();
        // init runs last because it attaches a click listener to ll_header_slideDown, looked up
        // above.
        init(mViewSheet);
    }

    /**
     * Sends the view helper's control clicks to onClick, which dispatches them by view id.
     */
    private void initListenersForDetail(ViewHelperSlidingPanelDetails mViewHelper) {
        mViewHelper.llAddReview.setOnClickListener(this);
        mViewHelper.llFavorites.setOnClickListener(this);
        mViewHelper.llShare.setOnClickListener(this);
        mViewHelper.llMore.setOnClickListener(this);
        mViewHelper.llCall.setOnClickListener(this);
        mViewHelper.llWebsite.setOnClickListener(this);
        mViewHelper.mFabnavigation.setOnClickListener(this);
        mViewHelper.btnAddReview.setOnClickListener(this);
        mViewHelper.llMailingAddress.setOnClickListener(this);
        mViewHelper.llEditDetails.setOnClickListener(this);
        mViewHelper.llCallEdit.setOnClickListener(this);
        mViewHelper.llWebsiteEdit.setOnClickListener(this);
        mViewHelper.llOpeningHoursEdit.setOnClickListener(this);
        mViewHelper.ivPhoto.setOnClickListener(this);
        mViewHelper.tvPhotoCount.setOnClickListener(this);
        mViewHelper.btnAddPhoto.setOnClickListener(this);
        mViewHelper.llAddLabel.setOnClickListener(this);
        mViewHelper.llAddAsPoi.setOnClickListener(this);
        mViewHelper.rlNearByStreetVision.setOnClickListener(this);
    }

    /**
     * Shows the scaled bitmap in the upload dialog's preview; Cancel dismisses the dialog.
     */
    private void initPhotoUploadDialog(View view, final AlertDialog dialog, final Bitmap bitmap) {
        Button btnCancel = (Button) view.findViewById(R.id.btn_dialog_poi_upload_photo_cancel);
        Button btnSubmit = (Button) view.findViewById(R.id.btn_dialog_poi_upload_photo_submit);
        ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_poi_upload_photo);
        ivPhoto.setImageBitmap(bitmap);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Throws instead of returning false when the sheet view or the behavior is
     * missing. setBottomSheetState reaches it only after its own check on the same two.
     */
    private boolean isBottomSheetHideable() {
        if (mViewSheet == null || mBottomSheetBehavior == null) {
            throw new NullPointerException("Sheet view's instance is null");
        }

        return mBottomSheetBehavior.isHideable();
    }

    /**
     * Opens the overflow menu through the navigator's manager, anchored on this instance's llMore.
     */
    private void onMoreClick(View view) {
        ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().showOverflowMenu(llMore);
    }

    /**
     * Opens the full-screen gallery for mObject's images, and only when the context is
     * ActivityMain. URLs, thumbnails, names, spam flags and tags are all built from the same list
     * in the same order, so a gallery page number indexes that list. Exceptions from the gallery
     * builder are printed.
     */
    private void loadPoiImagesGallery() {
        pauseCurrentPlayingAudioIfAny();
        if (mContext instanceof ActivityMain) {
            String[] listImageUrl = new String[mObject.getPlace().getListImages().size()];
            String[] listImageUrlTHumb = new String[mObject.getPlace().getListImages().size()];
            for (int i = 0; i < mObject.getPlace().getListImages().size(); i++) {
                listImageUrl[i] = mObject.getPlace().getListImages().get(i).getImageUrl();
                listImageUrlTHumb[i] = mObject.getPlace().getListImages().get(i).getImageUrlThumb();
            }
            try {
                ImageGallery.with(mContext)
                        .imagesThumbs(listImageUrlTHumb)
                        .images(listImageUrl)
                        .colorResToolbarNavigationIcon(android.R.color.black)
                        .colorResToolbarTitle(android.R.color.black)
                        .colorResToolbarBg(android.R.color.white)
                        .colorResProgressBarLoading(R.color.app_color_greenish)
                        .addedBy(getUserNames(mObject.getPlace().getListImages()))
                        .photoSpammedStatuses(getPhotosSpammedStatuses(mObject.getPlace().getListImages()))
                        .tags(getTags(mObject.getPlace().getListImages()))
                        .userId(AppPreferences.getInstance(mContext).getUserId())
                        .addOnPhotoListener(new OnPhotoListener() {
                            @Override
                            public void onPhotoInAppropriate(int page) {

                                // Guards against the place or its image list being gone or empty
                                // by the time the gallery reports back.
                                if (mObject == null || mObject.getPlace() == null || mObject.getPlace().getListImages() == null || mObject.getPlace().getListImages().isEmpty()) {
                                    return;
                                }

                                PlaceImage placeImage = mObject.getPlace().getListImages().get(page);
                                // The image is flagged locally before the server call, then its
                                // pager page is reloaded with the spam mark.
                                placeImage.setSpammed(true);
                                markPhotoAsInappropriate(placeImage.getImageId());
                                ImageGallery.with(mContext).reloadPagerForSpam(page,true);
                            }

                            @Override
                            public void onRemovePhoto(int position, Object tag) {
                                // Removing a photo needs a signed-in user; otherwise the sign-in
                                // dialog opens.
                                if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {
                                    onDeletePhoto(position, tag);
                                } else {
                                    Dialog signin_dialog = new Signin_dialog(fragmentMap.getActivity());
                                    signin_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    signin_dialog.show();

                                }
                            }
                        }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes mObject's place from local favourites. onHomeOfficeRemovalConfirmed runs it on a new
     * thread, so mObject is read when that thread runs.
     */
    private void removeFavoritePlace() {
        MyApplication.getInstance().getDatabaseHandler().deleteFavoritePlace(mObject.getPlace());
    }

    /**
     * Reports one image of mObject's place as inappropriate. A progress dialog covers the POST and
     * is dismissed after any reply or error, and the server text under "msg" or "error" is
     * toasted.
     */
    private void markPhotoAsInappropriate(String imageId) {
        //Context should not be null
        if (mContext == null) {
            return;
        }

        //Internet should be available
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
            return;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        mProgressDialog = DialogUtils.createProgressDialog(mContext, null, mContext.getString(R.string.dialog_please_wait), false, false);
        mProgressDialog.show();

        final String placeId = mObject.getPlace().getId();
        final String userId = AppPreferences.getInstance(mContext).getUserId();
        final String url = URLManager.getInstance(mContext).getServiceUrlReportPhotoAsInAppropriate();

        Map<String, String> mParams = new HashMap<>();
        mParams.put("id", placeId);
        mParams.put("user_id", userId);
        mParams.put("poi_image_id", imageId);
        mParams.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        // Pending requests under this fixed tag are cancelled before the report is queued.
        RequestManager.getInstance(mContext).cancelAllRequestsForTag("hrfLSaxS9gLtaGfrMMudK7juaGEkZLy2gZidegLITDk=");
        NetworkCallsHandler.getInstance(mContext).getServiceUrlReportPhotoAsInAppropriate(Request.Method.POST, url, mParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof TimeoutError) {
                    CommonUtilities.toastLong(mContext, mContext.getString(R.string.str_no_internet));
                }
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    if (status.equals("1")) {
                        CommonUtilities.toastShort(mContext, jsonObject.getString("msg"));
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } else {
                        CommonUtilities.toastShort(mContext, jsonObject.getString("error"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Also closes the dialog after a failed status or a parse failure.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Runs when the user confirms removing a home or office favourite. The database delete goes to
     * a background thread while the heart is cleared at once. Every user activity but the root is
     * popped, and msg says which place was removed.
     */
    private void onHomeOfficeRemovalConfirmed(final String msg, DialogInterface dialog, int which) {
        new Thread(this::removeFavoritePlace).start();
        tbFavorite.setChecked(false);
        iv_fav.setImageDrawable(mContext.getDrawable(R.drawable.heart_png));
        ActivityMain.getUserActivityNavigator().popAllUserActivitiesExceptRoot();
        CommonUtilities.toastShort(mContext, msg);
    }

    /**
     * tag is the "userId|imageId" string from getTags; for "42|917" the image id is "917". A tag
     * that is not a String is ignored, and a string without '|' throws
     * ArrayIndexOutOfBoundsException.
     */
    private void onDeletePhoto(int position, Object tag) {
        if (tag instanceof String) {
            String imageId = String.valueOf(tag).split("\\|")[1];
            deletePhoto(imageId, position);
        }
    }

    /**
     * Opens the image picker on FragmentMap for one image, in folder mode and without the camera,
     * laid out right to left when Urdu is on. The pick comes back through onImagesPicked because
     * this instance is the listener. Without FragmentMap nothing opens.
     */
    private void onPickClick() {
        FragmentMap fragment = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
        if (fragment != null) {
            HImagePicker.getInstance()
                    .config(
                            new ConfigIPicker(fragment)
                                    .setLayoutDirection(AppPreferences.getInstance(mContext).isUrduEnabled() ? "rtl" : "ltr")
                                    .setListener(this)
                                    .setLimit(1)
                                    .setShowCamera(false)
                                    .setFolderModeTrue()
                                    .setDirPath(getCustomDirectoryPath(mContext)))
                    .load();
        }
    }

    /**
     * Several sites separated by ';' or ',' go to a chooser, and a single site opens trimmed in
     * the browser. "a.com" opens directly, while "a.com; b.com" lists two choices.
     */
    private void onWebsiteClick(String website) {

        if (StringUtils.isValidString(website)) {

            if (website.contains(";") || website.trim().contains(",")) {
                showWebsitesDialog(website);
            } else {
                IntentUtils.openURLInWebBrowser(mContext, website.trim());
            }

        } else {
            CommonUtilities.log_e(TAG, "PlaceDetailsManager::onWebsiteClick: Invalid website string");
        }

    }

    /**
     * Opens the review form for the picked place, or for mObject's place when nothing was picked;
     * a new review comes back through onReviewAdded.
     */
    private void openRatingReviewForm() {
        mObject.getPlace();
        if (mParamPlace == null) {
            mParamPlace = mObject.getPlace();
        }
        Fragment fragment = new FragmentAddReviewRevamp(mContext, mParamPlace, (review, point, promoCode) -> onReviewAdded(review, point, promoCode), true);
        ActivityMain.addUserFragmentActivity(fragment, FragmentAddReviewRevamp.class.getSimpleName());
    }

    private void pauseCurrentPlayingAudioIfAny() {
        if (mViewHelper == null) {
            return;
        }

        mViewHelper.pauseCurrentPlayingAudioIfAny();
    }

    /**
     * Stores the list and, when it has items, builds a fresh adapter on a vertical layout manager.
     * A null or empty list leaves any earlier adapter in place. The adapter's review-options
     * listener keeps the place rating, the local database, the sync state and the profile in step
     * with edits and removals.
     */
    private void populateReviewsList(final Place place, ArrayList<Review> listReviews) {
        this.listReviews = listReviews;
        if (listReviews != null && listReviews.size() > 0) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            rvReviews.setLayoutManager(layoutManager);
            recyclerViewAdapterReviews = new RecyclerViewAdapterReviews(mContext, fragmentMap.getView(), place);
            recyclerViewAdapterReviews.setListReviews(this.listReviews);
            rvReviews.setAdapter(recyclerViewAdapterReviews);

            recyclerViewAdapterReviews.getReviewUpdateHelper().setOnReviewOptionsListener(new ReviewUpdateHelper.ReviewOptions() {

                @Override
                public void onReviewEdit(Review review, String ratingValue) {
                    // After an edit the place takes the new rating, is saved locally and is
                    // reported as edited for profile sync.
                    recyclerViewAdapterReviews.notifyDataSetChanged();
                    place.setRatingValue(ratingValue);
                    rbRating.setRating(Float.valueOf(place.getRatingValue()));
                    MyApplication.getInstance().getDatabaseHandler().insertOrUpdatePlace(place, DateTimeUtils.getCurrentTimeStamp());
                    ArrayList<Place> listPlaces = new ArrayList<>();
                    listPlaces.add(place);
                    ClassISyncProfile.getInstance().reviewsEdited(listPlaces);
                }

                @SuppressWarnings("UnusedAssignment")
                @Override
                public void onReviewRemoved(Review data, String ratingValue) {
                    // The count is read from the adapter after removal, so three reviews minus one
                    // give "2" and the label shows the reviews string with "(2)". At zero the
                    // rating is forced to 0 and the empty-reviews card replaces the list card.
                    recyclerViewAdapterReviews.removeItem(data);
                    place.setRatingValue(ratingValue);
                    rbRating.setRating(Float.valueOf(place.getRatingValue()));
                    int reviewCount = recyclerViewAdapterReviews.getItemCount();
                    place.setReviewsCount(String.valueOf(reviewCount));

                    String reviewCountLabel = "";
                    String reviewCountStr = "";
                    if (reviewCount <= 0) {
                        if (!AppPreferences.getInstance(mContext).isUrduEnabled()) {
                            reviewCountLabel = " 0 " + mContext.getString(R.string.reviews);
                        } else {
                            reviewCountLabel = "0 " + mContext.getString(R.string.reviews) + " ";
                        }
                        place.setRatingValue(String.valueOf(0));
                        rbRating.setRating(Float.valueOf(place.getRatingValue()));
                        cvReviews.setVisibility(View.GONE);
                        cvNoReviews.setVisibility(View.VISIBLE);
                    } else {
                        reviewCountLabel = mContext.getString(R.string.reviews) + " (" + reviewCount + ")";
                        tvReviewLabel.setText(reviewCountLabel);
                        reviewCountStr = " " + reviewCount + " " + mContext.getString(R.string.reviews);
                    }

                    MyApplication.getInstance().getDatabaseHandler().insertOrUpdatePlace(place, DateTimeUtils.getCurrentTimeStamp());
                    String userId = AppPreferences.getInstance(mContext).getUserId();
                    Profile profile = MyApplication.getInstance().getDatabaseHandler().getProfile(userId, null);
                    // The signed-in user's review count drops by one, the drawer is refreshed and
                    // the profile is saved.
                    profile.setReviewsCount(profile.getReviewsCount() - 1);
                    ClassILogin.getInstance().setDrawerViewsForProfile(profile);
                    MyApplication.getInstance().getDatabaseHandler().updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());

                    ArrayList<String> listPlaceIds = new ArrayList<>();
                    listPlaceIds.add(place.getId());
                    // The place id is reported as having deleted reviews for profile sync.
                    ClassISyncProfile.getInstance().reviewsDeleted(listPlaceIds);
                }

                @Override
                public void onReviewClicked(Review review) {
                }
            });
        }
    }

    /**
     * Posts a check-in for mObject's place. The user id and timestamp are URL-encoded as UTF-8
     * before they go into the form parameters. On status "1" the check-in id from "data" is stored
     * and the profile's check-in count grows by one.
     */
    private void postCheckInDataToServer() {
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
            return;
        }

        // Created only when null, so later check-ins reuse the same dialog.
        if (dialog == null) {
            dialog = DialogUtils.createProgressDialog(mContext, null, mContext.getString(R.string.dialog_please_wait), false, true);
        }

        try {
            String userId = URLEncoder.encode(AppPreferences.getInstance(mContext).getUserId(), "utf-8");
            String dateCreated = URLEncoder.encode(DateTimeUtils.getCurrentTimeStamp(), "utf-8");

            // The URL is read fresh from URLManager before each post and kept in the static field.
            SERVICE_URL_CHECKIN_POI = URLManager.getInstance(mContext).getServiceUrlCheckinPoiLive();
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("user_id", userId);
            mParams.put("p_id", mObject.getPlace().getId());
            mParams.put("dateCreated", dateCreated);
            mParams.put("ci_id", "");
            mParams.put("ucd_id", "");
            mParams.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

            // Cancels through the request queue directly, by the check-in tag.
            RequestManager.getInstance(mContext).getRequestQueue().cancelAll(SERVICE_REQ_TAG_CHECKIN_POI);

            NetworkCallsHandler.getInstance(mContext).getServiceUrlCheckinPoiLive(Request.Method.POST, SERVICE_URL_CHECKIN_POI, mParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
                @Override
                public void onError(Exception error) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    error.printStackTrace();
                }

                @Override
                public void onSuccess(String response) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String statusStr = jsonObject.getString("status");
                            if (statusStr.equalsIgnoreCase("1")) {
                                String msg = jsonObject.getString("msg");
                                CommonUtilities.toastShort(mContext, msg);
                                JSONObject data = jsonObject.getJSONObject("data");
                                String checkinId = data.getString("checkin_id");
                                // The check-in is stored locally with the server's id and the
                                // current timestamp.
                                MyApplication.getInstance().getDatabaseHandler().insertOrUpdateCheckIn(mObject.getPlace(), checkinId, DateTimeUtils.getCurrentTimeStamp());
                                Profile profile = MyApplication.getInstance().getDatabaseHandler().getProfile(AppUtils.getUserIdOrDeviceId(mContext), null);
                                // One more check-in is counted, then the profile is saved and the
                                // drawer refreshed.
                                profile.setCheckinsCount(profile.getCheckinsCount() + 1);
                                MyApplication.getInstance().getDatabaseHandler().updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());
                                ClassILogin.getInstance().setDrawerViewsForProfile(profile);
                            } else {
                                String errorStr = jsonObject.getString("error");
                                CommonUtilities.toastShort(mContext, errorStr);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * More details opens the full place page. Reporting spam or closure requires a signed-in user.
     * The method returns false for every item.
     */
    private boolean onOverflowItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.mi_details:
                loadFragmentDetails();
                break;
            case R.id.mi_spam:
                if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {
                    reportPoiSpam();
                } else {
                    // Each sign-in prompt in this class is this same Signin_dialog on
                    // FragmentMap's activity with a transparent window background.
                    Dialog signin_dialog = new Signin_dialog(fragmentMap.getActivity());
                    signin_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    signin_dialog.show();
                }
                break;
            case R.id.mi_close:

                if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {
                    reportPoiClose();
                } else {
                    Dialog signin_dialog = new Signin_dialog(fragmentMap.getActivity());
                    signin_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    signin_dialog.show();
                }
                break;
        }
        return false;
    }

    /**
     * Hides the helper's sheet, removes its global-layout listener and detaches the sheet from
     * mParent. It does nothing unless the view helper, its sheet view and the parent are all set.
     */
    private void removeBottomSheetView() {
        if (mViewHelper == null || mViewHelper.getViewSheet() == null || mParent == null) {
            return;
        }

        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        if (mGlobalLayoutListener != null) {

            ViewTreeObserver viewTreeObserver = mViewHelper.getViewSheet().getViewTreeObserver();
            viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener);
            mGlobalLayoutListener = null;

        }

        mParent.removeView(mViewHelper.getViewSheet());
    }

    /**
     * Reports mObject's place as closed. It shares the progress-dialog slot and the
     * "request_server_for_poi_close" cancel tag with reportPoiSpam. On status "1" the toast reads
     * the "success" key.
     */
    private void reportPoiClose() {
        //Context should not be null
        if (mContext == null) {
            return;
        }

        //Internet should be available
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
            return;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        //Send tracker event
        MyApplication.sendActionEvent("PoiDetails Report POI as close", "POI_Details_Feature");

        mProgressDialog = DialogUtils.createProgressDialog(mContext, null, mContext.getString(R.string.dialog_please_wait), false, false);
        mProgressDialog.show();

        final String placeId = mObject.getPlace().getId();
        final String url = URLManager.getInstance(mContext).getServiceReportPoiClose();
        CommonUtilities.log_i(TAG, "Url: " + url);

        Map<String, String> mParams = new HashMap<>();
        mParams.put("poi_id", placeId);
        mParams.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        RequestManager.getInstance(mContext).cancelAllRequestsForTag("request_server_for_poi_close");
        NetworkCallsHandler.getInstance(mContext).getServiceUrlReportPoiClose(Request.Method.POST, url, mParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof TimeoutError) {
                    CommonUtilities.toastLong(mContext, mContext.getString(R.string.str_no_internet));
                }
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String response) {
                CommonUtilities.log_i(TAG, "Response: " + response);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    if (status.equals("1")) {
                        CommonUtilities.toastShort(mContext, jsonObject.getString("success"));
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } else {
                        CommonUtilities.toastShort(mContext, jsonObject.getString("error"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reports mObject's place as spam, with the same flow and cancel tag as reportPoiClose but a
     * different endpoint and tracker event.
     */
    private void reportPoiSpam() {
        //Context should not be null
        if (mContext == null) {
            return;
        }

        //Internet should be available
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
            return;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        //Send tracker event
        MyApplication.sendActionEvent("PoiDetails Report POI as spam", "POI_Details_Feature");

        mProgressDialog = DialogUtils.createProgressDialog(mContext, null, mContext.getString(R.string.dialog_please_wait), false, false);
        mProgressDialog.show();

        final String placeId = mObject.getPlace().getId();

        final String url = URLManager.getInstance(mContext).getServiceReportPoiSpam();
        CommonUtilities.log_i(TAG, "Url: " + url);

        Map<String, String> mParams = new HashMap<>();
        mParams.put("poi_id", placeId);
        mParams.put("access_token", AppPreferences.getInstance(mContext).getUserAccessToken());

        RequestManager.getInstance(mContext).cancelAllRequestsForTag("request_server_for_poi_close");
        NetworkCallsHandler.getInstance(mContext).getServiceUrlReportPoiSpam(Request.Method.POST, url, mParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof TimeoutError) {
                    CommonUtilities.toastLong(mContext, mContext.getString(R.string.str_no_internet));
                }
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String response) {
                CommonUtilities.log_i(TAG, "Response: " + response);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    if (status.equals("1")) {
                        CommonUtilities.toastShort(mContext, jsonObject.getString("success"));
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    } else {
                        CommonUtilities.toastShort(mContext, jsonObject.getString("error"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * No-op without a sheet view and a behavior. Exceptions are printed, not thrown.
     */
    private void setBottomSheetHideable(boolean val) {
        try {
            if (mViewSheet == null || mBottomSheetBehavior == null) {
                return;
            }

            mBottomSheetBehavior.setHideable(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POIs show the review, overflow and count views, while other places show add-as-POI instead.
     * The add-label row is hidden for both.
     */
    private void setBottomViewsVisibility(Place poi) {
        boolean isPoi = poi.getType().equalsIgnoreCase("poi");

        llAddLabel.setVisibility(View.GONE);
        llAddAsPoi.setVisibility(isPoi ? View.GONE : View.VISIBLE);
        llAddReview.setVisibility(isPoi ? View.VISIBLE : View.GONE);
        llMore.setVisibility(isPoi ? View.VISIBLE : View.GONE);
        tvCatName.setVisibility(isPoi ? View.VISIBLE : View.GONE);
        tvReviewsCount.setVisibility(isPoi ? View.VISIBLE : View.GONE);
        tvRating.setVisibility(isPoi ? View.VISIBLE : View.GONE);
        tvPhotosCount.setVisibility(isPoi ? View.VISIBLE : View.GONE);
    }


    /**
     * Fills the overview card. The address check runs after the description check and hides the
     * whole card when there is no address, even when a description was set.
     */
    private void setViewsForDescription(Place poi) {
        cvDescription.setVisibility(View.VISIBLE);
        if (StringUtils.isValidString(poi.getDescription())) {
            tvDescription.setVisibility(View.VISIBLE);
            descBar.setVisibility(View.VISIBLE);
            tvDescription.setText(poi.getDescription());
        } else {
            tvDescription.setVisibility(View.GONE);
            descBar.setVisibility(View.GONE);
        }
        if (StringUtils.isValidString(poi.getAddress())) {
            llMailingAddress.setVisibility(View.VISIBLE);
            tvMailingAddress.setText(poi.getAddress());
        } else {
            llMailingAddress.setVisibility(View.GONE);
            cvDescription.setVisibility(View.GONE);
        }
        // Needs both workday and weekend opening times. Closing times are not checked, so a null
        // one prints as "null". The result is the mon-fri label with "09:00 - 17:00", a newline,
        // then the sat-sun label with "10:00 - 14:00". Without both times the edit row is offered
        // instead.
        if (StringUtils.isValidString(poi.getOpeningHoursWorkDaysOpenTime()) && StringUtils.isValidString(poi.getOpeningHoursWeekendsOpenTime())) {
            String strOpeningHours = mContext.getString(R.string.label_mon_to_friday) + poi.getOpeningHoursWorkDaysOpenTime() + " - " + poi.getOpeningHoursWorkDaysCloseTime()+ "\n" + mContext.getString(R.string.label_sat_to_sun) + poi.getOpeningHoursWeekendsOpenTime() + " - " + poi.getOpeningHoursWeekendsCloseTime();
            llOpeningHours.setVisibility(View.VISIBLE);
            llOpeningHoursEdit.setVisibility(View.GONE);
            tvTimings.setText(strOpeningHours);
        } else {
            llOpeningHours.setVisibility(View.GONE);
            llOpeningHoursEdit.setVisibility(View.VISIBLE);
        }
        // The literal text "null" counts as no value, and the view keeps its earlier text.
        if (StringUtils.isValidString(poi.getW3w()) && !poi.getW3w().equals("null")){
            tvW3w.setText(poi.getW3w());
        }
        if (StringUtils.isValidString(poi.getPhone()) && !poi.getPhone().equals("null")) {
            String strPhone = poi.getPhone();
            tvCallPhone.setText(strPhone);
            llCallEdit.setVisibility(View.GONE);
            llCall.setVisibility(View.VISIBLE);
        } else {
            llCall.setVisibility(View.GONE);
            llCallEdit.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isValidString(poi.getWebsite())) {
            String strWebsite = poi.getWebsite();
            tvWebsite.setText(strWebsite);
            llWebsiteEdit.setVisibility(View.GONE);
            llWebsite.setVisibility(View.VISIBLE);
        } else {
            llWebsite.setVisibility(View.GONE);
            llWebsiteEdit.setVisibility(View.VISIBLE);
        }
        // Only the value "t" shows the accessibility row.
        if (StringUtils.isValidString(poi.getIsWheelChair()) && poi.getIsWheelChair().equals("t")) {
            String strIsWheelChair = mContext.getString(R.string.disabled_accessbility_available);
            tvIsWheelchair.setText(strIsWheelChair);
            llIsWheelchair.setVisibility(View.VISIBLE);
            tvIsWheelchair.setVisibility(View.VISIBLE);
        } else {
            llIsWheelchair.setVisibility(View.GONE);
            tvIsWheelchair.setVisibility(View.GONE);
        }

        // Tapping the hours row toggles the per-day list and swaps the arrow icon to match.
        llOpeningHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_timings.getVisibility() == View.VISIBLE) {
                    iv_image_timing.setImageDrawable(mContext.getDrawable(R.drawable.ic_down_btn));
                    ll_timings.setVisibility(View.GONE);
                } else {
                    iv_image_timing.setImageDrawable(mContext.getDrawable(R.drawable.ic_up_btn));
                    ll_timings.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A positive count with a non-empty list shows the reviews, and a null list shows the empty
     * card. A positive count with an empty list leaves both cards as they were. The rating bar is
     * set in every case, and the count is parsed as a double, so "3" and "3.0" both count.
     */
    private void setViewsForReviews(Place poi) {
        if (Double.parseDouble(poi.getReviewsCount()) > 0) {
            if (poi.getListReviews() != null) {
                if (poi.getListReviews().size() > 0) {
                    String reviewLabel = mContext.getString(R.string.reviews) + " (" + poi.getReviewsCount() + ")";
                    tvReviewLabel.setText(reviewLabel);
                    populateReviewsList(poi, poi.getListReviews());
                    cvReviews.setVisibility(View.VISIBLE);
                    cvNoReviews.setVisibility(View.GONE);
                }
            } else {
                cvReviews.setVisibility(View.GONE);
                cvNoReviews.setVisibility(View.VISIBLE);
            }
            rbRating.setRating(Float.valueOf(poi.getRatingValue()));
        } else {
            rbRating.setRating(Float.valueOf(poi.getRatingValue()));
            cvReviews.setVisibility(View.GONE);
            cvNoReviews.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes "open - close" per day, with workday times for Monday to Friday and weekend times for
     * Saturday and Sunday; a null time prints as "null".
     */
    private void setviewforHours(Place poi) {
        mon.setText(poi.getOpeningHoursWorkDaysOpenTime() + " - " + poi.getOpeningHoursWorkDaysCloseTime());
        tue.setText(poi.getOpeningHoursWorkDaysOpenTime() + " - " + poi.getOpeningHoursWorkDaysCloseTime());
        wed.setText(poi.getOpeningHoursWorkDaysOpenTime() + " - " + poi.getOpeningHoursWorkDaysCloseTime());
        thu.setText(poi.getOpeningHoursWorkDaysOpenTime() + " - " + poi.getOpeningHoursWorkDaysCloseTime());
        wed.setText(poi.getOpeningHoursWorkDaysOpenTime() + " - " + poi.getOpeningHoursWorkDaysCloseTime());
        fri.setText(poi.getOpeningHoursWorkDaysOpenTime() + " - " + poi.getOpeningHoursWorkDaysCloseTime());
        sat.setText(poi.getOpeningHoursWeekendsOpenTime() + " - " + poi.getOpeningHoursWeekendsCloseTime());
        sun.setText(poi.getOpeningHoursWeekendsOpenTime() + " - " + poi.getOpeningHoursWeekendsCloseTime());
    }

    /**
     * isHome chooses the home or office strings. Yes hands the matching removal message to
     * onHomeOfficeRemovalConfirmed, and No only closes the dialog.
     */
    private void showHomeOfficeRemovalDialog(boolean isHome) {
        dismissAlertDialog();
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        String msg = "";
        String title = "";
        String notificationMsg = "";

        if (isHome) {
            msg = mContext.getString(R.string.str_remove_home);
            title = mContext.getString(R.string.str_home_locatoin);
            notificationMsg = mContext.getString(R.string.str_home_place_removed);
        } else {
            msg = mContext.getString(R.string.str_remove_office);
            title = mContext.getString(R.string.str_office_locatoin);
            notificationMsg = mContext.getString(R.string.str_office_place_removed);
        }
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setCancelable(true);
        final String notifMsg = notificationMsg;
        builder.setPositiveButton(mContext.getString(R.string.yes), (dialog, which) -> onHomeOfficeRemovalConfirmed(notifMsg, dialog, which));
        builder.setNegativeButton(mContext.getString(R.string.no), (dialog, which) -> dialog.dismiss());

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Does nothing without the toolbar manager or a context; showToolBar is passed unchanged to
     * the show or hide call for the map toolbar.
     */
    private void showToolbarMap(boolean show, int showToolBar) {
        if (ActivityMain.mToolbarManager != null && mContext != null) {
            if (show) {
                ActivityMain.mToolbarManager.showToolBar(ToolbarManager.ToolBarType.MAP_TOOLBAR, showToolBar);
            } else {
                ActivityMain.mToolbarManager.hideToolBar(ToolbarManager.ToolBarType.MAP_TOOLBAR, showToolBar);
            }
        }
    }

    /**
     * Inflates the upload preview, pads its bottom by 5 dp (15 px at density 3), and replaces any
     * current alert dialog with it.
     */
    private void showUploadDialog(Bitmap bitmap) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Returns without a dialog when no inflater service is available.
        if (inflater == null) {
            return;
        }
        View view = inflater.inflate(R.layout.layout_poi_detail_upload_photo, null);
        view.setPadding(0, 0, 0, (int) (5 * scale));
        dismissAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        builder.setView(view);
        mAlertDialog = builder.create();
        // The buttons are wired before show, and the dialog stays in mAlertDialog so
        // dismissAlertDialog can close it.
        initPhotoUploadDialog(view, mAlertDialog, bitmap);
        mAlertDialog.show();
    }

    /**
     * Normalises the text before splitting: " a.com; b.com , c.com" is trimmed, loses its spaces,
     * has ';' turned into ',' and splits into a.com, b.com and c.com. The first site is
     * preselected, and Open launches the checked one.
     */
    private void showWebsitesDialog(String website) {
        dismissAlertDialog();
        if (!StringUtils.isValidString(website)) {
            return;
        }

        // Arrays.asList gives a fixed-size list backed by the array, and it is only read here.
        final List<String> sitesList = Arrays.asList(website.trim().replace(" ", "").replace(";", ",").split(","));
        String[] sites = sitesList.toArray(new String[sitesList.size()]);

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        IntentUtils.openURLInWebBrowser(mContext, sitesList.get(pos).trim());
                    }
                    break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Select Website")
                .setPositiveButton("Open", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener)
                .setSingleChoiceItems(sites, 0, null)
                .setCancelable(true);

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Writes state into the top stack entry when that entry is a place-detail activity, so the
     * entry keeps the state after the sheet is removed. An empty stack makes stack.get(-1) throw
     * ArrayIndexOutOfBoundsException.
     */
    private void updatePlaceDetailStackEntry(int state) {
        Stack<BaseUserActivity> stack = ActivityMain.getUserActivityNavigator().getUserActivityStack();

        if (stack != null) {
            if (stack.get(stack.size() - 1) instanceof UserMapSearchResultDetailActivity) {
                UserMapSearchResultDetailActivity lastUserActivity = (UserMapSearchResultDetailActivity) stack.get(stack.size() - 1);
                lastUserActivity.setBottomSheetState(state);
            }
        }
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onDismissed(boolean isXIconClicked) {

    }

    /**
     * Opens the label dialog prefilled with the place name; the entered label goes to
     * addLabelApply.
     */
    public void addLabelDialog(Place pickedPlace) {
        DialogUtils.createAddLabelDialog(mContext, mContext.getString(R.string.str_add_label), pickedPlace.getName(), label -> addLabelApply(pickedPlace, label));
    }

    /**
     * A signed-in user can check in only within 100 metres of LocationService's last fix.
     * Otherwise a toast explains why, and a signed-out user gets the sign-in dialog.
     */
    public void buttonCheckInTasks() {
        if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {
            if (LocationService.mLocation != null) {
                Location placeLocation = new Location("POI Location");
                placeLocation.setLatitude(mObject.getPlace().getY());
                placeLocation.setLongitude(mObject.getPlace().getX());

                // distanceTo returns metres: a place 80 m away posts the check-in, while one 150 m
                // away shows the toast.
                if (placeLocation.distanceTo(LocationService.mLocation) <= 100) {
                    postCheckInDataToServer();
                } else {
                    CommonUtilities.toastShort(mContext, "You do not seem to be at this location");
                }
            } else {
                CommonUtilities.toastLong(mContext, "Unable to get your location, please check your location provider");
            }
        } else {
            Dialog signin_dialog = new Signin_dialog(fragmentMap.getActivity());
            signin_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            signin_dialog.show();
        }
    }

    /**
     * Opens the POI form in edit or add mode. The top user activity must be a place-detail
     * activity, and its sheet state is recorded before removeBottomSheet clears the behavior.
     * Searched graphics are then cleared from the map and the form is pushed with the place.
     */
    public void callFragmentPOIEdit(boolean isClickFromEditOption) {
        boolean isUserLoggedIn = AppPreferences.getInstance(mContext).isUserLoggedIn();
        if (isUserLoggedIn) {
            //Last user activity must be the place detail activity
            if (!(ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof UserMapSearchResultDetailActivity)) {
                CommonUtilities.log_e(TAG, "onClick(): Detail Activity not found in stack");
                return;
            }

            UserMapSearchResultDetailActivity lastPlaceDetailsActivity = (UserMapSearchResultDetailActivity) ActivityMain.getUserActivityNavigator().getLastUserActivity();

            //Show Map Toolbar
            showToolbarMap(true, 0);

            //Show main toolbar
            ToolbarManager.getInstance(mContext).showToolBar(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL, 0L);

            //Update Current stack entry
            updatePlaceDetailStackEntry(getBottomSheetState());

            //Remove Bottom Sheet
            removeBottomSheet();
            // Found by tag through the support fragment manager; this local shadows the
            // fragmentMap field.
            FragmentMap fragmentMap = (FragmentMap) (((ActivityMain) mContext).getSupportFragmentManager().findFragmentByTag(FragmentMap.TAG));
            fragmentMap.getMapSearchManager().removeAllSearchedGraphicsFromMap();

            //Open POI add / edit form
            FragmentAddEditPOI fragment = new FragmentAddEditPOI();
            Bundle bundle = new Bundle();
            Place poi = lastPlaceDetailsActivity.getPlace();
            // Edit mode gives the form a copy of the stack entry's place. The copy's live id moves
            // to contributedPOILiveID and its id becomes "-1"; the entry's place keeps its id.
            if (isClickFromEditOption) {
                if (poi != null) {
                    poi = poi.copy();
                    poi.setContributedPOILiveID(poi.getId());
                    poi.setId("-1");
                }
                bundle.putString("key_action", "action_poi_edit");
            } else {
                bundle.putString("key_action", "action_poi_add");
            }
            bundle.putParcelable("key_parcelable_data_obj", poi);
            fragment.setArguments(bundle);
            ActivityMain.addUserFragmentActivity(fragment, FragmentAddEditPOI.class.getSimpleName());
        } else {
            Dialog signin_dialog = new Signin_dialog(fragmentMap.getActivity());
            signin_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            signin_dialog.show();

        }

    }

    /**
     * The field is cleared only when its dialog is showing; a stored dialog that is not showing
     * stays in the field.
     */
    public void dismissAlertDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Removes the sheet and clears the working object, the view helper and the picked place.
     * Methods that read mObject need setObject or the three-argument showBottomView before they
     * run again.
     */
    public void dispose() {
        removeBottomSheet();
        mViewHelper = null;
        mObject = null;
        mParamPlace = null;
    }

    /**
     * Asks the distance-matrix service for travel time from LocationService's last fix to the
     * given latitude and longitude, with one element. Without a context or a fix nothing happens.
     * The reply must be a JSON array: its first element's timeCost is formatted into txt_time, and
     * any failure hides txt_time.
     */
    public void fetchDistanceMatrixFromServer(String strLat,String strLng) {
        if (mContext == null) {
            return;
        }

        if (LocationService.mLocation==null){
            return;
        }

        final String url =
                URLManager.getInstance(mContext).getMatrixDistance() +
                        "?origins=" + LocationService.mLocation.getLatitude() + "," + LocationService.mLocation.getLongitude() + "&destinations=" + strLat + "," + strLng + "&elementCount=1" +
                        "&apiKey=" + SecurityConstants.getLBSApiKey(mContext);

        HashMap<String, String> mParams = new HashMap<>();
        // This GET goes through the recent-contribution cancel tag and handler method.
        RequestManager.getInstance(mContext).cancelAllRequestsForTag("request_server_for_recent_contribution");
        NetworkCallsHandler.getInstance(mContext).getServiceRecentContributions(Request.Method.GET, url, mParams, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception error) {
                String err = String.valueOf(error);
                error.printStackTrace();
                txt_time.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                String travelTime = "";
                try {
                    Object json = new JSONTokener(response).nextValue();
                    // A reply that is not an array leaves txt_time as it was.
                    if (json instanceof JSONArray) {
                        JSONObject jsonObj = ((JSONArray) json).getJSONObject(0);
                        try {
                            // timeCost is parsed as a double and formatted with localized day,
                            // hour, minute and second units.
                            travelTime = DateTimeUtils.getRouteTimeInDaysHourMinSecondFormatWithLocalizedString(mContext, Double.parseDouble(jsonObj.getString("timeCost")));
                            txt_time.setText(travelTime);
                            txt_time.setVisibility(View.VISIBLE);
                        }catch (Exception e){
                            txt_time.setVisibility(View.GONE);
                        }

                    }

                } catch (JSONException e) {
                    String err = String.valueOf(e);
                    e.printStackTrace();
                    txt_time.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reports STATE_COLLAPSED whenever the sheet view or the behavior is missing,
     * including after removeBottomSheet.
     */
    public int getBottomSheetState() {
        int state = BottomSheetBehavior.STATE_COLLAPSED;
        try {
            if (mViewSheet == null || mBottomSheetBehavior == null) {
                return state;
            }

            state = mBottomSheetBehavior.getState();
            return state;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return state;
    }

    public UserMapSearchResultDetailActivity getObject() {
        return mObject;
    }

    public ViewHelperSlidingPanelDetails getViewHelper() {
        return mViewHelper;
    }


    /**
     * Only POIs open the full details page. The page gets insertedViewPlaceId, which is -1 when no
     * fetch stored an id, and the sheet is hidden behind it.
     */
    public void loadFragmentDetails() {
        if (mObject.getPlace().getType().equalsIgnoreCase("poi")) {
            Fragment fragment = new FragmentPoiDetails();
            Bundle bundle = new Bundle();
            bundle.putLong("inserted_place_id", insertedViewPlaceId);
            fragment.setArguments(bundle);
            ActivityMain.addUserFragmentActivity(fragment, FragmentPoiDetails.TAG);
            showBottomView(false);
        }
    }

    /**
     * Dispatches every click wired to this instance by view id, after a debounce. With the last
     * accepted click at 5000 ms, one at 5600 ms is dropped (600 < 1000) and one at 6200 ms goes
     * through.
     */
    @Override
    public void onClick(View v) {
        long elapsedTime = SystemClock.elapsedRealtime();

        if (elapsedTime - mLastClickTime < 1000) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.bs_fab:
                JSONObject params = new JSONObject();
                try {
                    params.put("POI_Button_Directions", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("POI", params);
                pauseCurrentPlayingAudioIfAny();
                //Send tracker event
                if (mObject.getPlace().getName().contains("Near:")) {
                    // A place whose name contains "Near:" is logged as dropped-pin navigation.
                    MyApplication.sendActionEvent("Navigation through dropped pin on main map", "Navigation_Feature");
                } else {
                    MyApplication.sendActionEvent("Navigation through poi details bottom sheet", "Navigation_Feature");
                }

                // showRouteOverview removes this sheet and opens navigation for the place.
                showRouteOverview(mObject.getPlace());
                break;
            case R.id.tv_poi_details_photos_count:
                loadPoiImagesGallery();
                break;
            case R.id.iv_poi_details_photo:
                loadPoiImagesGallery();
                break;
            case R.id.btn_poi_detail_add_review:
                performAddReviewTasks();
                break;
            case R.id.cv_call_bottom:
                pauseCurrentPlayingAudioIfAny();
                // trim runs before the emptiness check, so a phone of only spaces counts as empty.
                if (TextUtils.isEmpty(mObject.getPlace().getPhone().trim())) {
                    CommonUtilities.toastShort(mContext, mContext.getString(R.string.not_available));
                } else {
                    callPhone();
                }
                break;
            case R.id.tv_poi_details_call:
                pauseCurrentPlayingAudioIfAny();
                if (TextUtils.isEmpty(mObject.getPlace().getPhone().trim())) {
                    CommonUtilities.toastShort(mContext, mContext.getString(R.string.not_available));
                } else {
                    callPhone();
                }
                break;
            case R.id.btn_poi_details_add_photo:
                pauseCurrentPlayingAudioIfAny();

                if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {
                    MyApplication.sendActionEvent("PoiDetails Add Photo", "POI_Details_Feature");
                    // The add-photo button opens the review form with false as its last argument,
                    // where openRatingReviewForm passes true.
                    Fragment fragment = new FragmentAddReviewRevamp(mContext, mObject.getPlace(), (review, point, promoCode) -> onReviewAdded(review, point, promoCode), false);
                    ActivityMain.addUserFragmentActivity(fragment, FragmentAddReviewRevamp.class.getSimpleName());
                } else {
                    Dialog signin_dialog = new Signin_dialog(fragmentMap.getActivity());
                    signin_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    signin_dialog.show();
                }
                break;
            case R.id.ll_poi_details_add_review:
                performAddReviewTasks();
                break;

            case R.id.rl_poi_details_near_by_street_vision:
                pauseCurrentPlayingAudioIfAny();
                // Needs a context, a working object and a place; offline it toasts and returns
                // from onClick.
                if (mContext != null && mObject != null && mObject.getPlace() != null) {
                    if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
                        CommonUtilities.toastLong(mContext, "NO");
                        return;
                    }
                    // Street view gets the place's latitude (Y) and longitude (X) and is started
                    // for a result from ActivityMain, so mContext must be an ActivityMain.
                    Intent intent = new Intent(mContext, ActivityStreetView.class)
                            .putExtra("key_latitude", mObject.getPlace().getY())
                            .putExtra("key_longitude", mObject.getPlace().getX())
                            .putExtra("key_type_sv_navigate", "key_sv_navigate_via_poi_details");
                    ((ActivityMain)mContext).startActivityForResult(intent, 10002);
                    MyApplication.sendActionEvent("POIDetails StreetVision clicked", "StreetVision_Feature");
                }
                break;

            case R.id.ll_poi_details_edit_details:
                pauseCurrentPlayingAudioIfAny();
                MyApplication.sendActionEvent("PoiDetails Edit", "POI_Details_Feature");
                // The edit row and the call, website and hours edit rows all open the POI form in
                // edit mode; only their tracker events differ.
                callFragmentPOIEdit(true);
                break;

            case R.id.ll_poi_details_call_edit:
                pauseCurrentPlayingAudioIfAny();
                MyApplication.sendActionEvent("Edit POI Details: Call", "POI Detail Label Click");
                callFragmentPOIEdit(true);
                break;

            case R.id.ll_poi_details_website_edit:
                pauseCurrentPlayingAudioIfAny();
                MyApplication.sendActionEvent("Edit POI Details: Website", "POI Detail Label Click");
                callFragmentPOIEdit(true);
                break;

            case R.id.ll_poi_details_opening_hours_edit:
                pauseCurrentPlayingAudioIfAny();
                MyApplication.sendActionEvent("Edit POI Details: Opening Hours", "POI Detail Label Click");
                callFragmentPOIEdit(true);
                break;

            case R.id.ll_poi_details_website:
                pauseCurrentPlayingAudioIfAny();
                MyApplication.sendActionEvent("POI Details: Website", "POI Detail Label Click");
                onWebsiteClick(mObject.getPlace().getWebsite());
                break;

            case R.id.ll_poi_details_mailing_address:
                pauseCurrentPlayingAudioIfAny();
                // A tap on the address collapses the sheet, while a long press copies it.
                setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case R.id.cv_poi_details_no_reviews:
                JSONObject params2 = new JSONObject();
                try {
                    params2.put("POI_Tap_Ratingstar", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("POI", params2);
                performAddReviewTasks();
                break;
            case R.id.ll_poi_details_more:
                showOverflowMenu(mViewHelper.llMore);
                break;
            case R.id.ll_poi_details_share:
                pauseCurrentPlayingAudioIfAny();
                // POIs with a real fkey are shared as POIs; anything else, including a POI with
                // fkey "-1", is shared as a dropped pin.
                if (mObject.getPlace().getType().equalsIgnoreCase("poi") && !mObject.getPlace().getFKey().equalsIgnoreCase("-1")) {
                    IntentUtils.sharePoi(mContext, mObject.getPlace());
                } else {
                    IntentUtils.shareDroppedPin(mContext, mObject.getPlace());
                }
                break;
            case R.id.ll_poi_details_addaspoi:
                callFragmentPOIEdit(false);
                break;
            case R.id.ll_poi_details_favorite:
                pauseCurrentPlayingAudioIfAny();
                if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {
                    MyApplication.sendActionEvent("PoiDetails Favorite", "POI_Details_Feature");
                    if (mViewHelper != null) {
                        // Same toggle as performFavorite, but it reads home and office from the
                        // view helper and flips the helper's toggle.
                        if (mViewHelper.tbFavorite.isChecked()) {

                            boolean isHomeOfficeStateSet = mViewHelper.isHome || mViewHelper.isOffice;
                            if (isHomeOfficeStateSet) {
                                showHomeOfficeRemovalDialog(mViewHelper.isHome);
                            } else {
                                mObject.getPlace().setIsFavourite(false);
                                // A place whose id and fkey are both "-1" keeps the "fav_pins" tag
                                // on removal; other places get an empty tag.
                                if (mObject.getPlace().getId().equals("-1") && mObject.getPlace().getFKey().equals("-1")) {
                                    mObject.getPlace().setFavoriteTypeTag("fav_pins");
                                } else {
                                    mObject.getPlace().setFavoriteTypeTag("");
                                }
                                mObject.getPlace().setDateModified(DateTimeUtils.getCurrentTimeStamp());
                                MyApplication.getInstance().getDatabaseHandler().deleteFavoritePlace(mObject.getPlace());
                                FavouritesSyncManager.getInstance(mContext).syncFavouritePlaces(mObject.getPlace());
                                iFavouriteListenter.onFavouriteRemoved(mObject.getPlace());
                                FragmentUserPlaces fragment = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);
                                if (fragment != null) {
                                    fragment.onFavouriteRemoved(mObject.getPlace());
                                }
                                mViewHelper.tbFavorite.setChecked(false);
                            }
                        } else {
                            mObject.getPlace().setIsFavourite(true);
                            mObject.getPlace().setDateModified(DateTimeUtils.getCurrentTimeStamp());
                            mObject.getPlace().setDateCreated(DateTimeUtils.getCurrentTimeStamp());
                            // Offline the favourite is only inserted locally; online it is only
                            // synced.
                            if (!ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
                                MyApplication.getInstance().getDatabaseHandler().insertFavoritePlaceByConstraints(mObject.getPlace(), DateTimeUtils.getCurrentTimeStamp());
                            } else {
                                boolean isDroppedPin = !mObject.getPlace().getType().equals("poi");
                                FavouritesSyncManager.getInstance(mContext).syncFavouritePlaces(mObject.getPlace(), isDroppedPin);
                            }
                            iFavouriteListenter.onFavouriteAdded(mObject.getPlace());
                            FragmentUserPlaces fragment = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);
                            if (fragment != null) {
                                fragment.onFavouriteAdded(mObject.getPlace());
                            }
                            mViewHelper.tbFavorite.setChecked(true);
                        }
                    }
                } else {
                    Dialog signin_dialog = new Signin_dialog(fragmentMap.getActivity());
                    signin_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    signin_dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes the first picked image, decodes it from its file path and scales it to fit the longer
     * screen side, with the orientation read by ImageProcessor. It writes the result back to the
     * same Uri and opens the upload preview. On a 1080x2400 screen the bound is 2400. An empty
     * list throws IndexOutOfBoundsException, which the catch prints.
     */
    @Override
    public void onImagesPicked(int requestCode, int resultCode, ArrayList<Image> image, boolean wholeSelection) {
        try {
            targetUri = Uri.parse(image.get(0).getPath());
            if (targetUri != null) {

                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                int imageMaxDimen = Math.max(metrics.widthPixels, metrics.heightPixels);

                String path = FileUtils.getPath(mContext, targetUri);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                int orientation = ImageProcessor.getImageOrientation(path);
                bitmap = ImageProcessor.scaleAndRotate(bitmap, imageMaxDimen, orientation);

                ImageProcessor.saveBitmap(targetUri, bitmap);
                showUploadDialog(bitmap);
            } else {
                CommonUtilities.toastShort(mContext, "Unable to retrieve image, please retake...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-inflates every view through initBottomViews, then rebuilds the sheet for detailActivity
     * on the fresh views.
     */
    public void onOrientationChange(View view, Configuration newConfig, boolean shouldShowBottomSheet, UserMapSearchResultDetailActivity detailActivity, boolean isLanguageChange) {
        initBottomViews(view);
        showBottomView(shouldShowBottomSheet, detailActivity, isLanguageChange);
    }

    /**
     * Records a newly added review. It is saved, and a timeline entry is added when the insert
     * returned an id. The review goes first in the place list, then counts, the stored place, the
     * profile review count and the saved points are updated. promoCode is added to the points as
     * an integer, so "120" saved plus "30" gives "150"; a non-numeric value throws
     * NumberFormatException.
     */
    @Override
    public void onReviewAdded(Review review, double point, String promoCode) {
        insertedReviewId = MyApplication.getInstance().getDatabaseHandler().insertOrUpdateUserReview(review);
        if (insertedReviewId != -1) {
            String userId = AppPreferences.getInstance(mContext).getUserId();
            String placeId = String.valueOf(insertedReviewId);
            // A valid web URL for the voice input makes it an audio review; otherwise it is a text
            // review.
            int activityTypeId = StringUtils.isValidWebURL(review.getVoiceInputUrl()) ? Timeline.TimelineDataType.ADD_AUDIO_REVIEW.ordinal() : Timeline.TimelineDataType.ADD_TEXT_REVIEW.ordinal();
            String timestamp = DateTimeUtils.getCurrentTimeStamp();
            Timeline timeline = new Timeline(userId, placeId, activityTypeId, timestamp);
            MyApplication.getInstance().getDatabaseHandler().insertTimeline(timeline);
        }
        mObject.getPlace().getListReviews().add(0, review);
        // The count becomes the list size after the review is prepended, and the rating becomes
        // point as text, so 4.5 gives "4.5".
        mObject.getPlace().setReviewsCount("" + mObject.getPlace().getListReviews().size());
        mObject.getPlace().setRatingValue("" + point);
        // Only a sheet built through the view helper is refreshed here.
        if (mViewHelper != null) {
            mViewHelper.setViews(mObject.getPlace(), !ConnectionUtils.isInternetConnectionAvailable(mContext, false));
            mViewHelper.setSpaceHeight(mViewHelper.getViewSheet(), mViewHelper.getSpaceHeight());
        }

        // The place with its new review list and counts is saved locally.
        DatabaseHandler.getInstance(mContext).insertOrUpdatePlace(mObject.getPlace(), DateTimeUtils.getCurrentTimeStamp());

        String userId = AppPreferences.getInstance(mContext).getUserId();
        Profile profile = MyApplication.getInstance().getDatabaseHandler().getProfile(userId, null);
        profile.setReviewsCount(profile.getReviewsCount() + 1);
        int savedPoints = Integer.parseInt(AppPreferences.getInstance(mContext).getPoints());
        savedPoints += Integer.parseInt(promoCode);
        AppPreferences.getInstance(mContext).setPoints(String.valueOf(savedPoints));
        ClassILogin.getInstance().setDrawerViewsForProfile(profile);
        MyApplication.getInstance().getDatabaseHandler().updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());
    }

    /**
     * Each slide offset is forwarded to the animator while one is set.
     */
    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        if (mViewAnimator != null)
            mViewAnimator.callSlideChangeForDetailActivity(mContext, slideOffset);
    }

    /**
     * Ignored without a working object. For POIs, expanding logs a view timeline entry and a
     * tracker event, and hiding clicks FragmentMap's cross icon. The animator gets the previous
     * and new states before mLastState moves on.
     */
    @Override
    public void onStateChanged(View bottomSheet, int newState) {

        if (mObject == null) {
            return;
        }

        if (mObject.getPlace().getType().equalsIgnoreCase("poi") && newState == BottomSheetBehavior.STATE_EXPANDED) {
            // insertedViewPlaceId stays -1 when the place was shown without a details fetch, and
            // then no timeline entry is written.
            if (insertedViewPlaceId != -1) {
                String userId = AppPreferences.getInstance(mContext).getUserId();
                String placeId = String.valueOf(insertedViewPlaceId);
                int activityTypeId = Timeline.TimelineDataType.POI_VIEW_ON_EXPAND.ordinal();
                String timestamp = DateTimeUtils.getCurrentTimeStamp();
                Timeline timeline = new Timeline(userId, placeId, activityTypeId, timestamp);
                MyApplication.getInstance().getDatabaseHandler().insertTimeline(timeline);
            }

            //Send tracker event
            MyApplication.sendActionEvent("PoiDetails Info viewed", "POI_Details_Feature");
        } else if (mObject.getPlace().getType().equalsIgnoreCase("poi") && newState == BottomSheetBehavior.STATE_HIDDEN) {
            // Hiding a POI sheet runs the same path as tapping the cross.
            fragmentMap.iv_cross.performClick();
        }

        if (mViewAnimator != null) {
            mViewAnimator.callStateChangeForDetailActivity(mContext, mLastState, newState);
        }

        mLastState = newState;
    }

    /**
     * A signed-in user gets the review form; others get the sign-in dialog.
     */
    public void performAddReviewTasks() {
        pauseCurrentPlayingAudioIfAny();
        if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {
            //Send tracker event
            MyApplication.sendActionEvent("PoiDetails Add Review button clicked", "POI_Details_Feature");
            openRatingReviewForm();
        } else {
            Dialog signin_dialog = new Signin_dialog(fragmentMap.getActivity());
            signin_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            signin_dialog.show();
        }
    }

    /**
     * Toggles the favourite state, with tbFavorite choosing the branch. A checked home or office
     * place opens the removal dialog and returns before the toggle flips. Other checked places are
     * removed locally, synced and announced, and unchecked places go through favoriteCheckedTasks.
     */
    public void performFavorite(Place place, Boolean showToast) {
        if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {
            if (tbFavorite.isChecked()) {
                boolean isHomeOfficeStateSet = place.getFavoriteTypeTag().equalsIgnoreCase("home") || place.getFavoriteTypeTag().equalsIgnoreCase("office");
                if (isHomeOfficeStateSet) {
                    showHomeOfficeRemovalDialog(place.getFavoriteTypeTag().equalsIgnoreCase("home"));
                    return;
                } else {
                    place.setIsFavourite(false);

                    if (place.getId().equals("-1") && place.getFKey().equals("-1")) {
                        place.setFavoriteTypeTag("fav_pins");
                    } else {
                        place.setFavoriteTypeTag("");
                    }

                    place.setDateModified(DateTimeUtils.getCurrentTimeStamp());
                    MyApplication.getInstance().getDatabaseHandler().deleteFavoritePlace(place);
                    FavouritesSyncManager.getInstance(mContext).syncFavouritePlaces(place);

                    if (iFavouriteListenter != null) {
                        iFavouriteListenter.onFavouriteRemoved(place);
                    }
                    FragmentUserPlaces fragment = (FragmentUserPlaces) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentUserPlaces.TAG);
                    if (fragment != null) {
                        fragment.onFavouriteRemoved(place);
                    }
                }
            } else {
                favoriteCheckedTasks(place);
            }
           // tbFavorite was read above to choose the branch. This step then flips it and swaps the
           // heart icon, unless the home/office removal dialog was opened.
           if (tbFavorite.isChecked()) {
               tbFavorite.setChecked(false);
               iv_fav.setImageDrawable(mContext.getDrawable(R.drawable.heart_png));
            } else {
                tbFavorite.setChecked(true);
                iv_fav.setImageDrawable(mContext.getDrawable(R.drawable.heart_fill));
            }
        } else {
            Dialog signin_dialog = new Signin_dialog(fragmentMap.getActivity());
            signin_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            signin_dialog.show();
        }
    }

    /**
     * Hides the sheet, cancels its place-details and what3words requests, closes any alert dialog
     * and makes the behavior hide. It then detaches the sheet and clears the view helper,
     * animator, behavior and sheet view. showBottomView(true) saves mViewSheet before calling this
     * so the same view can be attached again.
     */
    public void removeBottomSheet() {
        // showBottomView(false) resets FragmentMap's location FAB, bottom layout, loading view and
        // drop pin.
        showBottomView(false);
        RequestManager.getInstance(mContext).cancelAllRequestsForTag(SERVICE_REQ_TAG_PLACE_DETAILS);
        RequestManager.getInstance(mContext).cancelAllRequestsForTag(SERVICE_REQ_TAG_W3W);
        dismissAlertDialog();
        if (mBottomSheetBehavior != null) {
            // The sheet is made hideable first so the hidden state can be set.
            mBottomSheetBehavior.setHideable(true);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        if (mBottomSheetBehavior != null) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }

        // Detaching needs the parent recorded by an earlier show.
        if (mParent != null) {
            mParent.removeView(mViewSheet);
        }
        // With these cleared, setBottomSheetState, setBottomSheetPeekHeight and
        // setBottomSheetHideable do nothing until the next show.
        mViewHelper = null;
        mViewAnimator = null;
        mBottomSheetBehavior = null;
        mViewSheet = null;
    }

    /**
     * Applied only when the view helper, its sheet and the behavior are all set.
     */
    public void setBottomSheetPeekHeight(int peekHeight) {
        if (mViewHelper == null || mViewHelper.getViewSheet() == null || mBottomSheetBehavior == null) {
            return;
        }

        mBottomSheetBehavior.setPeekHeight(peekHeight);
    }

    /**
     * Lets STATE_HIDDEN be set on a sheet that is not hideable by turning hideable on for the
     * change and then restoring the earlier value. With a null sheet or behavior it does nothing,
     * and exceptions are printed.
     */
    public void setBottomSheetState(int state) {
        try {
            if (mViewSheet == null || mBottomSheetBehavior == null) {
                return;
            }

            CommonUtilities.log_i(TAG, "::setBottomSheetState(): state=" + getBottomSheetStateName(state));

            // The flag is read before any change so it can be restored after setState.
            boolean isHideable = mBottomSheetBehavior.isHideable();
            if (state == BottomSheetBehavior.STATE_HIDDEN && !isBottomSheetHideable()) {
                setBottomSheetHideable(true);
            }
            mBottomSheetBehavior.setState(state);
            // The original flag is restored even after a hide.
            setBottomSheetHideable(isHideable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the sheet header and actions from poi, then calls setViews for the detail sections.
     * Each call rebinds the click listeners to the current poi.
     */
    public void setBottomViews(Place poi) {
        String placeName = poi.getName();

        setBottomViewsVisibility(poi);

        tvBottomTitle.setText(poi.getName());
        tv_desc.setText(poi.getCategoryName());
        // Only the exact text "0" gets ".0" appended; "4.5" and "0.0" are shown as they are.
        if (poi.getRatingValue().equals("0")){
            tv_rating.setText(poi.getRatingValue()+".0");
        }else {
            tv_rating.setText(poi.getRatingValue());
        }
        // Shows the workday closing time whatever the day.
        tv_timing.setText("Closes " + poi.getOpeningHoursWorkDaysCloseTime());
        tv_rating_count.setText("(" + poi.getReviewsCount() + ")");
        tvCatName.setText(poi.getSubCategoryName());

        if (poi.getType().equalsIgnoreCase("poi")) {
            // For POIs the address goes into the short-address view, which stays hidden.
            tvAddressShort.setVisibility(View.GONE); tvAddressShort.setText(poi.getAddress());
        }   else if(!LatLngUtils.isValidLatLng(placeName))
        {
            tvAddressShort.setVisibility(View.GONE);
            // This DecimalFormat keeps its default HALF_EVEN rounding, so 31.5204569 shows as
            // 31.520457, unlike the cut value in addLabelApply.
            DecimalFormat df = new DecimalFormat("#0.000000");
            String coords = df.format(poi.getY()) + ", " + df.format(poi.getX());
            tvAddressShort.setText(coords);
        } else {
            tvAddressShort.setVisibility(View.GONE);
        }

        // The heart state comes from the local favourites table, not from the place's own flag.
        tbFavorite.setChecked(MyApplication.getInstance().getDatabaseHandler().isFavoritePlaceForUser(poi));
        if (tbFavorite.isChecked()){
            iv_fav.setImageDrawable(mContext.getResources().getDrawable(R.drawable.heart_fill));
        }else {
            iv_fav.setImageDrawable(mContext.getResources().getDrawable(R.drawable.heart_png));
        }

        // The image list must not be null here; an empty list hides the strip.
        if (poi.getListImages().size() > 0) {
            rv_poi_images.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            rv_poi_images.setVisibility(View.VISIBLE);
            BottomSheetPoiImagesAdapter bottomSheetPoiImagesAdapter = new BottomSheetPoiImagesAdapter(poi.getListImages(), new OnItemClickListener() {
                @Override
                public void onItemClick(int position, final Place place) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("POI_Tap_Photo", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    FragmentMap.mMixpanel.track("POI", params);
                    // Every tap is logged, but only position -2 from the strip adapter expands the
                    // sheet and selects tab 1, Photos.
                    if (position == -2) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        tabLayout.getTabAt(1).select();
                    }
                }
            },mContext);
            rv_poi_images.setAdapter(bottomSheetPoiImagesAdapter);
        } else {
            rv_poi_images.setVisibility(View.GONE);
        }
        // Label, share and both navigation buttons go through the navigator's manager rather than
        // this instance.
        llAddReview.setOnClickListener(view -> onAddReviewClick(view));
        llAddLabel.setOnClickListener(view -> ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().addLabelDialog(poi));
        llAddAsPoi.setOnClickListener(this);
        llFavorites.setOnClickListener(view -> onFavoriteClick(poi, view));
        llShare.setOnClickListener(view -> ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().shareDroppin(poi));
        llMore.setOnClickListener(view -> onMoreClick(view));
        mFabnavigation2.setOnClickListener(view -> ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().showRouteOverview(poi));
        mFabnavigation.setOnClickListener(view -> ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().showRouteOverview(poi));
        cv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseCurrentPlayingAudioIfAny();
                if (TextUtils.isEmpty(poi.getPhone().trim())) {
                    CommonUtilities.toastShort(mContext, mContext.getString(R.string.not_available));
                } else {
                    callPhone();
                }
            }
        });
        cv_call_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject params = new JSONObject();
                try {
                    params.put("POI_Button_Call", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("POI", params);
                pauseCurrentPlayingAudioIfAny();
                if (TextUtils.isEmpty(poi.getPhone().trim())) {
                    CommonUtilities.toastShort(mContext, mContext.getString(R.string.not_available));
                } else {
                    callPhone();
                }
            }
        });
        // Same share rule as onClick: a POI with a real fkey is shared as a POI, anything else as
        // a dropped pin.
        cv_share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poi.getType().equalsIgnoreCase("poi") && !poi.getFKey().equalsIgnoreCase("-1")) {
                    IntentUtils.sharePoi(mContext, poi);
                } else {
                    IntentUtils.shareDroppedPin(mContext, poi);
                }
            }
        });
        cv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject params = new JSONObject();
                try {
                    params.put("POI_Button_Share", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("POI", params);
                if (poi.getType().equalsIgnoreCase("poi") && !poi.getFKey().equalsIgnoreCase("-1")) {
                    IntentUtils.sharePoi(mContext, poi);
                } else {
                    IntentUtils.shareDroppedPin(mContext, poi);
                }
            }
        });

        // For POIs each count view shows only when its parsed value is positive. The counts parse
        // as int and the rating as float. A value that fails to parse ends the block at that
        // point, and the empty catch leaves the remaining views as they were.
        if (poi.getType().equalsIgnoreCase("poi")) {
            try {
                tvCatName.setText(poi.getSubCategoryName());
                tvReviewsCount.setVisibility((Integer.parseInt(poi.getReviewsCount()) > 0) ? View.VISIBLE : View.GONE);
                tvRating.setVisibility((Float.parseFloat(poi.getRatingValue()) > 0) ? View.VISIBLE : View.GONE);
                tvPhotosCount.setVisibility((Integer.parseInt(poi.getPhotosCount()) > 0) ? View.VISIBLE : View.GONE);
                if (Integer.parseInt(poi.getReviewsCount())>0){
                    tvReviewsCount.setText(poi.getReviewsCount());
                }
                if (Float.parseFloat(poi.getRatingValue())>0){
                    tvRating .setText(poi.getRatingValue());
                }
                if (Integer.parseInt(poi.getPhotosCount())>0){
                    tvPhotosCount.setText(poi.getPhotosCount());
                }
            } catch (Exception e) {
            }
        }

        iv_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject params = new JSONObject();
                try {
                    params.put("POI_Button_Favourite",true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("POI",params);
                performFavorite(poi, false);
            }
        });

        // A web URL for the profile picture loads through PicassoUtils, and any other string is
        // read as a local Uri and scaled. A missing profile, an empty source or a null bitmap
        // falls back to the default icon.
        String userId = AppPreferences.getInstance(mContext).getUserId();
        Profile profile = MyApplication.getInstance().getDatabaseHandler().getProfile(userId, null);
        if (profile != null) {
            if (!TextUtils.isEmpty(profile.getImageSrc())) {
                String imageSrc = profile.getImageSrc();
                if (StringUtils.isValidWebURL(imageSrc)) {
                    PicassoUtils.displayProfileImage(mContext, imageSrc, riv_edit_profile_user_image);
                } else {
                    Uri imagePath = Uri.parse(imageSrc);
                    Bitmap bitmap = ImageProcessor.getScaledBitmapFromUri(mContext, imagePath);
                    if (bitmap != null) {
                        riv_edit_profile_user_image.setImageBitmap(bitmap);
                    } else {
                        riv_edit_profile_user_image.setImageResource(R.drawable.ic_sidemenu_profilephoto);
                        CommonUtilities.toastLong(mContext, "Unable to get the profile image");
                    }
                }
            } else {
                riv_edit_profile_user_image.setImageResource(R.drawable.ic_sidemenu_profilephoto);
            }
        } else {
            riv_edit_profile_user_image.setImageResource(R.drawable.ic_sidemenu_profilephoto);
        }
        setViews(poi);
    }

    public void setIFavouriteListener(IFavourite iFavouriteListenter) {
        this.iFavouriteListenter = iFavouriteListenter;
    }

    public void setObject(UserMapSearchResultDetailActivity workingObject) {
        mObject = workingObject;
    }

    /**
     * Fills the detail sections by place kind. "fav_pins" favourites hide the cards, other non-POI
     * places show only their address, and POIs get description, photos, reviews and hours. Tabs
     * are rebuilt for every place except fav_pins favourites. When mObject's place has no phone,
     * the call button is hidden and share and navigation get new weights and margins.
     */
    public void setViews(Place place) {

        if (place == null) {
            return;
        }
        addToTimeline(place);
        if (place.getFavoriteTypeTag() != null && place.getFavoriteTypeTag().trim().equalsIgnoreCase("fav_pins")) {
            Location shared_loc = new Location("shared_loc");
            shared_loc.setLatitude(place.getY());
            shared_loc.setLongitude(place.getX());

            // INVISIBLE keeps the card's space in the layout, unlike GONE.
            cvDescription.setVisibility(View.INVISIBLE);
            cvPhotos.setVisibility(View.GONE);
            cvReviews.setVisibility(View.GONE);
            cvNoReviews.setVisibility(View.GONE);
            cvNearByStreetVision.setVisibility(View.GONE);
            hideLayoutsForNonPoiPlace();
        } else {
            if (!place.getType().equalsIgnoreCase("poi")) {

                if (StringUtils.isValidString(place.getAddress())) {
                    tvMailingAddress.setText(place.getAddress());
                    llMailingAddress.setVisibility(View.VISIBLE);
                    cvDescription.setVisibility(View.VISIBLE);
                } else {
                    llMailingAddress.setVisibility(View.INVISIBLE);
                    cvDescription.setVisibility(View.INVISIBLE);
                }

                hideLayoutsForNonPoiPlace();

            } else {
                if (StringUtils.isValidWebURL(place.getNearByStreetVisionUrl())) {
                    cvNearByStreetVision.setVisibility(View.GONE);
                    // The street-view image is loaded at 400x400, center-cropped, with a
                    // placeholder while it loads.
                    Picasso.with(mContext)
                            .load(place.getNearByStreetVisionUrl())
                            .placeholder(R.drawable.bg_no_image)
                            .resize(400, 400)
                            .centerCrop()
                            .into(ivNearByStreetVision);
                } else {
                    cvNearByStreetVision.setVisibility(View.GONE);
                }

                setViewsForDescription(place);
                setViewsForPhotos(place);
                setViewsForReviews(place);
                setviewforHours(place);
            }

            if (place.getPhotosCount() != null) {
                place.getPhotosCount();
            }
            if (place.getReviewsCount() != null) {
                place.getReviewsCount();
            }
            // The tabs are cleared and three are added on each call. The listener in init maps
            // positions 0, 1 and 2 to the overview, photos and reviews cards.
            tabLayout.removeAllTabs();
            tabLayout.addTab(tabLayout.newTab().setText("Overview"));
            tabLayout.addTab(tabLayout.newTab().setText("Photos"));
            tabLayout.addTab(tabLayout.newTab().setText("Reviews"));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
        // The phone check reads mObject's place, so a working object must be set before this
        // method runs.
        if (TextUtils.isEmpty(mObject.getPlace().getPhone().trim())) {
            cv_call_bottom.setVisibility(View.GONE);
            // Margins are in pixels: 10 on the left of share, 20 on the left of navigation; the
            // weights are 1.7 and 3.0.
            LinearLayout.LayoutParams mShareparam = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.7f);
            mShareparam.setMargins(10, 0, 0, 0);
            cv_share.setLayoutParams(mShareparam);
            LinearLayout.LayoutParams mFabnavigationparam = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f);
            mFabnavigationparam.setMargins(20, 0, 0, 0);
            mFabnavigation.setLayoutParams(mFabnavigationparam);
        }
    }

    /**
     * Shows the photo row with the image count directly followed by the photos string, so 5 images
     * give "5" and then the string with no space added. ivPhoto loads the first image's URL, or is
     * cleared when that URL is empty. A null or empty list hides the row.
     */
    public void setViewsForPhotos(Place poi) {
        if (poi.getListImages() != null) {
            if (poi.getListImages().size() > 0) {
                rlPhotos.setVisibility(View.VISIBLE);
                String photosLabel = poi.getListImages().size() + mContext.getString(R.string.photos);
                tvPhotoCount.setText(photosLabel);
                if (!TextUtils.isEmpty(poi.getListImages().get(0).getImageUrl())) {
                    PicassoUtils.displayPOIImage(mContext, poi.getListImages().get(0).getImageUrl(), ivPhoto);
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
     * Same share rule as the share buttons; setBottomViews reaches it through the navigator's
     * manager.
     */
    public void shareDroppin(Place poi) {
        if (poi.getType().equalsIgnoreCase("poi") && !poi.getFKey().equalsIgnoreCase("-1")) {
            IntentUtils.sharePoi(mContext, poi);
        } else {
            IntentUtils.shareDroppedPin(mContext, poi);
        }
    }

    /**
     * Hides the app's bottom bar, takes workingObject as the working object and renders its place.
     */
    public void showBottomView(boolean shouldShow, UserMapSearchResultDetailActivity workingObject, boolean isLanguageChange) {
            ActivityMain.hideBottomBar();
            mObject = workingObject;
            showBottomView(shouldShow, mObject.getPlace(), isLanguageChange);
    }


    /**
     * Shows or hides FragmentMap's loading view, then in both cases hides the bottom bar and swaps
     * the menu icon for the cross. Any exception, including one from a missing FragmentMap, is
     * swallowed.
     */
    public void showLoadingView(boolean show, String msg) {
        try {
            FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
            if (fragmentMap != null) {
                fragmentMap.showHideLoadingView(show, msg);
            }
            ActivityMain.hideBottomBar();
            fragmentMap.iv_menu_icon.setVisibility(View.GONE);
            fragmentMap.iv_cross.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Menu selections go to onOverflowItemSelected. More details is offered only while the place
     * page is not open.
     */
    public void showOverflowMenu(View anchorView) {
        PopupMenu popup = new PopupMenu(mContext, anchorView);
        popup.inflate(R.menu.menu_poi_detail);
        popup.getMenu().findItem(R.id.mi_details).setVisible(ActivityMain.getFragmentForTag(FragmentPoiDetails.TAG) == null);
        popup.setOnMenuItemClickListener(item -> onOverflowItemSelected(item));
        popup.show();
    }

    /**
     * Needs a connection. The sheet state is saved into the stack entry and the sheet is removed.
     * The top user activity is popped and navigation is pushed with place as its destination.
     */
    public void showRouteOverview(Place place) {
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
            return;
        }
        updatePlaceDetailStackEntry(getBottomSheetState());
        //Show Map Toolbar
        showToolbarMap(true, 0);
        removeBottomSheet();

        //Open NavigationForm
        Fragment fragment = new FragmentNavigation();
        Bundle bundle = new Bundle();
        bundle.putString("key_action", "action_navigation_from_search_list_item");
        bundle.putParcelable("key_navigation_to_object", place);
        fragment.setArguments(bundle);
        ActivityMain.popUserActivity();
        ActivityMain.addUserFragmentActivity(fragment, FragmentNavigation.class.getSimpleName());

    }

    /**
     * shouldShow false and a language change both take the first branch. The sheet is hidden, then
     * rebuilt at once when data already has a what3words string, or fetched from the server when
     * it has none. A plain show renders data only when FragmentMap is found and data is not null.
     */
    public void showBottomView(boolean shouldShow, Place data, boolean isLanguageChange) {
        if (!shouldShow || isLanguageChange) {
            showBottomView(false);
            if (StringUtils.isValidString(data.getW3w())) {
                showLoadingView(false,"");
                setBottomViews(data);
                showBottomView(true);
            } else {
                fetchPlaceDetailsFromServer(data);
            }
        } else {
            if ((FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG) != null && data != null) {
                showLoadingView(false,"");
                setBottomViews(data);
                showBottomView(true);
            }
        }
    }

    /**
     * Attaches or detaches the sheet on FragmentMap; without FragmentMap only the lookup result is
     * stored in the field.
     */
    public void showBottomView(boolean show) {
        fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
            if (fragmentMap != null) {
                // Showing first tears down any sheet left from a previous show, so only one sheet
                // view and one behavior are attached at a time. The sheet view itself is kept and
                // attached again below.
                if (show) {
                    if (mBottomSheetBehavior != null){
                        View sheet = mViewSheet;
                        removeBottomSheet();
                        removeBottomSheetView();
                        mViewSheet = sheet;
                    }

                    // The sheet fills the coordinator, and the peek height sets how much of it
                    // shows when collapsed.
                    params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                    mParent = fragmentMap.getView().findViewById(R.id.coordinatorlayout);
                    int peekHeight;
                    // Reads mObject's place, so a working object must be set before showing.
                    if (mObject.getPlace().getListImages().size()>0){
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        ((ActivityMain) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        // With images the peek is the screen height divided by 2.6, cut to an int,
                        // so 2400 px gives 923. Without images it is the height divided by 4, or
                        // 600 px on the same screen. The bottom layout's right and bottom margins
                        // are set in pixels in both branches.
                        peekHeight = (int) (displayMetrics.heightPixels / 2.6);
                        RelativeLayout.LayoutParams bottomViewParams = (RelativeLayout.LayoutParams) fragmentMap.layout_bottom_view_.getLayoutParams();
                        bottomViewParams.setMargins(0, 0, 20, 620);
                        fragmentMap.layout_bottom_view_.setLayoutParams(bottomViewParams);
                        fragmentMap.layout_bottom_view_.setVisibility(View.GONE);
                    }else{
                        RelativeLayout.LayoutParams bottomViewParams = (RelativeLayout.LayoutParams) fragmentMap.layout_bottom_view_.getLayoutParams();
                        bottomViewParams.setMargins(0, 0, 20, 350);
                        fragmentMap.layout_bottom_view_.setLayoutParams(bottomViewParams);
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        ((ActivityMain) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        peekHeight = displayMetrics.heightPixels / 4 ;
                    }
                    // The bottom layout is hidden in both branches once its margins are set.
                    fragmentMap.layout_bottom_view_.setVisibility(View.GONE);

                    // A new behavior each time: hideable, reporting to this instance's onSlide and
                    // onStateChanged, and ignoring the bottom gesture inset.
                    mBottomSheetBehavior = new BottomSheetBehavior();
                    mBottomSheetBehavior.setPeekHeight(peekHeight);
                    mBottomSheetBehavior.setHideable(true);
                    mBottomSheetBehavior.addBottomSheetCallback(this);
                    mBottomSheetBehavior.setGestureInsetBottomIgnored(true);
                    this.params.setBehavior(mBottomSheetBehavior);
                    // An exception while attaching, such as a null mViewSheet, is swallowed and
                    // the sheet stays detached.
                    try {
                            mViewSheet.setLayoutParams(this.params);
                            mParent.addView(mViewSheet);
                            // BottomSheetBehavior.from reads the behavior from the layout params
                            // set above, so this acts on the same behavior.
                            BottomSheetBehavior.from(mViewSheet).setHideable(true);
                            setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                    } catch (Exception e) {
                    }


                } else {
                    // Converts the dimension's pixels to dp, truncates to whole dp and converts
                    // back to pixels. 150 px at density 2.625 is 57.14 dp, truncated to 57, which
                    // gives 149.6 px and rounds to 150. The location FAB then sits that far above
                    // the bottom right.
                    final int rippleHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) (mContext.getResources().getDimension(R.dimen.bottomsheet_search_height_initiated) / mContext.getResources().getDisplayMetrics().density), mContext.getResources().getDisplayMetrics()));
                    RelativeLayout.LayoutParams fabLocationMarkerparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    fabLocationMarkerparams.setMargins(0, 0, 0, rippleHeight);
                    fabLocationMarkerparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    fabLocationMarkerparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    fragmentMap.fabMapCurrentLocation.setLayoutParams(fabLocationMarkerparams);
                    fragmentMap.getBottomViewLayout().setVisibility(View.GONE);
                    // Hiding also stops the loading view and clears FragmentMap's drop-pin place.
                    showLoadingView(false,"");
                    fragmentMap.setDropPinPlace(null);


                }
            }
    }

    /**
     * Names states for the log; any other value, such as STATE_HALF_EXPANDED, gives "NONE".
     */
    private String getBottomSheetStateName(int state) {
        switch (state) {
            case BottomSheetBehavior.STATE_COLLAPSED:
                return "STATE_COLLAPSED";

            case BottomSheetBehavior.STATE_HIDDEN:
                return "STATE_HIDDEN";

            case BottomSheetBehavior.STATE_DRAGGING:
                return "STATE_DRAGGING";

            case BottomSheetBehavior.STATE_EXPANDED:
                return "STATE_EXPANDED";

            case BottomSheetBehavior.STATE_SETTLING:
                return "STATE_SETTLING";
        }

        return "NONE";
    }

    /**
     * Copies the address or what3words text. The copied toast shows for any long-pressed view
     * routed here. Returning true consumes the long press, so no click follows it.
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
        }

        CommonUtilities.toastLong(mContext, mContext.getResources().getString(R.string.address_copied));
        return true;
    }
}
