/*
 * Shows the signed-in user's profile screen: name and avatar from the local database, gamification
 * counters and a level progress bar from the server, a list of the user's own reviews, and buttons
 * that open other screens or share a screenshot of the profile. onCreateView hands the inflated
 * layout to afterInterval, which binds the views, fills name and avatar, starts the reviews
 * request and then asks GamificationManager for the profile score with this fragment as the
 * IUserProfileScore callback. The reviews response replaces reviewedPlaces and rebuilds the list,
 * while onUserProfileScoreResponse fills the counters and the seek bar; the two requests can
 * finish in either order. Taps are routed by view id through onClick.
 */
package com.miratix.tplmaps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.privovia.library.ImageGallery;
import com.miratix.tplmaps.HttpUtils.AppServices;
import com.miratix.tplmaps.HttpUtils.ServiceListener;
import com.warkiz.widget.IndicatorSeekBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.RVAdapterUserReviews_new;
import lordario.constants.URLManager;
import lordario.helper.SyncProfileHelper;
import lordario.interfaces.ClassILogin;
import lordario.interfaces.IMapDropPin;
import lordario.interfaces.IUserProfileScore;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.libPackages.materialsearchview.MaterialSearchView;
import lordario.libPackages.volley.RequestManager;
import lordario.managers.GamificationManager;
import lordario.managers.ToolbarManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.structures.app.PlaceImage;
import lordario.structures.app.Profile;
import lordario.structures.app.Reviews;
import lordario.structures.app.ToolbarProperties;
import lordario.structures.app.UserProfile;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DialogUtils;
import lordario.utils.ScreenshotUtils;
import lordario.utils.StringUtils;

public class FragmentUserProfileScore extends BaseFragment implements SeekBar.OnSeekBarChangeListener, IUserProfileScore, View.OnClickListener {

    /**
     * Log tag, used by onAttach when the host activity cannot be cast.
     */
    public static final String TAG = FragmentUserProfileScore.class.getSimpleName();


    /**
     * Set to an empty list in afterInterval, then replaced by the parsed "added" reviews when
     * getReviews succeeds; initList binds whatever list this holds at that moment.
     */
    public ArrayList<Reviews> reviewedPlaces;
    private CircleImageView ivUserProfile;
    private TextView tvUserName , tvUserLevel, tvMilesCount, tvPhotosCount, tvReviewsCount, tvPoisCount;

    /**
     * Created anew by initList each time a reviews response arrives, so it always wraps the latest
     * reviewedPlaces list.
     */
    public RVAdapterUserReviews_new rvAdapterFavoritePlaces;

    /**
     * llProfileScreen is also the view that takeScreenshot captures, so only its contents end up
     * in the shared image.
     */
    private LinearLayout llReviewCount , llPoiCount , llPhoto , llProfileScreen;

    private RelativeLayout rlNavigation , rlPois , rlCheckIns ;

    public ListView rvFavoritePlaces;

    /**
     * Display-only progress bar; initSeekbar sets its range and turns off user seeking.
     */
    private IndicatorSeekBar seekBarWithProgress;

    private TextView tvProfileShare , tv_edit;

    private TextView tvReportCount;

    public TextView no_review;

    private ImageView iv_back;

    /**
     * userid is read from AppPreferences in afterInterval and sent by getReviews, so it must be
     * set before that call.
     */
    public String userid , via;

    private LinearLayout main_container;

    /**
     * Progress dialog for the contributed-photos request; any dialog still showing is cancelled
     * before a new one is created, so only one is on screen.
     */
    private MaterialDialog mProgressDialog;

    /**
     * Host activity cast in onAttach; if the host does not implement IMapDropPin this stays unset
     * and the add-POI tap does nothing after its login check.
     */
    private IMapDropPin iMapDropPin;

    /**
     * Created in afterInterval; its loadUserProfileFromServer call reports back through
     * onUserProfileScoreResponse.
     */
    private GamificationManager manager;

    private SyncProfileHelper syncProfileHelper;





    /**
     * Reads the "added" array from the response's data object and parses it without database sync.
     * A missing "added" key throws JSONException, which is caught, and an empty list is returned,
     * so the caller always gets a list.
     */
    private ArrayList<Reviews> getAddedReviewedPlaces(JSONObject results){

        try {
            ArrayList<Reviews> reviews = new ArrayList<>();
            JSONArray reviewsArr = results.getJSONArray("added");

            reviews.addAll(parseAndSyncReviewsWithDatabase(reviewsArr, false));
            return reviews;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Fetches the photos this user has contributed and opens them in the gallery. Returns at once
     * when there is no connection, otherwise shows a progress dialog and posts user_id,
     * device_type and access_token taken from AppPreferences.
     */
    private void getContributedImages() {

        if (!ConnectionUtils.isInternetConnectionAvailable(requireContext(), true))
            return;

        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.cancel();

        mProgressDialog = DialogUtils.createProgressDialog(requireContext(), null, requireContext().getString(R.string.dialog_please_wait), false, false);
        mProgressDialog.show();

        String userId = AppPreferences.getInstance(requireContext()).getUserId();
        String url = URLManager.getInstance(requireContext()).getServiceUrlImagesContribution();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("device_type", "a");
        String accessToken = AppPreferences.getInstance(requireContext()).getUserAccessToken();
        params.put("access_token", accessToken);

        // Cancels any earlier request under this tag before the new one starts, so repeated taps
        // on the photos counter do not stack up requests.
        RequestManager.getInstance(requireContext()).cancelAllRequestsForTag("request_server_for_contribution_photo");

        NetworkCallsHandler.getInstance(requireContext()).getServiceContributionsPhotos(Request.Method.POST, url, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {
            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                // Only network, server and timeout errors show the no-internet toast; any other
                // error just closes the dialog.
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof TimeoutError) {
                    CommonUtilities.toastLong(requireContext(), requireContext().getString(R.string.str_no_internet));
                }

                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);

                    // The status is compared as the string "1". A missing "status", or a missing
                    // "error" on failure, throws JSONException, and the dialog is then dismissed
                    // below.
                    if (responseObject.getString("status").equals("1")) {

                        // Each element of "data" becomes one PlaceImage; each field is set only
                        // when its key is present, so missing keys leave the PlaceImage defaults.
                        ArrayList<PlaceImage> placeImages = new ArrayList<>();

                        if (responseObject.has("data")) {
                            JSONArray dataArray = responseObject.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject placeImageObj = (JSONObject) dataArray.get(i);
                                PlaceImage placeImage = new PlaceImage();

                                if (placeImageObj.has("url")) {
                                    placeImage.setImageUrl(placeImageObj.getString("url"));
                                }

                                if (placeImageObj.has("url_t")) {
                                    placeImage.setImageUrlThumb(placeImageObj.getString("url_t"));
                                }

                                if (placeImageObj.has("id")) {
                                    placeImage.setImageId(placeImageObj.getString("id"));
                                }

                                if (placeImageObj.has("user")) {

                                    JSONObject userJsonObject = placeImageObj.getJSONObject("user");

                                    if (userJsonObject.has("id")) {
                                        placeImage.setUserId(userJsonObject.getString("id"));
                                    }

                                    if (userJsonObject.has("name")) {
                                        placeImage.setUserName(userJsonObject.getString("name"));
                                    }

                                    if (userJsonObject.has("profile_image_url")) {
                                        placeImage.setUserProfileImageUrl(
                                                userJsonObject.getString("profile_image_url"));
                                    }


                                }

                                // optInt gives 0 when "is_spammed" is absent or not a number, so
                                // an image is marked spammed only when the value is exactly 1.
                                int isSpammed = placeImageObj.optInt("is_spammed");
                                placeImage.setSpammed(isSpammed == 1);

                                placeImages.add(placeImage);
                            }
                        }

                        // When there is no "data" key or it is an empty array, a "no photo" toast
                        // replaces the gallery.
                        if (placeImages.size() > 0) {
                            loadGallery(placeImages);
                        } else {
                            CommonUtilities.toastShort(requireContext(),
                                    getResources().getString(R.string.no_photo_available));
                        }

                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                    } else {
                        String errorMsg = responseObject.getString("error");
                        CommonUtilities.toastShort(requireContext(), errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after both the status branches and a caught JSONException, so the dialog
                // is closed on the error-message path and on a malformed response too.
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Returns the search view only when the context is ActivityMain, otherwise null; the
     * navigation tap checks for null before using it.
     */
    private MaterialSearchView getMaterialSearchView() {
        if (requireContext() instanceof ActivityMain) {
            return ((ActivityMain) requireContext()).getMaterialSearchView();
        } else {
            return null;
        }
    }

    /**
     * Loads the stored profile for the saved user id and shows its name. The avatar is loaded from
     * imageSrc only when it is a valid web URL; when there is no profile or no such URL, the image
     * already in the view is redrawn as a circle.
     */
    private void getUserData() {

        String userId = AppPreferences.getInstance(requireContext())
                .getUserId();

        Profile profile = MyApplication.getInstance().getDatabaseHandler()
                .getProfile(userId, null);

        String imageSrc = "";
        if (profile != null) {
            String userName = profile.getName();
            imageSrc = profile.getImageSrc();
            tvUserName.setText(userName);
        }

        if (StringUtils.isValidWebURL(imageSrc)) {
            PicassoUtils.displayLeaderBoardProfileImage(requireContext(), imageSrc, ivUserProfile);
        } else {
            // Casts the view's current drawable to BitmapDrawable, so this branch relies on the
            // layout's default image being a bitmap.
            Bitmap src = ((BitmapDrawable) ivUserProfile.getDrawable()).getBitmap();

            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(requireContext().getResources(), src);

            dr.setCircular(true);
            // Radius is half the larger side, e.g. a 120 x 100 bitmap gives 60.
            dr.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);
            ivUserProfile.setImageDrawable(dr);
        }
    }

    /**
     * Builds a new adapter over the current reviewedPlaces with the layout_user_review row and
     * attaches it to the list. The no-review text is made visible only when the list is empty.
     */
    private void initList(){

        rvAdapterFavoritePlaces = new RVAdapterUserReviews_new(getActivity(), R.layout.layout_user_review,
                reviewedPlaces);

        if (reviewedPlaces.size() == 0){
            no_review.setVisibility(View.VISIBLE);
        }

        rvFavoritePlaces.setAdapter(rvAdapterFavoritePlaces);
        rvAdapterFavoritePlaces.notifyDataSetChanged();
    }

    /**
     * Sets the range and the fixed progress of the level bar and turns off dragging. For min 100,
     * max 500 and progress 250 the thumb sits at 37.5% of the range. The layout listener sets the
     * same progress again after each layout pass, so the value still shows after the bar has been
     * measured and laid out.
     */
    private void initSeekbar(float min, float max, float progress, String levelName, String points) {

        seekBarWithProgress.setMax(max);
        seekBarWithProgress.setMin(min);
        seekBarWithProgress.setUserSeekAble(false);
        seekBarWithProgress.setProgress(progress);
        seekBarWithProgress.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                seekBarWithProgress.setProgress(progress);
            }
        });
    }

    /**
     * Binds every view from the inflated layout and routes seven of them through onClick. It also
     * hides the main bottom bar, which the back button shows again.
     */
    private void initViews(View view){

        no_review = view.findViewById(R.id.no_review);

        rvFavoritePlaces = view.findViewById(R.id.recycler_view_favorite_places);
        llProfileScreen = view.findViewById(R.id.ll_profile_screen);
        main_container = view.findViewById(R.id.main_container);

        llReviewCount = view.findViewById(R.id.ll_review_count);
        llPoiCount = view.findViewById(R.id.ll_poi_count);
        llPhoto = view.findViewById(R.id.ll_photos);

        ivUserProfile = view.findViewById(R.id.user_profile_image);

        tvUserName = view.findViewById(R.id.user_name);
        tvUserLevel = view.findViewById(R.id.user_level);
        seekBarWithProgress = view.findViewById(R.id.custom_indicator);

        tvMilesCount = view.findViewById(R.id.miles_count);
        tvPhotosCount = view.findViewById(R.id.photos_count);
        tvReviewsCount = view.findViewById(R.id.reviews_count);
        tvPoisCount = view.findViewById(R.id.pois_count);
        tvReportCount = view.findViewById(R.id.reports_count);

        rlNavigation = view.findViewById(R.id.layout_add_navigation);
        rlPois = view.findViewById(R.id.layout_add_pois);
        rlCheckIns = view.findViewById(R.id.layout_checkins);

        tvProfileShare = view.findViewById(R.id.btn_profile_share);

        tv_edit = view.findViewById(R.id.tv_edit);
        iv_back = view.findViewById(R.id.iv_back);

        rlNavigation.setOnClickListener(this);
        rlPois.setOnClickListener(this);
        tvProfileShare.setOnClickListener(this);
        llReviewCount.setOnClickListener(this);
        llPoiCount.setOnClickListener(this);
        rlCheckIns.setOnClickListener(this);
        llPhoto.setOnClickListener(this);
        ActivityMain.hideBottomBar();



        // The empty listener makes the view clickable, so taps on it are taken here and not passed
        // to views beneath it; the same holds for llProfileScreen and main_container below.
        ivUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.addUserFragmentActivity(new FragmentProfileEdit(), FragmentProfileEdit.class.getName());
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the bottom bar hidden in initViews before popping this screen, so the
                // screen underneath gets it back.
                ActivityMain.showBottomBar();
                ActivityMain.mUserActivityNavigator.popUserActivity();
            }
        });

        llProfileScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        main_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Opens the image gallery only when the context is ActivityMain. The three arrays are
     * parallel: index i holds the full-size URL, the thumbnail URL and the uploader's name of the
     * same image. Any exception thrown while starting the gallery is caught and printed.
     */
    private void loadGallery(ArrayList<PlaceImage> mPlaceImages) {

        if (requireContext() instanceof ActivityMain) {

            String[] imagesFullSize = new String[mPlaceImages.size()];
            String[] imagesThumbs = new String[mPlaceImages.size()];
            String[] addedBy = new String[mPlaceImages.size()];

            for (int i = 0; i < mPlaceImages.size(); i++) {
                imagesFullSize[i] = mPlaceImages.get(i).getImageUrl();
                imagesThumbs[i] = mPlaceImages.get(i).getImageUrlThumb();
                addedBy[i] = mPlaceImages.get(i).getUserName();
            }

            try {
                ImageGallery.with(requireContext())
                        .imagesThumbs(imagesThumbs)
                        .images(imagesFullSize)
                        .colorResToolbarNavigationIcon(android.R.color.black)
                        .colorResToolbarTitle(android.R.color.black)
                        .colorResToolbarBg(android.R.color.white)
                        .colorResProgressBarLoading(R.color.app_color_greenish)
                        .userId(AppPreferences.getInstance(requireContext()).getUserId())
                        .addedBy(addedBy)
                        .start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the array from last to first, so the result is reversed: JSON [A, B, C] gives [C, B,
     * A]. optDouble gives NaN for a missing rating, which is stored as the string "NaN". Any
     * exception stops parsing and returns what was built so far; if B lacks "review", the result
     * is [C].
     */
    private ArrayList<Reviews> parseAndSyncReviewsWithDatabase(JSONArray reviewsArray, boolean isSync) {
        ArrayList<Reviews> reviews = new ArrayList<>();

        try {
            for (int i = reviewsArray.length() - 1; i >= 0; i--) {
                JSONObject reviewJsonObject = reviewsArray.getJSONObject(i);

                Reviews mReviews = new Reviews();
                mReviews.setReview(reviewJsonObject.getString("review").trim());
                double rating = reviewJsonObject.optDouble("rating");
                mReviews.setRating(String.valueOf(rating));
                mReviews.setLocname(reviewJsonObject.getString("locname"));


                reviews.add(mReviews);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reviews;
    }

    /**
     * Main toolbar with no drawer icon, the profile title and no map state.
     */
    private void setupToolbar() {

        setAndUpdateToolbar(requireContext(), new ToolbarProperties().setDrawerIcon(false).
                setToolbarTitle(getResources().getString(R.string.profile)).
                setToolbarState(ToolbarManager.ToolBarMapState.NONE), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
    }

    private void shareScreenshot(File imageFile) {

        Uri screenshotUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            screenshotUri = FileProvider.getUriForFile(requireContext(), "com.miratix.tplmaps.lordario.providers.MyFileProvider", imageFile);
        } else {
            screenshotUri = Uri.fromFile(imageFile);
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_profile));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(intent, getString(R.string.share_profile)));
    }

    /**
     * Captures llProfileScreen as a bitmap, saves it as screenshot.jpg in the app's main directory
     * and shares it; if the capture returns null, a failure toast is shown.
     */
    private void takeScreenshot() {

        Bitmap bitmap = ScreenshotUtils.getScreenShot(llProfileScreen);

        if (bitmap != null) {
            File mImageFile = ScreenshotUtils.store(bitmap, "screenshot.jpg",
                    ScreenshotUtils.getMainDirectory(requireContext()));
            shareScreenshot(mImageFile);
        } else {
            Toast.makeText(requireContext(), R.string.screenshot_take_failed, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs all view setup in order. userid must be set before getReviews sends it, and initViews
     * must run before getUserData fills the views. Any exception inside the try is ignored, and
     * the profile-score request below runs anyway because it sits outside the try.
     */
    public void afterInterval(View view){

        try{
            userid = AppPreferences.getInstance(getActivity()).getUserId();

            reviewedPlaces = new ArrayList<>();

            setupToolbar();
            initViews(view);
            getUserData();
            getReviews();
        }catch (Exception ex){
        }

        manager = new GamificationManager(requireContext());
        manager.loadUserProfileFromServer(this);

    }


    /**
     * Requests this user's reviews, tagged with the class name. On success the data object's
     * "added" array replaces reviewedPlaces and the list is rebuilt. A response without "data" is
     * caught and printed, and errors leave the screen as it is.
     */
    public void getReviews(){

        JSONObject reviewRequestParams = new JSONObject();

        try {
            reviewRequestParams.put("user_id", userid);
            reviewRequestParams.put("timestamp", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppServices.getReviews(FragmentUserProfileScore.class.getSimpleName(), reviewRequestParams, new ServiceListener<JSONObject, JSONObject>() {
            @Override
            public void success(JSONObject response) {

                try {
                    JSONObject results = response.getJSONObject("data");
                    reviewedPlaces = getAddedReviewedPlaces(results);

                    initList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void error(JSONObject error) {

            }
        });

    }

    /**
     * Keeps the host as the drop-pin callback; a host that does not implement IMapDropPin throws
     * ClassCastException, which is caught and logged.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            iMapDropPin = (IMapDropPin) context;
        } catch (Exception ex) {
            CommonUtilities.log_e(TAG, "onAttach(): " + ex.toString());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Two switch statements run in sequence: the first handles share and navigation, the second
     * handles the rest, and an id matches at most one of them. The return statements in the
     * navigation case leave the whole method, not just the first switch.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_profile_share:

                // The share analytics event is sent after takeScreenshot, whether or not the
                // capture succeeded.
                takeScreenshot();
                MyApplication.sendActionEvent("Profile Share", "Profile_Feature");

            break;

            case R.id.layout_add_navigation:

                    MyApplication.sendActionEvent("Profile Add Navigation", "Profile_Feature");

                    // Does nothing when there is no user activity navigator or when a navigation
                    // fragment is already on its stack.
                    if (ActivityMain.getUserActivityNavigator() == null ||
                            ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().
                                    getFragmentForTag(FragmentNavigation.class.getSimpleName()) != null) {
                        return;
                    }

                    MaterialSearchView materialSearchView = getMaterialSearchView();
                    // Goes on only when the search view exists and is closed.
                    if (materialSearchView != null && !materialSearchView.isSearchOpen()) {

                        // ignore repeated clicks within 1000 ms
                        if (SystemClock.elapsedRealtime() - ActivityMain.mLastClickTime < 1000) {
                            return;
                        }

                        // The last-click time is a static on ActivityMain, not a field of this
                        // fragment, so it is shared with any other code that reads or updates it.
                        ActivityMain.mLastClickTime = SystemClock.elapsedRealtime();

                        FragmentNavigation fd = new FragmentNavigation();

                        Bundle bundle = new Bundle();
                        bundle.putString("key_action", "action_map_navigation");

                        fd.setArguments(bundle);

                        // The navigation fragment's toolbar is set before it is added, and this
                        // profile screen is popped first so that navigation takes its place.
                        fd.setAndUpdateToolbar(requireContext(), new ToolbarProperties()
                                        .setDrawerIcon(false)
                                        .setToolbarTitle(requireContext().getString(R.string.str_navigation))
                                        .setToolbarState(ToolbarManager.ToolBarMapState.NAVIGATION_FORM),
                                ToolbarManager.ToolBarType.MAIN_TOOLBAR_NAVIGATION_FORM);

                        ActivityMain.getUserActivityNavigator().popUserActivity();
                        ActivityMain.addUserFragmentActivity(fd, FragmentNavigation.class.getSimpleName());
                    }
                }


        switch (v.getId()){

            case R.id.layout_add_pois:
                // Adding a POI needs a login. The profile screen is popped, and a drop-pin request
                // of the add-POI type goes to the host, only when the host was captured in
                // onAttach.
                if (AppPreferences.getInstance(requireContext()).isUserLoggedIn()) {
                    MyApplication.sendActionEvent("Profile Add POI", "Profile_Feature");
                    UserDropPinActivity mUserDropPinActivity = new UserDropPinActivity();
                    mUserDropPinActivity.setDropPinType("drop_pin_type_add_poi");
                    if (iMapDropPin != null) {
                        ActivityMain.getUserActivityNavigator().popUserActivity();
                        iMapDropPin.onMapDropPin(mUserDropPinActivity);
                    }

                } else {
                    DialogUtils.showSignInDialog(requireContext());
                }

            break;

            // Check-ins, contributions and reviews each open FragmentUserPlaces after a login
            // check; only the key_action argument and the analytics label differ.
            case R.id.layout_checkins: {

                if (AppPreferences.getInstance(requireContext()).isUserLoggedIn()) {
                    MyApplication.sendActionEvent("Profile CheckIns list", "Profile_Feature");
                    FragmentUserPlaces fragmentUserPlaces = new FragmentUserPlaces();
                    Bundle bundle = new Bundle();
                    bundle.putString("key_action", "action_drawer_header_check_ins");
                    fragmentUserPlaces.setArguments(bundle);
                    ActivityMain.addUserFragmentActivity(fragmentUserPlaces, FragmentUserPlaces.class.getSimpleName());
                } else {
                    DialogUtils.showSignInDialog(requireContext());
                }
            }
            break;

            case R.id.ll_photos:

                if (AppPreferences.getInstance(requireContext()).isUserLoggedIn()) {
                    // The photos request itself shows the progress dialog and the gallery; here
                    // only the login check is made.
                    getContributedImages();
                } else {
                    DialogUtils.showSignInDialog(requireContext());
                }

            break;

            case R.id.ll_poi_count: {

                if (AppPreferences.getInstance(requireContext()).isUserLoggedIn()) {
                    MyApplication.sendActionEvent("Profile Contribution list", "Profile_Feature");
                    FragmentUserPlaces fragmentUserPlaces = new FragmentUserPlaces();
                    Bundle bundle = new Bundle();
                    bundle.putString("key_action", "action_drawer_header_contributions");
                    fragmentUserPlaces.setArguments(bundle);
                    ActivityMain.addUserFragmentActivity(fragmentUserPlaces, FragmentUserPlaces.class.getSimpleName());
                } else {
                    DialogUtils.showSignInDialog(requireContext());
                }
            }

            break;

            case R.id.ll_review_count: {

                if (AppPreferences.getInstance(requireContext()).isUserLoggedIn()) {
                    MyApplication.sendActionEvent("Profile Reviews list", "Profile_Feature");
                    FragmentUserPlaces fragmentUserPlaces = new FragmentUserPlaces();
                    Bundle bundle = new Bundle();
                    bundle.putString("key_action", "action_drawer_header_reviews");
                    fragmentUserPlaces.setArguments(bundle);
                    ActivityMain.addUserFragmentActivity(fragmentUserPlaces, FragmentUserPlaces.class.getSimpleName());
                } else {
                    DialogUtils.showSignInDialog(requireContext());
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Inflates with attachToRoot false because the fragment manager attaches the view itself; all
     * setup and both requests start before the view is returned.
     */
    @Override
    @SuppressLint("CutPasteId")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);

        afterInterval(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Fills the level text with the txt_level string, a space and the level, then the five
     * counters as the server sent them. The limits, points, level name and level are saved to
     * preferences, and the drawer is refreshed from the stored profile before initSeekbar parses
     * min, max and points as floats. For "100", "500" and "250" the bar spans 100 to 500 with the
     * thumb at 250. A value that is not numeric throws NumberFormatException there, after the
     * preferences and drawer have already been updated.
     */
    @Override
    public void onUserProfileScoreResponse(UserProfile userProfile) {

        String level = getString(R.string.txt_level);
        level += " " + userProfile.getLevel();

        tvUserLevel.setText(level);
        tvMilesCount.setText(userProfile.getMiles());
        tvPhotosCount.setText(userProfile.getPhotos());
        tvReviewsCount.setText(userProfile.getReviews());
        tvPoisCount.setText(userProfile.getContributions());
        tvReportCount.setText(userProfile.getCleanAndGreen());


        AppPreferences.getInstance(requireContext()).
                setLeatherBoardPref(userProfile.getMinLimit(), userProfile.getMaxLimit(), userProfile.getPoints(),
                        userProfile.getLevelName(), userProfile.getLevel());

        Profile profile = MyApplication.getInstance().getDatabaseHandler()
                .getProfile(AppPreferences.getInstance(requireContext())
                        .getUserId(), null);

        ClassILogin.getInstance().setDrawerViewsForProfile(profile);

        initSeekbar(Float.parseFloat(userProfile.getMinLimit()), Float.parseFloat(userProfile.getMaxLimit()),
                Float.parseFloat(userProfile.getPoints()), userProfile.getLevelName(), userProfile.getPoints());
    }
}
