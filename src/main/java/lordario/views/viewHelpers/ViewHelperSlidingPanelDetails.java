/*
 * Fills a place-details bottom sheet on the map screen from a Place object. Its child views are
 * looked up once, then shown, hidden and filled in one of three layouts: a dropped pin (favorite
 * tag fav_pins), a plain non-POI address, or a full POI with description, photos and reviews. The
 * map fragment is fetched by tag in each constructor, and its camera supplies defaultZoom. Only
 * the constructor that takes a View runs initViews, and setViews and the other view methods depend
 * on the fields that initViews sets. Review edits and deletions update the Place, save it to the
 * local database and report it to the profile sync singleton.
 */
package lordario.views.viewHelpers;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;
import com.telvino.LngLat;
import com.telvino.MapController;

import java.text.DecimalFormat;
import java.util.ArrayList;

import lordario.adapters.RecyclerViewAdapterReviews;
import lordario.helper.ReviewUpdateHelper;
import lordario.interfaces.ClassILogin;
import lordario.interfaces.ClassISyncProfile;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.app.Profile;
import lordario.structures.app.Review;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DeviceUtils;
import lordario.utils.LatLngUtils;
import lordario.utils.ResourceUtils;
import lordario.utils.SearchUtils;
import lordario.utils.StringUtils;

/**
 * Implements the long-click listener so that the mailing-address row and the W3W row share one
 * handler, which picks the text to copy by view id.
 */
public class ViewHelperSlidingPanelDetails implements View.OnLongClickListener {

    public TextView tvName;
    public TextView tvNameUr;
    public TextView tvAddressShort;
    public TextView tvAddressShortUr;

    public Button btnAddReview;
    public Button btnAddPhoto;
    public LinearLayout llHeaderMain;
    public LinearLayout llCall;
    public LinearLayout llAddReview;
    public LinearLayout llFavorites;
    public LinearLayout llShare;
    public LinearLayout llMore;
    private RelativeLayout rlPhotos;
    public RelativeLayout rlNearByStreetVision;
    public ToggleButton tbFavorite;
    public FloatingActionButton mFabnavigation;
    private RippleBackground navigationRippleBg;
    /**
     * Holds the pending one-shot layout listener. It is non-null from
     * addOnceInvokeGlobalLayoutListenerToAdjustViewsHeight until the next global layout, when the
     * listener clears it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;


    public LinearLayout llCallEdit;
    private LinearLayout llW3W;
    public LinearLayout llMailingAddress;
    private LinearLayout llOpeningHours;
    public LinearLayout llOpeningHoursEdit;
    public LinearLayout llWebsite;
    public LinearLayout llIsWheelchair;
    public LinearLayout llWebsiteEdit;
    private LinearLayout llMissingInfo;
    public LinearLayout llEditDetails;
    public LinearLayout llAddLabel;
    public LinearLayout llAddAsPoi;

    private LinearLayout llHeaderSubDetails;
    private LinearLayout llReviews;
    private LinearLayout llRating;
    private LinearLayout llPhotos;

    /*Header views*/
    private TextView tvCatName;
    private TextView tvRatingValue;
    private TextView tvReviewCount;
    private TextView tvHeaderPhotoCount;

    private ProgressBar pbHeader;
    public NestedScrollView scrollView;




    private CardView cvButtons;
    private CardView cvDescription;
    private CardView cvReviews;
    private CardView cvNoReviews;
    private CardView cvPhotos;
    private CardView cvNearByStreetVision;
    public ImageView ivPhoto;
    private ImageView ivNearByStreetVision;

    private TextView tvReviewLabel;
    public TextView tvPhotoCount;


    private RecyclerView rvReviews;
    private RecyclerViewAdapterReviews recyclerViewAdapterReviews;
    private ClassILogin.ILogin loginListener;

    /*Details bottom view*/
    private TextView tvMailingAddress;
    private TextView tvMailingAddressUr;
    private TextView tvW3w;
    private TextView tvCallPhone;
    public TextView tvIsWheelchair;
    private TextView tvWebsite;
    private TextView tvDescription;
    private TextView tvTimings;
    private LinearLayout llBodyNoInternetConnection;
    /**
     * Holds the sheet root returned by initViews. It stays null for the view-less constructor, or
     * when the map fragment has no view, and setBottomSheetHeaderHeight and the layout-listener
     * method return early in that case.
     */
    private View mViewSheet = null;
    private final Context mContext;

    private MapController mapController;
    /**
     * Camera zoom captured at construction, either exact (pins) or raised to at least 15.
     */
    private float defaultZoom;
    /**
     * Place position captured at construction, with X as longitude and Y as latitude, matching how
     * setViews builds Location objects.
     */
    private LngLat defaultLLnglat = null;
    private final FragmentMap fragmentMap;
    private View shadowView;
    private View descBar;
    /**
     * Set by setViews when the place is enlisted under the office or home favorite tag. Office is
     * checked first, so a place under both tags sets only isOffice.
     */
    public boolean isHome = false;
    public boolean isOffice = false;
    /**
     * Review list shared by populateReviewsList, which replaces it, and onEditReview, which edits
     * an entry in place by review id.
     */
    private ArrayList<Review> listReviews = new ArrayList<>();
    /**
     * The last place given to setViews. onEditReview updates and saves this object.
     */
    private Place mPlace;
    private LngLat fakeLngLat = new LngLat();

    /**
     * Reads map state only and does no view lookup, so mViewSheet and every view field stay null
     * on an instance built this way.
     */
    public ViewHelperSlidingPanelDetails(Context context, Place place) {
        // The map fragment must already be registered under its tag, because its controller is
        // read on the next line.
        fragmentMap = (FragmentMap)ActivityMain.getFragmentForTag(FragmentMap.TAG);
        mContext = context;
        mapController = fragmentMap.getMapController();
        // getZoom raises a zoomed-out camera to 15. For example, a zoom of 12 gives 15, while 17.5
        // stays 17.5.
        defaultZoom = getZoom(mapController);
        defaultLLnglat = new LngLat(place.getX(), place.getY());
        fragmentMap.getView();
    }

    /**
     * Pins tagged fav_pins keep the camera's exact zoom, and other places get it raised to at
     * least 15. getFavoriteTypeTag is called here without a null check, so it must return non-null
     * for this constructor.
     */
    public ViewHelperSlidingPanelDetails(Context context, View view, Place place) {
        fragmentMap = (FragmentMap)ActivityMain.getFragmentForTag(FragmentMap.TAG);
        mContext = context;
        mapController = fragmentMap.getMapController();
        if(place.getFavoriteTypeTag().equalsIgnoreCase("fav_pins")){
            defaultZoom = mapController.getCameraPosition().getZoom();
        }else{
            defaultZoom = getZoom(mapController);
        }
        defaultLLnglat = new LngLat(place.getX(), place.getY());
        mViewSheet = initViews(view);
    }

    /**
     * Clamps the zoom from below only. Values under 15 become 15, and anything else is returned
     * unchanged, with no upper limit.
     */
    private float getZoom(MapController mapController) {
        if (mapController.getCameraPosition().getZoom() < 15) {
            return 15;
        }
        return mapController.getCameraPosition().getZoom();
    }

    /**
     * Returns null, leaving every view field null, when the map fragment or its root view is
     * missing. Otherwise it binds the children of the given sheet view and returns that same view,
     * which the caller stores as mViewSheet.
     */
    private View initViews(View view) {
        if (fragmentMap == null || fragmentMap.getView() == null) {
            return null;
        }
        shadowView = view.findViewById(R.id.shadow_view);
        mFabnavigation = (FloatingActionButton)view.findViewById(R.id.bs_fab);
        navigationRippleBg = (RippleBackground) view.findViewById(com.facebook.R.id.content);
        // The ripple behind the navigation button starts animating as soon as the view is bound.
        // setViews may later hide it for a pin within 5 metres.
        navigationRippleBg.startRippleAnimation();
        llHeaderMain = (LinearLayout)view.findViewById(R.id.sliding_panel_place_details_header_view);
        llHeaderSubDetails = (LinearLayout)view.findViewById(R.id.ll_header_main_subtitles);
        pbHeader = (ProgressBar)view.findViewById(R.id.pb_header_main_subtitle);

        llMailingAddress = (LinearLayout)view.findViewById(R.id.ll_poi_details_mailing_address);
        // Goes through this class's onLongClick, which chooses the text by the view id of the row
        // that was pressed.
        llMailingAddress.setOnLongClickListener(this::onLongClick);
        llOpeningHours = (LinearLayout)view.findViewById(R.id.ll_poi_details_opening_hours);
        llOpeningHoursEdit = (LinearLayout)view.findViewById(R.id.ll_poi_details_opening_hours_edit);
        llCall = (LinearLayout)view.findViewById(R.id.ll_poi_details_call);
        llCallEdit = (LinearLayout)view.findViewById(R.id.ll_poi_details_call_edit);
        llAddReview = (LinearLayout)view.findViewById(R.id.ll_poi_details_add_review);
        llFavorites = (LinearLayout)view.findViewById(R.id.ll_poi_details_favorite);
        llShare = (LinearLayout)view.findViewById(R.id.ll_poi_details_share);
        llMore = (LinearLayout)view.findViewById(R.id.ll_poi_details_more);
        llW3W = (LinearLayout)view.findViewById(R.id.ll_poi_details_w3w);
        llWebsite = (LinearLayout)view.findViewById(R.id.ll_poi_details_website);
        llW3W.setOnLongClickListener(this::onLongClick);
        llIsWheelchair = (LinearLayout)view.findViewById(R.id.ll_poi_details_is_wheelchair);
        llWebsiteEdit = (LinearLayout)view.findViewById(R.id.ll_poi_details_website_edit);
        llMissingInfo = (LinearLayout)view.findViewById(R.id.ll_poi_details_missing_info);
        llEditDetails = (LinearLayout)view.findViewById(R.id.ll_poi_details_edit_details);
        llAddLabel  = (LinearLayout)view.findViewById(R.id.ll_share_location_details_add_label);
        llAddAsPoi  = (LinearLayout)view.findViewById(R.id.ll_poi_details_addaspoi);

        /*Image*/
        rlPhotos = (RelativeLayout)view.findViewById(R.id.rl_poi_details_images);

        rlNearByStreetVision = (RelativeLayout)view.findViewById(R.id.rl_poi_details_near_by_street_vision);
        cvNearByStreetVision = (CardView)view.findViewById(R.id.cv_poi_details_near_by_street_vision);
        ivNearByStreetVision = (ImageView)view.findViewById(R.id.iv_poi_details_near_by_street_vision);
        // The street-vision card starts hidden, and setViews also sets it GONE for each place
        // type.
        cvNearByStreetVision.setVisibility(View.GONE);
        rvReviews = (RecyclerView)view.findViewById(R.id.rv_place_details_reviews);

        /*Header*/
        tbFavorite = (ToggleButton) view.findViewById(R.id.tb_poi_details_favorite);
        tvName = (TextView) view.findViewById(R.id.tv_bs_poi_details_name);
        tvNameUr = (TextView) view.findViewById(R.id.tv_bs_poi_details_name_ur);
        tvAddressShort = (TextView) view.findViewById(R.id.tv_poi_details_address_short);
        tvAddressShortUr = (TextView) view.findViewById(R.id.tv_poi_details_address_short_ur);
        tvCallPhone = (TextView) view.findViewById(R.id.tv_poi_details_call);
        tvW3w = (TextView) view.findViewById(R.id.tv_poi_details_w3w);
        tvMailingAddress = (TextView) view.findViewById(R.id.tv_poi_details_full_mailing_address);
        tvReviewLabel = (TextView) view.findViewById(R.id.tv_poi_details_label_reviews);
        tvTimings = (TextView)view.findViewById(R.id.tv_poi_details_timings);
        tvWebsite = (TextView)view.findViewById(R.id.tv_poi_details_website);
        tvIsWheelchair  = (TextView)view.findViewById(R.id.tv_poi_details_is_wheelchair);
        tvDescription = (TextView)view.findViewById(R.id.tv_poi_details_description);
        tvPhotoCount = (TextView)view.findViewById(R.id.tv_poi_details_photos_count);
        tvCatName = (TextView)view.findViewById(R.id.tv_bs_poi_details_cat);
        llReviews = (LinearLayout)view.findViewById(R.id.ll_result_reviews);
        llRating = (LinearLayout)view.findViewById(R.id.ll_result_rating);
        llPhotos = (LinearLayout)view.findViewById(R.id.ll_result_photos);

        tvRatingValue = (TextView)view.findViewById(R.id.tv_search_result_list_rating);
        tvReviewCount = (TextView)view.findViewById(R.id.tv_search_result_list_reviews);
        tvHeaderPhotoCount = (TextView)view.findViewById(R.id.tv_photos_count);

        ivPhoto = (ImageView)view.findViewById(R.id.iv_poi_details_photo);

        cvButtons = (CardView)view.findViewById(R.id.cv_poi_details_buttons);
        cvDescription = (CardView)view.findViewById(R.id.cv_poi_details_description);
        cvReviews = (CardView)view.findViewById(R.id.cv_poi_details_reviews);
        cvNoReviews = (CardView)view.findViewById(R.id.cv_poi_details_no_reviews);
        cvPhotos = (CardView)view.findViewById(R.id.cv_poi_details_photos);

        btnAddReview = (Button)view.findViewById(R.id.btn_poi_detail_add_review);
        btnAddPhoto = (Button)view.findViewById(R.id.btn_poi_details_add_photo);
        descBar = view.findViewById(R.id.view_poi_detail_desc_bar);

        view.invalidate();
        return view;
    }

    /**
     * Stores the given list as the shared listReviews even when it is null or empty. Only a
     * non-empty list gets a new adapter, the review option callbacks, the scroll listener and the
     * login listener.
     */
    private void populateReviewsList(final Place place, ArrayList<Review> listReviews) {
        this.listReviews = listReviews;
        if (listReviews != null && listReviews.size() > 0) {

            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            rvReviews.setLayoutManager(manager);
            recyclerViewAdapterReviews = new RecyclerViewAdapterReviews(mContext,  mViewSheet, place);
            recyclerViewAdapterReviews.setListReviews(this.listReviews);
            rvReviews.setAdapter(recyclerViewAdapterReviews);
            // Nested scrolling is turned off so the list scrolls with the enclosing
            // NestedScrollView rather than on its own.
            rvReviews.setNestedScrollingEnabled(false);
            recyclerViewAdapterReviews.getReviewUpdateHelper().setOnReviewOptionsListener(new ReviewUpdateHelper.ReviewOptions() {
                @Override
                public void onReviewEdit(Review review, String averageRating) {
                    // Refreshes the list, stores the new average rating on the place, saves the
                    // place with the current timestamp, and reports a one-place list as edited for
                    // sync.
                    recyclerViewAdapterReviews.notifyDataSetChanged();
                    place.setRatingValue(averageRating);
                    MyApplication.getInstance().getDatabaseHandler().insertOrUpdatePlace(place, DateTimeUtils.getCurrentTimeStamp());
                    ArrayList<Place> listPlaces = new ArrayList<>();
                    listPlaces.add(place);
                    ClassISyncProfile.getInstance().reviewsEdited(listPlaces);
                }

                @Override
                public void onReviewRemoved(Review review, String averageRating) {
                    // The review is removed from the adapter first so that getItemCount below
                    // already reflects the deletion.
                    recyclerViewAdapterReviews.removeItem(review);
                    place.setRatingValue(averageRating);
                    String totalReviewsStr="";

                    // For example, with three reviews and one removed, the count becomes 2 and the
                    // label reads the reviews string followed by " (2)". When the count reaches 0,
                    // the rating resets to "0" and the no-reviews card replaces the list card.
                    int totalReviews = recyclerViewAdapterReviews.getItemCount();
                    place.setReviewsCount(String.valueOf(totalReviews));
                    if (totalReviews <= 0) {
                        if (!AppPreferences.getInstance(mContext).isUrduEnabled()) {
                            totalReviewsStr = " " + 0 + " " + mContext.getString(R.string.reviews);
                        } else {
                            totalReviewsStr = "0" + " " + mContext.getString(R.string.reviews) + " ";
                        }
                        place.setRatingValue(String.valueOf(0));
                        cvReviews.setVisibility(View.GONE);
                        cvNoReviews.setVisibility(View.VISIBLE);
                    } else {
                        String str = mContext.getString(R.string.reviews) + " (" + totalReviews + ")";
                        tvReviewLabel.setText(str);
                        totalReviewsStr = " " + totalReviews + " " + mContext.getString(R.string.reviews);
                    }

                    MyApplication.getInstance().getDatabaseHandler().insertOrUpdatePlace(place, DateTimeUtils.getCurrentTimeStamp());
                    // The signed-in user's profile is loaded by stored user id. Its review count
                    // drops by one, the drawer is refreshed, and the profile is saved.
                    Profile profile = MyApplication.getInstance().getDatabaseHandler().getProfile(AppPreferences.getInstance(mContext).getUserId(), null);
                    profile.setReviewsCount(profile.getReviewsCount() - 1);
                    ClassILogin.getInstance().setDrawerViewsForProfile(profile);
                    MyApplication.getInstance().getDatabaseHandler().updateOrInsertProfile(profile, DateTimeUtils.getCurrentTimeStamp());

                    ArrayList<String> listPlaceIds = new ArrayList<>();
                    listPlaceIds.add(place.getId());
                    // Deletions are reported by place id, while edits are reported with the whole
                    // Place.
                    ClassISyncProfile.getInstance().reviewsDeleted(listPlaceIds);
                }

                @Override
                public void onReviewClicked(Review review) {

                }
            });
            // Any scroll of the sheet pauses review audio that is currently playing.
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    pauseCurrentPlayingAudioIfAny();
                }
            });
            // One listener per helper: the one from an earlier place is replaced.
            ClassILogin.getInstance().removeListener(loginListener);
            loginListener = new ClassILogin.ILogin() {
                @Override
                public void onLogin(String status, boolean isLoggedIn) {
                }
                @Override
                public void setDrawerViewsForProfile(Profile profileData) {}

            };
            ClassILogin.getInstance().addListener(loginListener);
        }
    }

    /**
     * Looks up ll_header_main_panel freshly from the sheet, which is a different id from the
     * llHeaderMain field. The height is in pixels because it is written straight into the
     * LayoutParams, and requestLayout makes the new height take effect.
     */
    public void setBottomSheetHeaderHeight(int height) {
        if (mViewSheet == null) return;
        LinearLayout llHeaderMain = (LinearLayout) mViewSheet.findViewById(R.id.ll_header_main_panel);
        if (llHeaderMain != null && llHeaderMain.getLayoutParams() != null) {
            llHeaderMain.getLayoutParams().height = height;
            llHeaderMain.requestLayout();
        }
    }

    /**
     * Main fill method. isFailed marks a failed details load: for places that are not pins it
     * shows the header progress bar and the no-connection body, then returns before anything below
     * the header is filled. The pin branch does not read isFailed.
     */
    @SuppressLint("PrivateResource")
    public void setViews(Place place, boolean isFailed) {
        if (place == null) return;
        mPlace = place;
        // The three Urdu views are hidden first because hide is true, whatever the place data
        // holds.
        hideOrSetUrduUIComponents(place, true);

        // In Urdu mode the converted Urdu name is set but its view stays GONE. The Urdu addresses
        // are set only when the Urdu address string is valid.
        if (AppPreferences.getInstance(mContext).isUrduEnabled()) {
            String urduName = StringUtils.convertStringToArabicForCharset(place.getNameUr(), "UTF-8");
            tvNameUr.setVisibility(View.GONE);
            if (StringUtils.isValidString(urduName))
                tvNameUr.setText(urduName);
            else
                tvNameUr.setText(urduName);

            if (StringUtils.isValidString(place.getAddressUr())) {
                String addressUr = StringUtils.convertStringToArabicForCharset(place.getAddressUr(), "UTF-8");
                tvAddressShortUr.setText(addressUr);
                tvMailingAddressUr.setText(addressUr);
            }
        }

        String name = place.getName();
        // Office is tested before home, and the label prefixes the name. For example, a place
        // named "Café" under the office tag shows "OFFICE - Café".
        if(MyApplication.getInstance().getDatabaseHandler().isEnlistedFavoritePlaceExistsForTag(place.getId(), mContext.getString(R.string.tag_favorite_office))){
            name = "OFFICE - " +  name;
            isOffice = true;
        }else if(MyApplication.getInstance().getDatabaseHandler().isEnlistedFavoritePlaceExistsForTag(place.getId(), mContext.getString(R.string.tag_favorite_home))){
            name = "HOME - " +  name;
            isHome = true;
        }
        tvName.setText(name);
        tvCatName.setText(place.getSubCategoryName());
        // The rating badge is hidden for non-POI places or a rating that parses to 0 or less. A
        // POI shows it only when the rating string is valid: "4.5" shows 4.5, and "0" hides it.
        if(!place.getType().equalsIgnoreCase("poi")||(StringUtils.isValidString(place.getRatingValue())&&Double.valueOf(place.getRatingValue())<=0)){
            llRating.setVisibility(View.GONE);
        }else {
            if(StringUtils.isValidString(place.getRatingValue())) {
                llRating.setVisibility(View.VISIBLE);
                tvRatingValue.setText(place.getRatingValue());
            }else {
                llRating.setVisibility(View.GONE);
            }
        }
        // For POI places the review-count string is parsed before isValidString is checked, so it
        // must be numeric here. Non-POI places skip the parse through short-circuit evaluation.
        if(!place.getType().equalsIgnoreCase("poi")||Double.valueOf(place.getReviewsCount())<=0){
            llReviews.setVisibility(View.GONE);
        }else {
            if(StringUtils.isValidString(place.getReviewsCount())) {
                llReviews.setVisibility(View.VISIBLE);
                tvReviewCount.setText(place.getReviewsCount());
            }else {
                llReviews.setVisibility(View.GONE);
            }
        }
        // The header photo count is shown only for a POI whose count is a valid string above zero.
        if(!place.getType().equalsIgnoreCase("poi")||(StringUtils.isValidString(place.getPhotosCount())&&Double.valueOf(place.getPhotosCount())<=0)){
            llPhotos.setVisibility(View.GONE);
        }else {
            if(StringUtils.isValidString(place.getPhotosCount())&&Integer.valueOf(place.getPhotosCount())>0) {
                llPhotos.setVisibility(View.VISIBLE);
                tvHeaderPhotoCount.setText(place.getPhotosCount());
            }else {
                llPhotos.setVisibility(View.GONE);
            }
        }
        // The favorite toggle reflects whether the database lists this place as a favorite for the
        // user.
        if (MyApplication.getInstance().getDatabaseHandler().isFavoritePlaceForUser(place)) {
            tbFavorite.setChecked(true);
        } else {
            tbFavorite.setChecked(false);
        }
        cvButtons.setVisibility(View.VISIBLE);

        // Dropped-pin branch, which checks for null and trims the tag, unlike the constructor.
        if(place.getFavoriteTypeTag()!=null&&place.getFavoriteTypeTag().trim().equalsIgnoreCase("fav_pins")){
            // When the pin's name is itself a coordinate string, the coordinates are not repeated.
            // Otherwise they are shown as latitude then longitude to six places, so y=31.5204 and
            // x=74.3587 give "31.520400, 74.358700".
            boolean isCoordinates = LatLngUtils.isValidLatLng(name);
            if(!isCoordinates) {
                tvAddressShort.setVisibility(View.VISIBLE);
                DecimalFormat df = new DecimalFormat("#0.000000");
                String latitude = df.format(place.getY());
                String longitude = df.format(place.getX());
                String coordinates= latitude+", "+longitude;
                tvAddressShort.setText(coordinates);
            } else{
                tvAddressShort.setVisibility(View.GONE);
            }

            // Pins from a W3W search and pins from contributions (getIsFromContribution equal to
            // 1) get no add-label or add-as-POI actions. Contributed pins also lose the favorites
            // row.
            if(SearchUtils.isW3WSearch(place.getName(), mContext)){
                llAddLabel.setVisibility(View.GONE);
                llAddAsPoi.setVisibility(View.GONE);
            }else{
                if(place.getIsFromContribution()==1){
                    llAddLabel.setVisibility(View.GONE);
                    llAddAsPoi.setVisibility(View.GONE);
                    llFavorites.setVisibility(View.GONE);
                }else {
                    llAddLabel.setVisibility(View.VISIBLE);
                    llAddAsPoi.setVisibility(View.VISIBLE);
                }
            }

            // Location.distanceTo returns metres. With a known device location within 5 m of the
            // pin, the navigation button and its ripple are made invisible, and nothing in this
            // branch shows them again.
            Location place_locattion = new Location("shared_loc");
            place_locattion.setLatitude(place.getY());
            place_locattion.setLongitude(place.getX());

            Location locCurrent = new Location("current_loc");
            if (LocationService.mLocation != null) {
                locCurrent.setLatitude(LocationService.mLocation.getLatitude());
                locCurrent.setLongitude(LocationService.mLocation.getLongitude());
                float distance = locCurrent.distanceTo(place_locattion);
                if(distance<5){
                    navigationRippleBg.setVisibility(View.INVISIBLE);
                    mFabnavigation.setVisibility(View.INVISIBLE);
                }
            }

            // Body cards are cleared for pins. The description card is INVISIBLE rather than GONE,
            // so it keeps its space in the layout.
            showProgressBars(false);
            cvDescription.setVisibility(View.INVISIBLE);
            cvPhotos.setVisibility(View.GONE);
            cvReviews.setVisibility(View.GONE);
            cvNoReviews.setVisibility(View.GONE);
            cvNearByStreetVision.setVisibility(View.GONE);
            llBodyNoInternetConnection.setVisibility(View.GONE);
            hideLayoutsForNonPoiPlace();
        }
        else {
            if (isFailed) {
                showProgressBars(true);
                return;
            }
            showProgressBars(false);
            String address = place.getAddress();
            if (StringUtils.isValidString(address)) {
                tvAddressShort.setVisibility(View.VISIBLE);
                tvAddressShort.setText(address);
            } else {
                tvAddressShort.setVisibility(View.GONE);
            }

            // Road places hide the short address even when a valid address was just set.
            if(place.getType()!=null&&place.getType().trim().equalsIgnoreCase("road")){
                tvAddressShort.setVisibility(View.GONE);
            }
            // Non-POI places show their address in the mailing-address row inside the description
            // card. Both are made INVISIBLE when the address is missing, keeping their space.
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
                // Picasso loads the street-vision image into its view, resized to 400x400 and
                // center-cropped, with a placeholder while it loads. The card's visibility is set
                // to GONE in both branches here.
                if (StringUtils.isValidWebURL(place.getNearByStreetVisionUrl())) {
                    cvNearByStreetVision.setVisibility(View.GONE);
                    Picasso.with(mContext).load(place.getNearByStreetVisionUrl())
                            .placeholder(R.drawable.bg_no_image).resize(400, 400).centerCrop().into(ivNearByStreetVision);
                }
                else {
                    cvNearByStreetVision.setVisibility(View.GONE);
                }
                // POI places fill the description, photos and reviews sections in that order.
                setViewsForDescription(place);
                setViewsForPhotos(place);
                setViewsForReviews(place);
            }
        }
        mViewSheet.invalidate();
    }

    /**
     * Used by both the pin branch and the non-POI branch. It hides every POI-only row and card,
     * but leaves the button card, favorites and share rows as they are.
     */
    private void hideLayoutsForNonPoiPlace() {
        llAddReview.setVisibility(View.GONE);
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
        llMore.setVisibility(View.GONE);
    }

    public void showShadow(boolean showShadow) {
        if(showShadow){
            shadowView.setVisibility(View.VISIBLE);
        }else {
            shadowView.setVisibility(View.GONE);
        }
    }

    private View getHeaderView() {
        return llHeaderMain;
    }

    /**
     * measure(0, 0) passes MeasureSpec.UNSPECIFIED for both axes, so the result is the view's
     * natural height, ignoring parent limits. A null view counts as 0.
     */
    private int getMeasuredHeightOfView(View v) {
        if (v==null) {
            return 0;
        }else {
            v.measure(0, 0);
            return v.getMeasuredHeight();
        }
    }

    public void setSpaceHeight(View view, int spaceHeight) {
    }

    /**
     * Sums the natural heights of cards that are GONE. If the description card is GONE, only its
     * height counts. Otherwise each GONE card among no-reviews, reviews and photos is added, so
     * reviews GONE at 300 and photos GONE at 200 give 500.
     */
    public int getSpaceHeight() {
        int spaceHeight = 0;
        if(cvDescription.getVisibility()==View.GONE){
            spaceHeight = spaceHeight+getMeasuredHeightOfView(cvDescription);
        }else {
            if(cvNoReviews.getVisibility()==View.GONE){
                spaceHeight= spaceHeight+getMeasuredHeightOfView(cvNoReviews);
            }if(cvReviews.getVisibility()==View.GONE){
                spaceHeight= spaceHeight+getMeasuredHeightOfView(cvReviews);
            }if(cvPhotos.getVisibility()==View.GONE){
                spaceHeight= spaceHeight+getMeasuredHeightOfView(cvPhotos);
            }
        }
        return spaceHeight;
    }

    public View getViewSheet() {
        return mViewSheet;
    }

    /**
     * True shows the spinner and the no-connection body, makes the header subtitles INVISIBLE and
     * hides the five card views. False reverses the first three but leaves the cards alone, so
     * setViews sets them afterwards.
     */
    private void showProgressBars(boolean shouldShow) {

        if(shouldShow){
            pbHeader.setVisibility(View.VISIBLE);
            llBodyNoInternetConnection.setVisibility(View.VISIBLE);
            llHeaderSubDetails.setVisibility(View.INVISIBLE);
            setAllCardViews(View.GONE);
        } else {
            pbHeader.setVisibility(View.INVISIBLE);
            llBodyNoInternetConnection.setVisibility(View.GONE);
            llHeaderSubDetails.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs adjustBottomSheetViewHeight2 on the next global layout of the sheet, after which the
     * listener unregisters itself and clears the field. A pending listener is removed before it is
     * added again, so it is not registered twice.
     */
    public void addOnceInvokeGlobalLayoutListenerToAdjustViewsHeight(final String viewType) {
        final View viewSheet = mViewSheet;
        if (viewSheet == null) return;

        if (mGlobalLayoutListener != null) viewSheet.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        else {
            mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustBottomSheetViewHeight2(viewType);
                    // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean). Older releases
                    // need the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) viewSheet.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else viewSheet.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mGlobalLayoutListener = null;
                }
            };
        }
        viewSheet.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * Covers the five main cards only. The street-vision card is not changed here.
     */
    private void setAllCardViews(int visibility) {
        cvButtons.setVisibility(visibility);
        cvNoReviews.setVisibility(visibility);
        cvReviews.setVisibility(visibility);
        cvPhotos.setVisibility(visibility);
        cvDescription.setVisibility(visibility);
    }

    /**
     * The description card is made visible first but hidden again when the address is missing,
     * even if a description exists, so the address check must stay after the description check.
     */
    private void setViewsForDescription(Place place) {
        cvDescription.setVisibility(View.VISIBLE);
        if (StringUtils.isValidString(place.getDescription())) {
            tvDescription.setVisibility(View.VISIBLE);
            descBar.setVisibility(View.VISIBLE);
            tvDescription.setText(place.getDescription());
        }else{
            tvDescription.setVisibility(View.GONE);
            descBar.setVisibility(View.GONE);
        }

        if (StringUtils.isValidString(place.getAddress())) {
            llMailingAddress.setVisibility(View.VISIBLE);
            tvMailingAddress.setText(place.getAddress());
        }else{
            llMailingAddress.setVisibility(View.GONE);
            cvDescription.setVisibility(View.GONE);
        }
        String timings="";
        // Opening hours are shown only when both the weekday and the weekend open times are valid,
        // and the close times are appended unchecked. For example, the weekday label, "09:00 -
        // 17:00", a newline, the weekend label and "10:00 - 14:00". Otherwise the edit row
        // replaces the hours row.
        if (StringUtils.isValidString(place.getOpeningHoursWorkDaysOpenTime())&&StringUtils.isValidString(place.getOpeningHoursWeekendsOpenTime())) {
            timings = mContext.getString(R.string.label_mon_to_friday)+place.getOpeningHoursWorkDaysOpenTime()+" - "+place.getOpeningHoursWorkDaysCloseTime()+"\n"+
                    mContext.getString(R.string.label_sat_to_sun)+place.getOpeningHoursWeekendsOpenTime()+" - "+place.getOpeningHoursWeekendsCloseTime();
            llOpeningHours.setVisibility(View.VISIBLE);
            llOpeningHoursEdit.setVisibility(View.GONE);
            tvTimings.setText(timings);
        } else {
            llOpeningHours.setVisibility(View.GONE);
            llOpeningHoursEdit.setVisibility(View.VISIBLE);
        }

        // A literal "null" string counts as missing. Only the text is set here, and the row's
        // visibility is left unchanged.
        if (StringUtils.isValidString(place.getW3w())&&!place.getW3w().equals("null")) {
            tvW3w.setText(place.getW3w());
        }
        // A valid phone shows the call row, while a missing one (including the literal "null")
        // shows the call-edit row instead.
        if (StringUtils.isValidString(place.getPhone())&&!place.getPhone().equals("null")) {
            String phone = place.getPhone();
            tvCallPhone.setText(phone);
            llCallEdit.setVisibility(View.GONE);
            llCall.setVisibility(View.VISIBLE);
        }else {
            llCall.setVisibility(View.GONE);
            llCallEdit.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isValidString(place.getWebsite())) {
            String website = place.getWebsite();
            tvWebsite.setText(website);
            llWebsiteEdit.setVisibility(View.GONE);
            llWebsite.setVisibility(View.VISIBLE);
        } else {
            llWebsite.setVisibility(View.GONE);
            llWebsiteEdit.setVisibility(View.VISIBLE);
        }
        // Accessibility is shown only when the flag is exactly "t". Any other value hides both the
        // row and its text.
        if (StringUtils.isValidString(place.getIsWheelChair())&&place.getIsWheelChair().equals("t")) {
            String isWheelchair = mContext.getString(R.string.disabled_accessbility_available);
            tvIsWheelchair.setText(isWheelchair);
            llIsWheelchair.setVisibility(View.VISIBLE);
            tvIsWheelchair.setVisibility(View.VISIBLE);
        } else {
            llIsWheelchair.setVisibility(View.GONE);
            tvIsWheelchair.setVisibility(View.GONE);
        }
    }

    /**
     * The more and add-review rows are shown for every POI. The review count is parsed as a
     * double, so it must be numeric. A positive count with a null review list shows the no-reviews
     * card.
     */
    private void setViewsForReviews(Place place) {
        llMore.setVisibility(View.VISIBLE);

        llAddReview.setVisibility(View.VISIBLE);
        if (Double.valueOf(place.getReviewsCount()) > 0) {
            llAddReview.setVisibility(View.VISIBLE);
            String totalReviewsStr = "";
            if (!AppPreferences.getInstance(mContext).isUrduEnabled()) {
                totalReviewsStr = " " + place.getReviewsCount() + " " + mContext.getString(R.string.reviews);
            } else {
                totalReviewsStr = place.getReviewsCount() + " " + mContext.getString(R.string.reviews) + " ";
            }
            if (place.getListReviews() == null) {
                cvReviews.setVisibility(View.GONE);
                cvNoReviews.setVisibility(View.VISIBLE);
            } else {
                if (place.getListReviews().size() > 0) {
                    // The label is the reviews string followed by the count in parentheses, so a
                    // count of 5 ends in " (5)". populateReviewsList then builds the adapter
                    // before the card is shown.
                    String str = mContext.getString(R.string.reviews) + " (" + place.getReviewsCount() +")";
                    tvReviewLabel.setText(str);
                    populateReviewsList(place, place.getListReviews());
                    cvReviews.setVisibility(View.VISIBLE);
                    cvNoReviews.setVisibility(View.GONE);
                }
            }
        } else {
            String totalReviewsStr = "";
            if (!AppPreferences.getInstance(mContext).isUrduEnabled()) {
                totalReviewsStr = " " + 0 + " " + mContext.getString(R.string.reviews);
            } else {
                totalReviewsStr = 0 + " " + mContext.getString(R.string.reviews) + " ";
            }
            cvReviews.setVisibility(View.GONE);
            cvNoReviews.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The photo card is always made visible here. The photo strip appears only for a non-empty
     * image list, with the count text formed by the size followed directly by the photos string.
     * The first image's URL is loaded, or the image is cleared when the URL is empty.
     */
    public void setViewsForPhotos(Place place) {
        cvPhotos.setVisibility(View.VISIBLE);
        if (place.getListImages() != null) {
            if(place.getListImages().size()>0){
                rlPhotos.setVisibility(View.VISIBLE);
                String str = place.getListImages().size() + mContext.getString(R.string.photos);
                tvPhotoCount.setText(str);

                if (!TextUtils.isEmpty(place.getListImages().get(0).getImageUrl())) {
                    PicassoUtils.displayImage(mContext, place.getListImages().get(0).getImageUrl(), ivPhoto);
                } else {
                    ivPhoto.setImageDrawable(null);
                }
            }else {
                rlPhotos.setVisibility(View.GONE);
            }
        } else {
            rlPhotos.setVisibility(View.GONE);
        }
    }
    /**
     * Does nothing if any of the three Urdu views is null. With hide true, all three are GONE.
     * Otherwise each is visible only when the Urdu address is valid, and the name view also keys
     * on the address.
     */
    private void hideOrSetUrduUIComponents(Place place, boolean hide) {
        if (tvNameUr == null || tvMailingAddressUr == null || tvAddressShortUr == null) return;
        tvNameUr.setVisibility(hide||!StringUtils.isValidString(place.getAddressUr()) ? View.GONE : View.VISIBLE);
        tvAddressShortUr.setVisibility(hide||!StringUtils.isValidString(place.getAddressUr()) ? View.GONE : View.VISIBLE);
        tvMailingAddressUr.setVisibility(hide||!StringUtils.isValidString(place.getAddressUr()) ? View.GONE : View.VISIBLE);
    }
    /**
     * Marker type 4 tints the spinner with the greenish app color and type 1 tints it white. Other
     * values leave the current tint. SRC_IN keeps the drawable's shape and replaces its color.
     */
    public void changeProgressBarColor(int markerType) {
        if (pbHeader == null) return;
        if (markerType == 4) {
            Drawable drawable = pbHeader.getIndeterminateDrawable();
            drawable.setColorFilter(ResourceUtils.getColor(mContext, com.telvino.R.color.app_color_greenish), PorterDuff.Mode.SRC_IN);
        } else if (markerType == 1) {
            Drawable drawable = pbHeader.getIndeterminateDrawable();
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
    }
    /**
     * Finds the review by id, replaces that entry, resets the adapter list and refreshes it, then
     * stores the average as a string (4.25 becomes "4.25"). The place is saved and reported for
     * sync. It relies on mPlace and the adapter set earlier by setViews and populateReviewsList.
     */
    public void onEditReview(Review review, double avgRating) {
        int i=0;
        for(i=0; i<listReviews.size();i++) {
            if (listReviews.get(i).getReviewId() == review.getReviewId())
                break;
        }
        listReviews.set(i, review);
        recyclerViewAdapterReviews.setListReviews(listReviews);
        recyclerViewAdapterReviews.notifyDataSetChanged();
        mPlace.setRatingValue(String.valueOf(avgRating));
        MyApplication.getInstance().getDatabaseHandler().insertOrUpdatePlace(mPlace, DateTimeUtils.getCurrentTimeStamp());
        ArrayList<Place> listPlaces = new ArrayList<>();
        listPlaces.add(mPlace);
        ClassISyncProfile.getInstance().reviewsEdited(listPlaces);
    }
    /**
     * Puts a plain-text clip labelled "label" on the system clipboard, replacing the current
     * primary clip.
     */
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label",text);
        clipboard.setPrimaryClip(clip);
    }
    private RecyclerViewAdapterReviews getRecyclerViewAdapterReviews() {
        return recyclerViewAdapterReviews;
    }
    /**
     * Does nothing until populateReviewsList has built an adapter, or when the adapter has no
     * audio helper.
     */
    public void pauseCurrentPlayingAudioIfAny() {
        if (getRecyclerViewAdapterReviews() == null) return;
        if (getRecyclerViewAdapterReviews().getAudioPlayerHelper() == null) return;
        getRecyclerViewAdapterReviews().getAudioPlayerHelper().pauseCurrentPlayingAudio();
    }
    /**
     * A POI with an internet connection passes the height of its hidden cards from getSpaceHeight.
     * Other types, or no connection, pass the screen height minus the status bar, so 2200 minus 80
     * gives 2120. A null viewType does nothing.
     */
    private void adjustBottomSheetViewHeight2(String viewType) {
        if (viewType == null) return;
        if (viewType.equals("poi") && ConnectionUtils.isInternetConnectionAvailable(mContext, false)) {
            if (viewType.equals("poi")) {
                setSpaceHeight(getViewSheet(), getSpaceHeight());
            }
        } else {
            int screenHeightExcludingStatusBar = DeviceUtils.getScreenHeight(mContext) - DeviceUtils.getStatusBarHeight(mContext);
            setSpaceHeight(getViewSheet(), screenHeightExcludingStatusBar);
        }
    }

    /**
     * Copies the mailing address or W3W text depending on the view id. The copied-address toast is
     * shown for any view passed in. Returning true consumes the long press.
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
        CommonUtilities.toastLong(mContext,mContext.getResources().getString(R.string.address_copied));
        return true;
    }
}
