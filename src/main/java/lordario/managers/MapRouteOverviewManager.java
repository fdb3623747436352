/*
 * Runs the map's route-overview screen. performRoutingTasks takes a UserMapRoutingOverviewActivity
 * that holds candidate routes and waypoint places. It draws one TangramLayerRoute per route and
 * selects the first one. It then places start and end flags and stop markers, fills the from, to
 * and stop fields, and, on a first load, builds the bottom sheet, the page indicator and the click
 * handlers. selectRoute marks one layer as selected, updates the sheet and indicator, rebuilds the
 * turning-point list and zooms to fit every route, using the sizes that calculateMapHeight stored.
 * The class shares state through its static waypoint collections, the static route-started flag
 * and the AppConstants place fields, which the handlers reset.
 */
package lordario.managers;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.github.techisfun.android.topsheet.TopSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.rd.PageIndicatorView;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.FragmentSearch;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;
import com.telvino.CameraPosition;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.constants.AppConstants;
import lordario.helper.AddStopHelper;
import lordario.interfaces.IMapNavigation;
import lordario.interfaces.IMapUpdateCurrentLocationButtonState;
import lordario.libPackages.tangram.layers.TangramLayerMultiWayPoints;
import lordario.libPackages.tangram.layers.TangramLayerMultiWayPopUpLayer;
import lordario.libPackages.tangram.layers.TangramLayerRoute;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.modules.tplrouting.structures.TPLRoute;
import lordario.modules.tplrouting.structures.TPLRouteDirection;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.DeviceUtils;
import lordario.utils.GoogleAnalyticsUtils;
import lordario.utils.HardwareUtils;

public class MapRouteOverviewManager
{
    /**
     * Prefix for the error log written when the map view is missing during routing.
     */
    private static final String TAG = MapRouteOverviewManager.class.getSimpleName();
    private final Context context;
    private final FragmentMap fragmentMap;
    private final MapView mMapView;
    private final MapController mapController;
    private final MapSearchManager mapSearchManager;
    private final IMapNavigation iMapNavigation;
    /**
     * Created in loadAndShowRouteIndicators; the back handler sets it to expanded again before
     * tearing the screen down.
     */
    public TopSheetBehavior topSheetBehavior1;
    /**
     * One Location per direction of the selected route, taken from the last vertex of that
     * direction's polyline; selectRoute clears and refills it each time.
     */
    private ArrayList<Location> listNodePoints = new ArrayList<>();
    /**
     * Static and shared by every instance; performRoutingTasks appends the marker id of each stop
     * marker it creates, and this class never removes entries.
     */
    public static ArrayList<Long> waypointArray = new ArrayList<>();
    /**
     * Static map from a stop marker id, as a decimal string, to the Place it marks, filled in step
     * with waypointArray.
     */
    public static HashMap<String, Place> waypointHashMap = new HashMap<>();
    /**
     * Static; this class only reads it, to remove its popup in clearAllRouteLayersFromMap when it
     * is non-null.
     */
    public static TangramLayerMultiWayPopUpLayer layerMultiWayPopUpLayer =null ;
    /**
     * Same string keys as waypointHashMap, but holding the marker layer objects so their markers
     * can be removed on a redraw or on clearing.
     */
    public HashMap<String, TangramLayerMultiWayPoints> waypointHashMapObjects = new HashMap<>();

    /**
     * Turning points of every route together; zoomToRoutes fits the camera to this list, so all
     * alternatives stay in view and not just the selected one.
     */
    private ArrayList<LngLat> listNodePointsAllRoutes = new ArrayList<>();
    /**
     * Holds the layer built last in performRoutingTasks; on the next run its route layers are
     * removed before new layers are made.
     */
    public TangramLayerRoute tangramLayerRoute;
    /**
     * The overview whose routes are drawn; the back handler sets it to null, after which
     * selectRoute and setBottomSheetHeaderLayoutHeight do nothing.
     */
    public UserMapRoutingOverviewActivity mUserMapRoutingOverviewActivity;
    public boolean isNormalLocation=true;
    /**
     * \brief Manage the bottom sheet demonstration
     */
    private BottomSheetRouteOverviewManager bottomSheetRouteOverviewManager;
    /**
     * Must be set through setOnLoadRouteOverviewControlsListener before performRoutingTasks, which
     * calls it without a null check.
     */
    private ILoadRouteOverviewControls iLoadRouteOverviewControls;
    /**
     * One layer per route, in route-list order, so a route index is also a layer index in
     * selectRoute.
     */
    private ArrayList<TangramLayerRoute> tangramLayerRoutes;
    private TPLRoute selectedRoute;
    private String selectedRouteImpedanceAttrName;
    /**
     * Static, so every instance reads and writes the same flag through the two isRouteStarted
     * methods.
     */
    private static Boolean isRouteOverviewStarted = false;
    /**
     * Must be set before performRoutingTasks, which calls it without a null check; otherwise the
     * exception is swallowed there and the remaining drawing is skipped.
     */
    private IMapUpdateCurrentLocationButtonState iMapUpdateCurrentLocationButtonState;
public ImageView iv_back,iv_switch_location;
private ImageView iv_from_withStop,add_stop,iv_dropStop,iv_dropDestination,iv_from,iv_to;
public String destination;
    private Boolean isFitToScreen = true;
/**
 * Reused by every click handler; each handler replaces it with a new object before adding its
 * single event key.
 */
public JSONObject props = new JSONObject();
private TextView tv_fromTextNew, tv_toTextNew,tv_textStop;
private LinearLayout LL_stops;

    /**
     * Pixel sizes used for fitting routes, filled only by calculateMapHeight; they stay 0 until it
     * has run.
     */
    private int overViewMapWidthPort, overViewMapHeightPort, overViewMapWidthLand, overViewMapHeightLand;

    /**
     * Stores the collaborators only; views, layers and the bottom sheet are created later, by the
     * first performRoutingTasks that has routes.
     */
    public MapRouteOverviewManager(Context context, FragmentMap fragmentMap, MapView mMapView, MapController mapController,
            MapSearchManager mapSearchManager, IMapNavigation iMapNavigation)
    {
        this.context = context;
        this.fragmentMap = fragmentMap;
        this.mMapView = mMapView;
        this.mapController = mapController;
        this.mapSearchManager = mapSearchManager;
        this.iMapNavigation = iMapNavigation;
    }

    /**
     * \brief Adjust bottom sheet header layout height according to portrait/landscape orientation
     */
    private void adjustSlidingPanelHeight()
    {
        // Portrait and landscape use separate peek-height dimensions; the chosen value is passed
        // on so the sheet header and the transparent indicator strip get the same height.
        if (DeviceUtils.isInPortrait(context))
        {
                adjustBottomSheetHeaderLayoutHeight((int) context.getResources().getDimension(R.dimen.bottomsheet_route_overview_peek_height));
        }
        else
        {
            adjustBottomSheetHeaderLayoutHeight((int) context.getResources().getDimension(R.dimen.bottomsheet_route_overview_peek_height_land));
        }
    }

    /**
     * \brief Adjust the layout height to initial peek height
     *
     * @param peekHeight Peek height of the bottom sheet
     */
    private void adjustBottomSheetHeaderLayoutHeight(float peekHeight)
    {
        // bottomSheetRouteOverviewManager must exist already, because it is used without a null
        // check; the transparent strip is checked because it is only looked up in
        // loadAndShowRouteIndicators.
        bottomSheetRouteOverviewManager.updateBottomSheetHeaderHeight((int) peekHeight);
        if (rlPageIndicatorViewTransparent != null)
        {
            // Only the height of the existing layout params is changed; the params are then reapplied.
            ViewGroup.LayoutParams layoutParams = rlPageIndicatorViewTransparent.getLayoutParams();
            layoutParams.height = (int) peekHeight;
            rlPageIndicatorViewTransparent.setLayoutParams(layoutParams);
        }
    }
    /**
     * Looked up on the first load; they are null before it, which is why
     * adjustBottomSheetHeaderLayoutHeight and hideRouteIndicators check them.
     */
    private RelativeLayout rlPageIndicatorView,rlPageIndicatorViewTransparent;

    private PageIndicatorView pageIndicatorView;

    /**
     * \brief Load route indicators
     */
    private void loadAndShowRouteIndicators()
    {
        // Reset here and set to true again by each handler that opens the search screen from this
        // overview.
        AppConstants.checkBack = false;
        rlPageIndicatorView = fragmentMap.getView().findViewById(R.id.rl_pageIndicatorView);
        rlPageIndicatorViewTransparent = fragmentMap.getView().findViewById(R.id.rl_pageIndicatorView_transparent);
        pageIndicatorView = (PageIndicatorView) fragmentMap.getView().findViewById(R.id.pageIndicatorView);
        // One indicator dot per route; selectRoute moves the highlight to the selected index.
        pageIndicatorView.setCount(mUserMapRoutingOverviewActivity.getListRoutes().size());
        fragmentMap.droppinshow =true;
        fragmentMap.ll_route_nav.setVisibility(View.VISIBLE);
        // Zero peek, not hideable and expanded, so the from/to panel stays fully visible while the
        // overview is shown.
        topSheetBehavior1 = TopSheetBehavior.from(fragmentMap.top_sheet);
        topSheetBehavior1.setPeekHeight(0);
        topSheetBehavior1.setHideable(false);
        topSheetBehavior1.setState(TopSheetBehavior.STATE_EXPANDED);

        fragmentMap.layout_bottom_view_.setVisibility(View.VISIBLE);
        tv_fromTextNew= fragmentMap.getView().findViewById(R.id.tv_fromTextNew);
        tv_toTextNew= fragmentMap.getView().findViewById(R.id.tv_toTextNew);
        tv_textStop= fragmentMap.getView().findViewById(R.id.tv_textStop);
        iv_back= fragmentMap.getView().findViewById(R.id.iv_back_mapOverview);
        iv_switch_location= fragmentMap.getView().findViewById(R.id.iv_switch_location);
        iv_from= fragmentMap.getView().findViewById(R.id.iv_from);
        iv_from_withStop= fragmentMap.getView().findViewById(R.id.iv_from_withStop);
        iv_to= fragmentMap.getView().findViewById(R.id.iv_to);
        add_stop= fragmentMap.getView().findViewById(R.id.iv_addStop);
        iv_dropStop= fragmentMap.getView().findViewById(R.id.iv_dropStop);
        iv_dropDestination= fragmentMap.getView().findViewById(R.id.iv_dropDestination);
        LL_stops= fragmentMap.getView().findViewById(R.id.LL_stops);

        fragmentMap.iv_cross.setVisibility(View.GONE);
        fragmentMap.rl_loc.setVisibility(View.GONE);
        fragmentMap.rl_volume.setVisibility(View.GONE);
        fragmentMap.iv_map_layer_icon.setVisibility(View.GONE);
        // When a stop is already required, the with-stop layout is shown at once instead of the
        // add-stop button.
        if(AddStopHelper.checkIfAddStopRequired()){
            add_stop.setVisibility(View.GONE);

            fragmentMap.getView().findViewById(R.id.iv_dropStop).setVisibility(View.VISIBLE);
            fragmentMap.getView().findViewById(R.id.iv_dropDestination).setVisibility(View.VISIBLE);
            fragmentMap.getView().findViewById(R.id.LL_withStop).setVisibility(View.VISIBLE);
            fragmentMap.getView().findViewById(R.id.LL_withOutStop).setVisibility(View.GONE);
            fragmentMap.getView().findViewById(R.id.LL_stops).setVisibility(View.VISIBLE);
            fragmentMap.iv_cross.setVisibility(View.GONE);

        }
        // Leaves the overview framing: hides the button, puts the map in navigation state at the
        // last known location and moves the turn slider back to the user's current segment.
        fragmentMap.rl_fit_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragmentMap.rl_fit_screen.setVisibility(View.GONE);
                fragmentMap.setMapState(LocationService.mLocation, FragmentMap.MapState.Navigation);
                fragmentMap.getMapTurnByTurnNavigationManager()
                        .updateTurnsSliderAndSelectedSegmentForPosition(fragmentMap.getMapTurnByTurnNavigationManager().userSegmentIndex);

            }
        });
        // Only switches to the with-stop layout; the stop place itself is picked later by tapping
        // tv_textStop.
        add_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // props is renewed on each tap, so every event carries only its own key.
                try {
                    props = new JSONObject();
                    props.put("Default_Tap_AddStop", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Default Direction Screen", props);
                add_stop.setVisibility(View.GONE);
                fragmentMap.getView().findViewById(R.id.iv_dropStop).setVisibility(View.VISIBLE);
                fragmentMap.getView().findViewById(R.id.iv_dropDestination).setVisibility(View.VISIBLE);

                fragmentMap.getView().findViewById(R.id.LL_withStop).setVisibility(View.VISIBLE);
                fragmentMap.getView().findViewById(R.id.LL_withOutStop).setVisibility(View.GONE);
                fragmentMap.getView().findViewById(R.id.LL_stops).setVisibility(View.VISIBLE);

            }
        });


        // Goes back to the no-stop layout, clears the stop text, then lets AddStopHelper drop the
        // stop and continue to the destination.
        iv_dropStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    props = new JSONObject();
                    props.put("AddStop_Button_RemoveStop", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Default Direction Screen", props);
                add_stop.setVisibility(View.VISIBLE);
                fragmentMap.getView().findViewById(R.id.iv_dropStop).setVisibility(View.GONE);
                fragmentMap.getView().findViewById(R.id.iv_dropDestination).setVisibility(View.GONE);

                fragmentMap.getView().findViewById(R.id.LL_withStop).setVisibility(View.GONE);
                fragmentMap.getView().findViewById(R.id.LL_withOutStop).setVisibility(View.VISIBLE);
                fragmentMap.getView().findViewById(R.id.LL_stops).setVisibility(View.GONE);
                tv_textStop.setText("");
                AddStopHelper.removeStopAndResumeNavigationWithDestination();
            }
        });
        // Same layout change as removing the stop, but AddStopHelper keeps the stop and drops the
        // destination instead.
        iv_dropDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    props = new JSONObject();
                    props.put("AddStop_Button_RemoveDestination", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Default Direction Screen", props);
                add_stop.setVisibility(View.VISIBLE);
                fragmentMap.getView().findViewById(R.id.iv_dropStop).setVisibility(View.GONE);
                fragmentMap.getView().findViewById(R.id.iv_dropDestination).setVisibility(View.GONE);

                fragmentMap.getView().findViewById(R.id.LL_withStop).setVisibility(View.GONE);
                fragmentMap.getView().findViewById(R.id.LL_withOutStop).setVisibility(View.VISIBLE);
                fragmentMap.getView().findViewById(R.id.LL_stops).setVisibility(View.GONE);
                tv_textStop.setText("");
                AddStopHelper.removeDestinationAndResumeNavigationWithStop();

            }
        });
        // Opens search with ADD_STOPS true and from_fromtext false, so the place picked there is
        // taken as the stop rather than a start or destination.
        tv_textStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.from_fromtext=false;
                try {
                    props = new JSONObject();
                    props.put("AddStop_Input", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Default Direction Screen", props);
                AppConstants.ADD_STOPS=true;
                AppConstants.checkBack = true;
                Fragment mFragmentSearch = new FragmentSearch();
                Bundle bundle = new Bundle();
                bundle.putString("key_action", "action_search_recent");
                mFragmentSearch.setArguments(bundle);
                ActivityMain.addUserFragmentActivity(mFragmentSearch, FragmentSearch.class.getSimpleName());
            }
        });
        // Sets the route-started flag to false, the same step the nested block repeats below.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragmentMap.getMapRouteOverviewManager()!=null) {
                    fragmentMap.getMapRouteOverviewManager().isRouteStarted(false);
                }

                try {
                    props = new JSONObject();
                    props.put("Default_Button_Back", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Default Direction Screen", props);
                {
                    // Tear-down order: flags and AppConstants places are reset, the map and bottom
                    // sheet are cleared, the normal search UI is restored, and then the navigator
                    // stack is rebuilt with the map fragment as its only root.
                    if(fragmentMap.getMapRouteOverviewManager()!=null) {
                        fragmentMap.getMapRouteOverviewManager().isRouteStarted(false);
                    }
                    topSheetBehavior1.setState(TopSheetBehavior.STATE_EXPANDED);
                    fragmentMap.ll_route_nav.setVisibility(View.GONE);

                    fragmentMap.rl_fit_screen.setVisibility(View.GONE);
                    fragmentMap.route_nav_bottom_card.setVisibility(View.GONE);
                    AddStopHelper.setAddStops(false);

                    AppConstants.IS_CURRENT_LOC_CHANGE = false;
                    AppConstants.mPlaceFrom = null;
                    AppConstants.mPlaceTo = null;
                    AppConstants.mPlaceStop = null;
                    tv_fromTextNew.setText("");
                    fragmentMap.clearMap();
                    bottomSheetRouteOverviewManager.removeBottomSheet();
                    rlPageIndicatorView.setVisibility(View.GONE);
                    fragmentMap.layout_bottom_view_.setVisibility(View.VISIBLE);
                    fragmentMap.ll_bottom.setVisibility(View.VISIBLE);
                    fragmentMap.LL_searchbar.setVisibility(View.VISIBLE);
                    fragmentMap.iv_menu_icon.setVisibility(View.VISIBLE);
                    fragmentMap.iv_cross.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) fragmentMap.layout_bottom_view_.getLayoutParams()).setMargins(0,0,35,10);
                    // If the overview was reached from the search menu, the search bar is clicked
                    // again so the user goes back to searching; otherwise the cross is clicked to
                    // return to the plain map. The flag is cleared so this happens only once.
                    if (AppConstants.searchMenuClicked) {
                        ActivityMain.mUserActivityNavigator.clearAll();

                        ActivityMain.addRootUserFragmentActivity(fragmentMap, FragmentMap.class.getSimpleName());
                        fragmentMap.LL_searchbar.performClick();
                        AppConstants.searchMenuClicked = false;
                        mUserMapRoutingOverviewActivity = null;

                    } else {
                        ActivityMain.mUserActivityNavigator.clearAll();

                        ActivityMain.addRootUserFragmentActivity(fragmentMap, FragmentMap.class.getSimpleName());
                        mUserMapRoutingOverviewActivity = null;
                        fragmentMap.iv_cross.performClick();
                    }

                }
            }
        });
        // Opens search to choose a new destination; IS_CURRENT_LOC_CHANGE is false because the
        // start stays the same.
        tv_toTextNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.from_fromtext=false;
                try {
                    props = new JSONObject();
                    props.put("Default_Input_Destination", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Default Direction Screen", props);

                AppConstants.ADD_STOPS=false;
                AppConstants.checkBack = true;
                AppConstants.IS_CURRENT_LOC_CHANGE = false;
                Fragment mFragmentSearch = new FragmentSearch();
                Bundle bundle = new Bundle();
                bundle.putString("key_action", "key_navigation_to_object");
                mFragmentSearch.setArguments(bundle);
                ActivityMain.addUserFragmentActivity(mFragmentSearch, FragmentSearch.class.getSimpleName());
            }
        });



        // key_loc is true when the from field is empty, which is the case when the start waypoint
        // is the current location, because performRoutingTasks only writes a start name when it is
        // something else.
        tv_fromTextNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    props = new JSONObject();
                    props.put("Default_Input_YourLocation", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Default Direction Screen", props);
                AppConstants.ADD_STOPS=false;
                AppConstants.from_fromtext=true;
                AppConstants.checkBack = true;
                AppConstants.IS_CURRENT_LOC_CHANGE = true;
                Fragment mFragmentSearch = new FragmentSearch();
                Bundle bundle = new Bundle();
                bundle.putString("key_action", "key_navigation_from_object");
                bundle.putBoolean("key_loc", tv_fromTextNew.getText().toString().isEmpty());
                mFragmentSearch.setArguments(bundle);
                ActivityMain.addUserFragmentActivity(mFragmentSearch, FragmentSearch.class.getSimpleName());
            }
        });

    }

    public UserMapRoutingOverviewActivity getmUserMapRoutingOverviewActivity()
    {
        return mUserMapRoutingOverviewActivity;
    }

    public void setmUserMapRoutingOverviewActivity(UserMapRoutingOverviewActivity mUserMapRoutingOverviewActivity)
    {
        this.mUserMapRoutingOverviewActivity = mUserMapRoutingOverviewActivity;
    }

    /**
     * \brief Loads routing overview bottom sheet
     */
    private void loadRouteOverviewBottomSheet()
    {
        // Created once and reused; createAndShowBottomSheet and both listeners are applied again
        // on every first load.
        if (bottomSheetRouteOverviewManager == null)
        {
            bottomSheetRouteOverviewManager = new BottomSheetRouteOverviewManager(context);
        }
        bottomSheetRouteOverviewManager.createAndShowBottomSheet((CoordinatorLayout) fragmentMap.getView().findViewById(R.id.coordinatorlayout), mUserMapRoutingOverviewActivity, false);

        bottomSheetRouteOverviewManager.setOnStartTurnByTurnNavigationListener(
                new BottomSheetRouteOverviewManager.IStartTurnByTurnNavigation()
                {
                    @Override
                    public void onStartTurnByTurnNavigation()
                    {
                        // Navigation starts only if the overview is still the top user activity
                        // and the device has a GPS provider that is enabled; otherwise an alert
                        // asks the user to turn GPS on.
                        final BaseUserActivity baseUserActivity = ActivityMain.getUserActivityNavigator().getLastUserActivity();
                        if (baseUserActivity != null && baseUserActivity instanceof UserMapRoutingOverviewActivity)
                        {
                            if (HardwareUtils.isDeviceHasGpsProvider(context) && HardwareUtils.isGPSProviderEnabled(context))
                            {
                                // Perform task related to map turn by turn navigation
                                if (iMapNavigation != null)
                                {
                                    iMapNavigation.onMapTBTNavigation((UserMapRoutingOverviewActivity) baseUserActivity, false);
                                }
                            }
                            else
                            {
                                fragmentMap.showAlertBar(context.getString(R.string.enable_gps_before_proceed), true);
                            }
                        }
                    }
                });

        bottomSheetRouteOverviewManager.setOnOverviewBottomSheetStateChangeListener(new BottomSheetRouteOverviewManager.IOverviewBottomSheetStateChange()
        {
            @Override
            public void onOverviewBottomSheetStateChanged(int newState)
            {
                // On collapse the sheet covers less of the map, so the camera is fitted to all
                // routes again.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                {
                    zoomToRoutes();
                }
            }
        });
    }

    private void startOnBoardingRouteOverview()
    {
        if (context != null && context instanceof ActivityMain)
        {
            ((ActivityMain) context).findViewById(R.id.iv_street_view_demo);
            fragmentMap.getMapRouteOverviewManager().getBottomSheetRouteOverviewManager().getFabRouteOverviewStartNavigation();
            fragmentMap.getMapRouteOverviewManager().getBottomSheetRouteOverviewManager().getViewSheet().findViewById(R.id.tv_overview_route_distance);
        }
    }
    public boolean isRouteStarted(){
        return isRouteOverviewStarted;
    }
    /**
     * Setter sharing the getter's name; it writes the static flag, so the value is seen by every
     * instance.
     */
    public void isRouteStarted(boolean isRouteStarted){
        isRouteOverviewStarted = isRouteStarted;
    }
    /**
     * \brief Performs all task for routing processing
     *
     * @param userMapRoutingOverviewActivity Instance reference for UserMapRoutingOverviewActivity
     * @param isRefresh                      Boolean value containing refresh status
     */
    public void performRoutingTasks(UserMapRoutingOverviewActivity userMapRoutingOverviewActivity, boolean isRefresh)
    {
        // Set before the try block, so the flag is true even when a later step throws.
        fragmentMap.getMapRouteOverviewManager().isRouteStarted(true);

        try
        {
            // Perform Google Analytics track screen view
            GoogleAnalyticsUtils.getInstance().sendScreenViewedName("MapRoutingOverview");
            fragmentMap.getMapRouteOverviewManager().isRouteStarted(true);
            mapSearchManager.buttonCancelSearchTasks();

            mUserMapRoutingOverviewActivity = userMapRoutingOverviewActivity;
            // With no routes nothing is drawn, but the sliding panel height below is still
            // adjusted on a first load.
            if (!mUserMapRoutingOverviewActivity.getListRoutes().isEmpty())
            {
                // A refresh reuses the sheet, indicators and handlers created on the first load,
                // and selectRoute then skips the zoom.
                if (!isRefresh)
                {
                    // Load bottom sheet
                    loadRouteOverviewBottomSheet();
                    loadAndShowRouteIndicators();
                }

                // Update current location button state
                iMapUpdateCurrentLocationButtonState.onUpdateCurrentLocationButtonState(context.getString(R.string.button_current_location_state_normal));

                // Load routing overview controls
                iLoadRouteOverviewControls.onLoadRouteOverviewControls();

                // New lists rather than cleared ones, so a list handed out earlier by a getter
                // keeps its old contents.
                listNodePoints = new ArrayList<>();
                listNodePointsAllRoutes = new ArrayList<>();
                tangramLayerRoutes = new ArrayList<>();

                if (tangramLayerRoute != null)
                {
                    tangramLayerRoute.removeAllRouteLayers();
                }

                if (mMapView != null)
                {
                    // Each route gets its own layer, created unselected and tagged with its index
                    // j; selectRoute(0) below then marks the first as selected.
                    for (int j = 0; j < mUserMapRoutingOverviewActivity.getListRoutes().size(); j++)
                    {
                        tangramLayerRoute = new TangramLayerRoute(mMapView, mapController);
                        TPLRoute route = mUserMapRoutingOverviewActivity.getListRoutes().get(j);

                        tangramLayerRoute.setRouteSelected(false);

                        // Set route index
                        tangramLayerRoute.setRouteIndex(j);

                        // Set route and display
                        tangramLayerRoute.setRouteAndDisplay(route);

                        tangramLayerRoutes.add(tangramLayerRoute);

                        for (int i = 0; i < route.getListRouteDirections().size(); i++)
                        {
                            TPLRouteDirection tplRouteDirection = route.getListRouteDirections().get(i);
                            // The last vertex of each direction's polyline is its turning point.
                            // For example, two routes with 3 and 4 directions add 7 points, and
                            // all of them are used for zooming.
                            LngLat lngLat = tplRouteDirection.getGeomPolyline().get(tplRouteDirection.getGeomPolyline().size() - 1);
                            listNodePointsAllRoutes.add(lngLat);
                        }
                    }

                    selectRoute(0, isRefresh);
                    // Removes the old flags and every existing stop marker before the waypoints
                    // are marked again, so a refresh does not stack duplicates.
                    getSelectedRouteLayer().removeAllFlagMarkersFromLayer();
                    for (TangramLayerMultiWayPoints layersMultiWayPoint : waypointHashMapObjects.values())
                    {
                        layersMultiWayPoint.removeWayPointMarker();
                    }

                    // A saved stop is dropped when the overview has only two places, start and
                    // end, so the no-stop layout is applied in the loop below.
                    if(AddStopHelper.checkIfAddStopRequired() && (AppConstants.mPlaceStop!=null) && (mUserMapRoutingOverviewActivity.getListWayPointPlaces().size()==2)) {
                        AppConstants.mPlaceStop=null;

                    }

                    // Index 0 is the start, the last index is the destination, and every index in
                    // between is a stop. With 3 places, 0 gets the start flag, 2 gets the end flag
                    // and 1 gets a stop marker labelled "1".
                    for (int i = 0; i < mUserMapRoutingOverviewActivity.getListWayPointPlaces().size(); i++)
                    {
                        final Place place = mUserMapRoutingOverviewActivity.getListWayPointPlaces().get(i);

                        // When the start is the current location, index 0 matches none of the
                        // branches (unless it is also the last index), so no start flag is placed
                        // and the from text is left as it was.
                        if (i == 0 && !getSelectedRoute().getListWayPoints().get(0).getName().trim().equalsIgnoreCase(context.getString(R.string.current_location)))
                        {
                            getSelectedRouteLayer().addRouteFlagMarker(place, "startflag");
                            tv_fromTextNew.setText(place.getName());
                        }
                        else if( i == mUserMapRoutingOverviewActivity.getListWayPointPlaces().size()-1)
                        {

                            getSelectedRouteLayer().addRouteFlagMarker(place, "endflag");

                            // A name containing "/" is shown with ", " instead; other names use
                            // the favourite tag of AppConstants.mPlaceTo, with Home shown as
                            // "Home" and office as "Work", and a dropped pin gets a prefix.
                            if(place.getName().contains("/")){
                                tv_toTextNew.setText(place.getName().replace("/",", "));
                            }
                            else {
                                if(AppConstants.mPlaceTo.getFavoriteTypeTag().equalsIgnoreCase("Home")){
                                    tv_toTextNew.setText("Home");
                                }else if(AppConstants.mPlaceTo.getFavoriteTypeTag().equalsIgnoreCase("office")){
                                    tv_toTextNew.setText("Work");
                                }
                                else {

                                    if (AppConstants.mPlaceTo.getType().equalsIgnoreCase("drop_pin")) {
                                        tv_toTextNew.setText("Dropped pin, " + AppConstants.mPlaceTo.getName());
                                    }else
                                        tv_toTextNew.setText(place.getName());
                                }
                            }
                        }
                        else if (i != 0)
                        {
                            // The stop label follows the favourite tag of AppConstants.mPlaceStop
                            // in the same way as the destination label, otherwise the place name.
                            if(AppConstants.mPlaceStop.getFavoriteTypeTag().equalsIgnoreCase("Home")){
                                tv_textStop.setText("Home");
                            }else if(AppConstants.mPlaceStop.getFavoriteTypeTag().equalsIgnoreCase("office")){
                                tv_textStop.setText("Work");
                            }else {
                                tv_textStop.setText(place.getName());

                            }

                            LngLat lngLat = new LngLat(place.getX(), place.getY());

                            TangramLayerMultiWayPoints layersMultiWayPoints = new TangramLayerMultiWayPoints(mapController);
                            layersMultiWayPoints.addWayPointMarker(context, lngLat, i + "");

                            // The new marker id is recorded in all three waypoint collections, so
                            // a marker can later be mapped to its Place or removed.
                            waypointArray.add(layersMultiWayPoints.getMarkerId());
                            waypointHashMap.put(layersMultiWayPoints.getMarkerId() + "", place);
                            waypointHashMapObjects.put(layersMultiWayPoints.getMarkerId() + "", layersMultiWayPoints);
                        }
                        // Checked on every iteration: while no stop is set, the layout goes back
                        // to no-stop and all stop markers are removed, including one added earlier
                        // in this loop.
                        if(AppConstants.mPlaceStop==null) {

                            add_stop.setVisibility(View.VISIBLE);

                            fragmentMap.getView().findViewById(R.id.iv_dropStop).setVisibility(View.GONE);
                            fragmentMap.getView().findViewById(R.id.iv_dropDestination).setVisibility(View.GONE);

                            fragmentMap.getView().findViewById(R.id.LL_withStop).setVisibility(View.GONE);
                            fragmentMap.getView().findViewById(R.id.LL_withOutStop).setVisibility(View.VISIBLE);
                            fragmentMap.getView().findViewById(R.id.LL_stops).setVisibility(View.GONE);
                            tv_textStop.setText("");
                            for (TangramLayerMultiWayPoints layersMultiWayPoint : waypointHashMapObjects.values()) {
                                layersMultiWayPoint.removeWayPointMarker();
                            }
                        }

                    }

                    if (!isRefresh)
                    {
                        // Start on boarding for route overview bottom sheet once data loaded
                        startOnBoardingRouteOverview();
                    }
                }
                else
                {
                    // Without a map view only a toast and an error log are produced; layers and
                    // flags are left untouched.
                    CommonUtilities.toastLong(context, "Unable to process because map is not completely loaded");
                    CommonUtilities.log_e(TAG + "- ERROR", "Unable to plot route because map instance is null");
                }
                // Captures the destination label after this pass has filled it, or the previous
                // label if the map view was missing.
                destination = tv_toTextNew.getText().toString();
            }

            // Runs on the first load even when the route list is empty, after the bottom sheet may
            // have been created above.
            if (!isRefresh)
            {
                // Adjust sliding panel height
                adjustSlidingPanelHeight();
            }

        }catch (Exception e){
        }
    }

    /**
     * \brief Zoom the map to show all routes
     */
    private void zoomToRoutes()
    {
        // A background thread waits 200 ms and then runs the zoom on the UI thread, so it needs
        // context to be an Activity. An interrupt during the wait only prints the trace and skips
        // the zoom.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            TangramMapViewUtils.zoomToShowRoute(listNodePointsAllRoutes, getMapViewWidth(), getMapViewHeight(), mapController);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * \brief Calculate height of the tangram map
     */
    public void calculateMapHeight()
    {
        // Space left for routes equals map height minus sheet peek height; for example, a 1800 px
        // map with a 300 px peek leaves 1500 px.
        float overViewMapHeightPort = mMapView.getHeight() - context.getResources().getDimension(R.dimen.bottomsheet_route_overview_peek_height);
        float overViewMapHeightLand = mMapView.getHeight() - context.getResources().getDimension(R.dimen.bottomsheet_route_overview_peek_height);

        // In portrait the port width is the current map width and the land width is the screen's
        // heightPixels; in landscape the values are stored the other way round, so each
        // orientation's width is filled from the current measurement.
        if (DeviceUtils.isInPortrait(context))
        {
            this.overViewMapHeightPort = (int) overViewMapHeightPort;
            this.overViewMapHeightLand = (int) overViewMapHeightLand;
            this.overViewMapWidthPort = mMapView.getWidth();
            this.overViewMapWidthLand = context.getResources().getDisplayMetrics().heightPixels;
        }
        else
        {
            this.overViewMapHeightPort = (int) overViewMapHeightLand;
            this.overViewMapHeightLand = (int) overViewMapHeightPort;
            this.overViewMapWidthPort = context.getResources().getDisplayMetrics().heightPixels;
            this.overViewMapWidthLand = mMapView.getWidth();
        }
    }

    /**
     * \brief  Returns map view width
     *
     * @return int Zoom map view width
     */
    private int getMapViewWidth()
    {
        // Chooses the stored width for the orientation at the time of the call; it is 0 if
        // calculateMapHeight has not run.
        if (DeviceUtils.isInPortrait(context))
        {
            return overViewMapWidthPort;
        }
        else
        {
            return overViewMapWidthLand;
        }
    }

    /**
     * \brief  Returns map view height
     *
     * @return int Zoom map view height
     */
    private int getMapViewHeight()
    {
        // Height counterpart of getMapViewWidth, chosen by the current orientation in the same
        // way.
        if (DeviceUtils.isInPortrait(context))
        {
            return overViewMapHeightPort;
        }
        else
        {
            return overViewMapHeightLand;
        }
    }

    /**
     * Returns the live list that selectRoute clears and refills; performRoutingTasks replaces it
     * with a new list.
     */
    public ArrayList<Location> getListNodePoints()
    {
        return listNodePoints;
    }

    public ArrayList<LngLat> getListNodePointsAllRoutes()
    {
        return listNodePointsAllRoutes;
    }

    public TPLRoute getSelectedRoute()
    {
        return selectedRoute;
    }

    public String getSelectedRouteImpedanceAttrName()
    {
        return selectedRouteImpedanceAttrName;
    }

    /**
     * Does nothing for a negative index or when no overview is set. An index at or past the route
     * count makes tangramLayerRoutes.get throw, and the sheet and indicator must already exist.
     */
    public void selectRoute(int routeIndex, boolean isRefresh)
    {
        if (routeIndex >= 0 && mUserMapRoutingOverviewActivity != null)
        {
            if(routeIndex!=0){
                MyApplication.sendActionEvent("RoutePreview Route Selection", "Route_Preview_Feature");
            }

            CameraPosition cameraPosition = mapController.getCameraPosition();
            // Passes back the current position and zoom with the next two arguments at 0, before
            // the selected route changes.
            TangramMapViewUtils.setCameraPosition(mapController,  cameraPosition.getPosition(), cameraPosition.getZoom(), 0, 0, null);

            mUserMapRoutingOverviewActivity.setSelectedRouteIndex(routeIndex);
            // Remembered so setBottomSheetHeaderLayoutHeight can select the same route again
            // later.
            pagerPosition = routeIndex;
            TPLRoute route = mUserMapRoutingOverviewActivity.getListRoutes().get(mUserMapRoutingOverviewActivity.getSelectedRouteIndex());

            bottomSheetRouteOverviewManager.updateBottomSheetContent(route);


            pageIndicatorView.setSelection(routeIndex);

            selectedRoute = route;
            selectedRouteImpedanceAttrName = route.getImpedanceAttrName();

            // The start icon is chosen by whether the first waypoint is named as the current
            // location, and both the no-stop and with-stop layouts get the same choice.
            Boolean isCurrentLocation = selectedRoute.getListWayPoints().get(0).getName().trim()
                    .equalsIgnoreCase(context.getString(R.string.current_location));

            if ( isCurrentLocation)
            {
                iv_from.setImageResource(R.drawable.ic_frame__10_);
            } else {
                iv_from.setImageResource(R.drawable.ic_frame__10_changed);

            }if ( isCurrentLocation)
            {
                iv_from_withStop.setImageResource(R.drawable.ic_frame__10_);
            } else {
                iv_from_withStop.setImageResource(R.drawable.ic_frame__10_changed);

            }

            if (listNodePoints != null)
            {
                listNodePoints.clear();
            }

            for (int i = 0; i < route.getListRouteDirections().size(); i++)
            {
                TPLRouteDirection tplRouteDirection = route.getListRouteDirections().get(i);
                LngLat lngLat = tplRouteDirection.getGeomPolyline().get(tplRouteDirection.getGeomPolyline().size() - 1);

                // Turning points become Locations with a fixed provider label, using the same
                // last-vertex rule as the all-routes list.
                Location location = new Location("Turning point");
                location.setLatitude(lngLat.latitude);
                location.setLongitude(lngLat.longitude);
                listNodePoints.add(location);
            }

            // The chosen layer is marked and redrawn, and every other layer is unmarked, so
            // getSelectedRouteLayer finds only this one.
            final TangramLayerRoute selectedRouteLayer = tangramLayerRoutes.get(routeIndex);


            selectedRouteLayer.setRouteSelected(true);
            selectedRouteLayer.updateRouteAndDisplay(true);

            for (int i = 0; i < tangramLayerRoutes.size(); i++)
            {
                if (i != routeIndex)
                {
                    tangramLayerRoutes.get(i).setRouteSelected(false);
                }
            }

            // A refresh keeps the current camera; a user selection or first load fits all routes
            // again.
            if (!isRefresh)
            {
                zoomToRoutes();
            }
        }
    }

    public TangramLayerRoute getTangramLayerRoute()
    {
        return tangramLayerRoute;
    }

    /**
     * Returns the first layer marked as selected, or null before any routes are drawn or after
     * clearAllRouteLayersFromMap has unmarked all of them.
     */
    public TangramLayerRoute getSelectedRouteLayer()
    {
        if (tangramLayerRoutes != null && !tangramLayerRoutes.isEmpty())
        {
            for (int i = 0; i < tangramLayerRoutes.size(); i++)
            {
                if (tangramLayerRoutes.get(i).isRouteSelected())
                {
                    return tangramLayerRoutes.get(i);
                }
            }
        }
        return null;
    }

    public BottomSheetRouteOverviewManager getBottomSheetRouteOverviewManager()
    {
        return bottomSheetRouteOverviewManager;
    }


    public void setMapUpdateCurrentLocationButtonState(IMapUpdateCurrentLocationButtonState iMapUpdateCurrentLocationButtonState)
    {
        this.iMapUpdateCurrentLocationButtonState = iMapUpdateCurrentLocationButtonState;
    }

    public void setOnLoadRouteOverviewControlsListener(ILoadRouteOverviewControls iLoadRouteOverviewControls)
    {
        this.iLoadRouteOverviewControls = iLoadRouteOverviewControls;
    }

    /**
     * -1 means no route has been selected yet, so setBottomSheetHeaderLayoutHeight only resizes
     * the header.
     */
    private int pagerPosition = -1;


    /**
     * Removes each layer's route geometry, segments and flags and unmarks it, then removes the
     * stop markers and any waypoint popup; the lists and map entries themselves are kept.
     */
    public void clearAllRouteLayersFromMap()
    {


        if (tangramLayerRoutes != null)
        {
            for (int i = 0; i < tangramLayerRoutes.size(); i++)
            {
                tangramLayerRoutes.get(i).removeAllRouteLayers();
                tangramLayerRoutes.get(i).removeSegmentsFromLayer();
                tangramLayerRoutes.get(i).setRouteSelected(false);
                tangramLayerRoutes.get(i).removeAllFlagMarkersFromLayer();
            }
        }

        for (TangramLayerMultiWayPoints layerMultiWayPoints : waypointHashMapObjects.values())
        {
            layerMultiWayPoints.removeWayPointMarker();
        }

        if (layerMultiWayPopUpLayer != null)
        {
            layerMultiWayPopUpLayer.removeWayPointMarkerPopUp();
        }

    }

    public void hideRouteIndicators()
    {
        if (rlPageIndicatorView != null)
        {
            rlPageIndicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the last chosen route again, passing false so the camera zooms, and then applies the
     * new header height; it does nothing until an overview is set.
     */
    public void setBottomSheetHeaderLayoutHeight(float peekHeight)
    {
        if (mUserMapRoutingOverviewActivity == null)
        {
            return;
        }
        if (pagerPosition != -1)
        {
            selectRoute(pagerPosition, false);
        }
        adjustBottomSheetHeaderLayoutHeight(peekHeight);
    }

    /**
     * Implemented by the owner of this manager; it is called on each performRoutingTasks pass that
     * has routes, after the current-location button state is updated.
     */
    public interface ILoadRouteOverviewControls
    {
        void onLoadRouteOverviewControls();
    }
}
