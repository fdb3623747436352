/*
 * Shows a route-overview bottom sheet inside a CoordinatorLayout and keeps it in step with the
 * selected route. createAndShowBottomSheet removes any earlier sheet and inflates a new one whose
 * BottomSheetBehavior reports to this object. It then binds the child views and fills the turn
 * list from the selected route's directions. updateBottomSheetContent fills labels, icons and the
 * turn list from a route, using the bound views and the activity's waypoint list. Clicks are
 * debounced, logged, and then toggle the sheet, share the waypoints or start navigation. State
 * changes go to the optional listener, and a "turns list viewed" event is sent on the first drag
 * after each collapse or hide.
 */
package lordario.managers;

import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.skyfishjy.library.RippleBackground;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;
import com.telvino.LngLat;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.adapters.ListAdapterNavigationTurn;
import lordario.constants.AppConstants;
import lordario.modules.tplrouting.structures.TPLRoute;
import lordario.modules.tplrouting.structures.TPLRouteDirection;
import lordario.structures.app.Place;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;
import lordario.utils.AppUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.DeviceUtils;
import lordario.utils.GoogleAnalyticsUtils;
import lordario.utils.IntentUtils;
import lordario.utils.StringUtils;

/**
 * Serves both as the behavior's state callback and as the single click listener for the sheet's
 * buttons; onClick tells the buttons apart by view id.
 */
public class BottomSheetRouteOverviewManager extends BottomSheetBehavior.BottomSheetCallback implements View.OnClickListener {

    /**
     * View to hold the routes overview
     */
    private View mViewSheet;

    /**
     * Root layout the sheet is added to and removed from; set by createAndShowBottomSheet and
     * needed by removeBottomSheet and by the lazy re-creation in initBottomSheetViews.
     */
    private CoordinatorLayout mParentSheet;

    /**
     * Hideable flag the caller asked for; setBottomSheetState restores it after every state
     * change, so a temporary switch to hideable does not persist.
     */
    private boolean mHideable = false;
    /**
     * Static, so it is shared by every instance and by outside code; each call to
     * initBottomSheetViews rebinds it to the newest sheet.
     */
    public static TextView tvRouteOverviewDistance;
    private TextView tvRouteOverviewTime;
    private TextView tvRouteOverviewVia;
    private TextView tvRouteOverviewRoadName, tv_route_selection;
    private CardView fabRouteOverviewStartNavigation;
    private LinearLayout l1, btns;
    private LinearLayout cv_detail_new;
    private RippleBackground rippleBackgroundRouteOverview;

    private ImageView iv_current_loc, iv_route_change;

    private RelativeLayout rlRouteDetails;
    private RecyclerView rvRouteOverviewTurningPoints;
    private View shadowView;

    private ListAdapterNavigationTurn listAdapterNavigationTurn;
    /**
     * Backing list handed to the turn adapter; updateBottomSheetContent refills it in place so the
     * adapter sees the change after notifyDataSetChanged.
     */
    private ArrayList<TPLRouteDirection> listRouteDirections;

    private IStartTurnByTurnNavigation iStartTurnByTurnNavigation;
    private IOverviewBottomSheetStateChange iOverviewBottomSheetStateChange;
    private UserMapRoutingOverviewActivity userMapRoutingOverviewActivity;

    private Context mContext;
    public ViewDragHelper viewDragHelper;
    /**
     * Holds the analytics properties of the most recent accepted click.
     */
    public JSONObject props = new JSONObject();
    private CardView cv_detail;
    private TextView tv_destination_place;
    private ImageView route_share;
    /**
     * Uptime in milliseconds of the last accepted click. Because it starts at 0, the first click
     * passes unless the device has been up for less than 1.5 s.
     */
    private long mLastClickTime = 0;
    /**
     * Guards the drag event so it is sent once per drag session; cleared by a collapse or hide and
     * by createAndShowBottomSheet.
     */
    private boolean isTurnsListEventSent = false;

    /**
     * Only stores the context; no view exists until createAndShowBottomSheet runs.
     * updateBottomSheetHeaderHeight later casts this context to ActivityMain, so it must be that
     * activity.
     */
    public BottomSheetRouteOverviewManager(Context context) {
        mContext = context;
    }

    /**
     * Creates and adds bottom sheet view to activities root layout
     *
     * @param viewGroup - Activities root layout
     */
    private void createAndAddSheetView(CoordinatorLayout viewGroup) {
        // Without a context or a parent, nothing is inflated and mViewSheet keeps its previous
        // value.
        if ((mContext == null) || (viewGroup == null)) {
            return;
        }

        // Inflate the Sheet view
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root, so the XML root's layout params are dropped; the params built
        // below replace them.
        mViewSheet = layoutInflater.inflate(R.layout.layout_bottom_sheet_route_overview, null);

        // Params to add to the activities root layout
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT);

        // Sheet view behavior to make it behave like sheet
        BottomSheetBehavior bottomSheetBehavior = new BottomSheetBehavior();

        // The 10 px peek is temporary: when the slide-up animation ends,
        // updateBottomSheetHeaderHeight resets the peek to a quarter of the display height.
        bottomSheetBehavior.setPeekHeight(10);
        bottomSheetBehavior.setHideable(true);
        // The sheet starts hidden; createAndShowBottomSheet moves it to collapsed right after this
        // method returns.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Registering this object routes every state change of this sheet to onStateChanged.
        bottomSheetBehavior.addBottomSheetCallback(this);

        // Set the behavior to params
        params.setBehavior(bottomSheetBehavior);

        // Set the params to the sheet view
        mViewSheet.setLayoutParams(params);

        // Add the sheet view to root layout
        viewGroup.addView(mViewSheet);
        // When the slide-up animation ends, the listener sizes the header from a dimension
        // resource for the current orientation.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottomsheet_slideup);
        mViewSheet.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // getDimension returns pixels as a float, and the cast truncates the fraction.
                if (DeviceUtils.isInPortrait(mContext)) {
                    updateBottomSheetHeaderHeight((int) mContext.getResources().getDimension(R.dimen.bottomsheet_route_overview_peek_height));
                } else {
                    updateBottomSheetHeaderHeight((int) mContext.getResources().getDimension(R.dimen.bottomsheet_route_overview_peek_height_land));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Rounds each direction's length before adding it. For example, two legs of 10.4 give 10 + 10
     * = 20 rather than 20.8. An empty direction list gives 0.
     */
    private double getTotalRouteDistance(TPLRoute route) {
        double totalDistance = 0;
        for (TPLRouteDirection eachDirection : route.getListRouteDirections()) {
            totalDistance = totalDistance + Math.round(eachDirection.getLength());
        }
        return totalDistance;
    }

    /**
     * Creates the sheet if it is missing, looks up every child view and wires the clicks. It then
     * builds a new adapter over a copy of the given directions and starts the ripple. Both
     * createAndShowBottomSheet and the end of updateBottomSheetContent call it, so every content
     * update rebinds the views and replaces the adapter.
     */
    private void initBottomSheetViews(ArrayList<TPLRouteDirection> listRouteDirections) {
        if (mViewSheet == null) {
            createAndAddSheetView(mParentSheet);
        }

        // TextView
        tvRouteOverviewDistance = (TextView) mViewSheet.findViewById(R.id.tv_overview_route_distance);
        tvRouteOverviewTime = (TextView) mViewSheet.findViewById(R.id.tv_overview_drawer_time);
        tv_route_selection = (TextView) mViewSheet.findViewById(R.id.tv_route_selection);
        tvRouteOverviewVia = (TextView) mViewSheet.findViewById(R.id.tv_route_overview_via);
        tvRouteOverviewRoadName = (TextView) mViewSheet.findViewById(R.id.tv_route_overview_road_name);

        // RippleBackground
        rippleBackgroundRouteOverview = (RippleBackground) mViewSheet.findViewById(R.id.ripple_background_route_overview);

        // CardView
        fabRouteOverviewStartNavigation = (CardView) mViewSheet.findViewById(R.id.iv_route_overview_start_navigation);
        l1 = (LinearLayout) mViewSheet.findViewById(R.id.l1);
        cv_detail_new = (LinearLayout) mViewSheet.findViewById(R.id.cv_detail_new);
        btns = (LinearLayout) mViewSheet.findViewById(R.id.btns);

        cv_detail = (CardView) mViewSheet.findViewById(R.id.cv_detail);
        route_share = (ImageView) mViewSheet.findViewById(R.id.route_share);

        // RelativeLayout
        rlRouteDetails = (RelativeLayout) mViewSheet.findViewById(R.id.rl_route_details);

        // RecyclerView
        rvRouteOverviewTurningPoints = (RecyclerView) mViewSheet.findViewById(R.id.rv_route_details_turning_points_list);

        shadowView = mViewSheet.findViewById(R.id.shadow_view);

        tv_destination_place = (TextView) mViewSheet.findViewById(R.id.tv_destination_place);
        iv_current_loc = (ImageView) mViewSheet.findViewById(R.id.iv_current_loc);
        iv_route_change = (ImageView) mViewSheet.findViewById(R.id.iv_route_change);

        // Set on click listener to the views
        fabRouteOverviewStartNavigation.setOnClickListener(this);
        cv_detail.setOnClickListener(this);
        cv_detail_new.setOnClickListener(this);

        route_share.setOnClickListener(this);

        rvRouteOverviewTurningPoints.setLayoutManager(new LinearLayoutManager(mContext));

        // Keeping a private copy means the later clear() in updateBottomSheetContent leaves the
        // route's own list untouched.
        this.listRouteDirections = new ArrayList<TPLRouteDirection>();

        this.listRouteDirections.addAll(listRouteDirections);

        this.listAdapterNavigationTurn = new ListAdapterNavigationTurn(mContext, this.listRouteDirections);
        rvRouteOverviewTurningPoints.setAdapter(listAdapterNavigationTurn);

        // The ripple is started on every bind; updateBottomSheetContent decides whether it is
        // visible.
        rippleBackgroundRouteOverview.startRippleAnimation();
    }

    /**
     * Throws NullPointerException with the given message when there is no sheet;
     * setBottomSheetState only calls it after its own null check.
     */
    private boolean isBottomSheetHideable() {
        Objects.requireNonNull(this.mViewSheet, "Sheet view's instance is null");
        return BottomSheetBehavior.from(this.mViewSheet).isHideable();
    }

    /**
     * Quietly does nothing when there is no sheet, for example after removeBottomSheet.
     */
    private void setBottomSheetHideable(boolean hideable) {
        if (this.mViewSheet == null) {
            return;
        }

        BottomSheetBehavior.from(this.mViewSheet).setHideable(hideable);
    }

    /**
     * Requires at least two waypoints. With exactly three, the middle one is shared as a stop
     * between the first and the last. With any other count, only indices 0 and 1 are shared as
     * start and end, so a fourth waypoint would be left out.
     */
    private void shareRoute() {
        ArrayList<Place> listPlaces = this.userMapRoutingOverviewActivity.getListWayPointPlaces();
        Place wayPoint1 = null, wayPoint2 = null, wayPoint3 = null;
        wayPoint1 = listPlaces.get(0);
        if (userMapRoutingOverviewActivity.getListWayPointPlaces().size() == 3) {
            wayPoint2 = listPlaces.get(1);
            wayPoint3 = listPlaces.get(2);
        } else {
            wayPoint3 = listPlaces.get(1);
        }

        LngLat lngLatWaypoint1 = new LngLat(wayPoint1.getX(), wayPoint1.getY());
        LngLat lngLatWaypoint3 = new LngLat(wayPoint3.getX(), wayPoint3.getY());
        if (wayPoint2 != null) {
            LngLat lngLatWaypoint2 = new LngLat(wayPoint2.getX(), wayPoint2.getY());
            IntentUtils.shareRoute(mContext, lngLatWaypoint1, lngLatWaypoint2, lngLatWaypoint3);
        } else {
            IntentUtils.shareRoute(mContext, lngLatWaypoint1, lngLatWaypoint3);
        }
    }

    /**
     * Creates bottom sheet and add it to android view
     */
    public void createAndShowBottomSheet(CoordinatorLayout parentSheet, UserMapRoutingOverviewActivity userMapRoutingOverviewActivity, boolean isHideable) {
        // The screen view is sent before the null check, so it is recorded even when nothing is
        // shown.
        GoogleAnalyticsUtils.getInstance().sendScreenViewedName("RouteDetailsBottomSheet");
        if ((parentSheet == null) || (userMapRoutingOverviewActivity == null)) {
            return;
        }
        // Store the instances
        mParentSheet = parentSheet;
        mHideable = isHideable;
        this.userMapRoutingOverviewActivity = userMapRoutingOverviewActivity;

        // Removing first keeps repeated calls from stacking sheets; removal also nulls mViewSheet,
        // so createAndAddSheetView inflates a fresh view.
        removeBottomSheet();

        createAndAddSheetView(parentSheet);

        // The new behavior is created hideable; this applies the caller's choice, which
        // setBottomSheetState then keeps.
        setBottomSheetHideable(isHideable);

        setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);

        // The selected route index must be valid for getListRoutes, because its directions seed
        // the turn list.
        initBottomSheetViews(userMapRoutingOverviewActivity.getListRoutes().get(userMapRoutingOverviewActivity.getSelectedRouteIndex()).getListRouteDirections());
        // Reset so the first drag on the new sheet sends the turns-list event again.
        isTurnsListEventSent = false;
    }

    /**
     * Gets the state of bottom sheet
     *
     * @return State of bottom sheet
     */
    public int getBottomSheetState() {
        // Must only be called while a sheet exists, because it reads the behavior attached to
        // mViewSheet.
        return BottomSheetBehavior.from(this.mViewSheet).getState();
    }

    public CardView getFabRouteOverviewStartNavigation() {
        return fabRouteOverviewStartNavigation;
    }

    /**
     * Gets the view sheet
     *
     * @return View sheet
     */
    public View getViewSheet() {
        return this.mViewSheet;
    }

    @Override
    public void onClick(View v) {

        // Debounce: with an accepted click at 10,000 ms, a click at 11,000 ms is ignored (1,000 <
        // 1,500) but one at 11,600 ms is taken. Ignored clicks do not move the timestamp.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        props = new JSONObject();
        int id = v.getId();

        switch (id) {
            case R.id.cv_detail:
                try {
                    // props is renewed at the start of each click, so only this click's key is
                    // sent.
                    props.put("Default_Button_Detail", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both detail cards log the same event and behave the same way.
                FragmentMap.mMixpanel.track("Default Direction Screen", props);

                // Any state other than collapsed, such as expanded or settling, collapses the
                // sheet; only a collapsed sheet is expanded.
                if (getBottomSheetState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);

                }
                break;
            case R.id.cv_detail_new:
                try {
                    props.put("Default_Button_Detail", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Default Direction Screen", props);

                if (getBottomSheetState() != BottomSheetBehavior.STATE_COLLAPSED) {
                    setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);

                }
                break;

            case R.id.route_share:
                try {
                    props.put("Default_Button_Shareroute", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Default Direction Screen", props);
                // Sharing reads the current waypoint list from the activity, so it reflects the
                // latest route selection.
                shareRoute();
                break;

            case R.id.iv_route_overview_start_navigation:
                try {
                    props.put("Default_Button_Start", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                FragmentMap.mMixpanel.track("Default Direction Screen", props);

                // Sets the global navigation flag and fires the analytics event before handing off
                // to the listener. The listener must already be set, because it is called without
                // a null check.
                AppConstants.IS_NAVIGATION = true;
                MyApplication.sendActionEvent("RoutePreview Navigation button clicked", "Route_Preview_Feature");
                iStartTurnByTurnNavigation.onStartTurnByTurnNavigation();

                // Looks up the map fragment by tag and hides its menu, close icon, bottom area and
                // search bar, plus the activity's bottom bar, for the navigation view.
                FragmentMap fragmentMap = (FragmentMap) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
                fragmentMap.iv_menu_icon.setVisibility(View.GONE);
                fragmentMap.iv_cross.setVisibility(View.GONE);
                fragmentMap.ll_bottom.setVisibility(View.GONE);
                fragmentMap.LL_searchbar.setVisibility(View.GONE);
                ActivityMain.hideBottomBar();

                // Margins: left, top, right, bottom
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) fragmentMap.layout_bottom_view_.getLayoutParams();
                // Margins are in pixels: 35 on the right and 400 at the bottom. The params object
                // is changed in place.
                params1.setMargins(0, 0, 35, 400);
                break;
        }
    }

    /**
     * Callback for bottom sheet state changes
     *
     * @param bottomSheetView - View of bottom sheet
     * @param newState        - New state of bottom sheet
     */
    @Override
    public void onStateChanged(@NonNull View bottomSheetView, int newState) {
       // Trace: the first drag sends the event and sets the flag. Once the sheet settles expanded,
       // a second drag sends nothing. A collapse or hide clears the flag, so the next drag sends
       // again. Settling and expanded states leave the flag as it is.
       if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
            if (isTurnsListEventSent) {
                isTurnsListEventSent = false;
            }
        } else if (newState == BottomSheetBehavior.STATE_DRAGGING && !isTurnsListEventSent){
            isTurnsListEventSent = true;
            MyApplication.sendActionEvent("RoutePreview Turns list Viewed", "Route_Preview_Feature");
        }

        // The listener is optional and receives every new state, including the ones handled above.
        if (iOverviewBottomSheetStateChange != null) {
            iOverviewBottomSheetStateChange.onOverviewBottomSheetStateChanged(newState);
        }
    }

    /**
     * Callback for slide animations on bottom sheet
     *
     * @param bottomSheetView - View of bottom sheet
     * @param slideOffset     - Offset of slide of bottom sheet
     */
    @Override
    public void onSlide(@NonNull View bottomSheetView, float slideOffset) {
        // Unused
    }

    /**
     * Removes the bottom sheet
     */
    public void removeBottomSheet() {
        if ((this.mViewSheet == null) || (this.mParentSheet == null)) {
            return;
        }
        // The slide-down starts and the view is removed in the same call. mViewSheet is then
        // nulled, so the getters return null and the next create inflates a new view.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottomsheet_slidedown);
        this.mViewSheet.startAnimation(animation);
        this.mParentSheet.removeView(this.mViewSheet);
        this.mViewSheet = null;
    }


    /**
     * Set the state of the bottom sheet
     *
     * @param bottomSheetState - One of <ul>
     *                         <li>BottomSheetBehavior.STATE_DRAGGING</li>
     *                         <li>BottomSheetBehavior.STATE_COLLAPSED</li>
     *                         <li>BottomSheetBehavior.STATE_EXPANDED</li>
     *                         <li>BottomSheetBehavior.STATE_HIDDEN</li>
     *                         </ul>
     */
    public void setBottomSheetState(int bottomSheetState) {
        if (this.mViewSheet == null) {
            return;
        }

        // A sheet that is not hideable cannot enter STATE_HIDDEN, so hiding is allowed just for
        // this call. For example, with mHideable false, a hide request sets hideable true, hides,
        // then sets it back to false.
        if ((bottomSheetState == BottomSheetBehavior.STATE_HIDDEN) && !isBottomSheetHideable()) {
            setBottomSheetHideable(true);
        }

        BottomSheetBehavior.from(this.mViewSheet).setState(bottomSheetState);
        setBottomSheetHideable(mHideable);
    }

    /**
     * Sets the listener for start turn by turn navigation
     *
     * @param iStartTurnByTurnNavigation - Listener entity of start turn by turn navigation interface
     */
    public void setOnStartTurnByTurnNavigationListener(IStartTurnByTurnNavigation iStartTurnByTurnNavigation) {
        this.iStartTurnByTurnNavigation = iStartTurnByTurnNavigation;
    }

    /**
     * Sets the listener for state changes on bottom sheet view
     *
     * @param overviewBottomSheetStateChange - Listener entity of bottom sheet state change interface
     */
    public void setOnOverviewBottomSheetStateChangeListener(IOverviewBottomSheetStateChange overviewBottomSheetStateChange) {
        this.iOverviewBottomSheetStateChange = overviewBottomSheetStateChange;
    }

    /**
     * Updated the elements on bottom sheet
     *
     * @param route - Route object
     */
    public void updateBottomSheetContent(TPLRoute route) {

        //set distance
        double route_distance = getTotalRouteDistance(route);

        // Picks the destination label from the global destination: Home tag gives "to Home",
        // office tag gives "to Work", drop_pin type gives "to Dropped pin". Otherwise it uses the
        // last waypoint's name cut to 40 characters. The checks run in that order, so the favorite
        // tag must be non-null.
        if (AppConstants.mPlaceTo.getFavoriteTypeTag().equalsIgnoreCase("Home"))
            tvRouteOverviewDistance.setText("(" + AppUtils.getRoundDistanceStringFromMeters2WithLocalizedString(tvRouteOverviewDistance.getContext(), route_distance) + ")" + " to Home");
        else if (AppConstants.mPlaceTo.getFavoriteTypeTag().equalsIgnoreCase("office"))
            tvRouteOverviewDistance.setText("(" + AppUtils.getRoundDistanceStringFromMeters2WithLocalizedString(tvRouteOverviewDistance.getContext(), route_distance) + ")" + " to Work");
        else if (AppConstants.mPlaceTo.getType().equalsIgnoreCase("drop_pin"))
            tvRouteOverviewDistance.setText("(" + AppUtils.getRoundDistanceStringFromMeters2WithLocalizedString(tvRouteOverviewDistance.getContext(), route_distance) + ")" + " to Dropped pin ");
        else
            tvRouteOverviewDistance.setText("(" + AppUtils.getRoundDistanceStringFromMeters2WithLocalizedString(tvRouteOverviewDistance.getContext(), route_distance) + ")" + " to " + StringUtils.getEllipsizedSubstring(this.userMapRoutingOverviewActivity.getListWayPointPlaces().get(this.userMapRoutingOverviewActivity.getListWayPointPlaces().size() - 1).getName(), 40));

        // A name containing a slash overrides the label with its text before the first slash, so
        // "Mall/Block A" gives "to Mall". Any exception is swallowed and the earlier label stays.
        try {
            if (AppConstants.mPlaceTo.getName().contains("/")) {
                tvRouteOverviewDistance.setText("(" + AppUtils.getRoundDistanceStringFromMeters2WithLocalizedString(tvRouteOverviewDistance.getContext(), route_distance) + ")" + " to " + AppConstants.mPlaceTo.getName().split("/")[0]);
            }
        } catch (Exception ex) {

        }



        //set time
        tvRouteOverviewTime.setText(DateTimeUtils.getRouteTimeInDaysHourMinSecondFormatWithLocalizedString(tvRouteOverviewTime.getContext(), route.getTotalTime()));

        // Capitalizes the route type, so "FASTEST" becomes "Fastest". The type must be non-empty,
        // or substring(0, 1) throws.
        String Route_type = route.getRouteType().substring(0, 1).toUpperCase() + route.getRouteType().substring(1).toLowerCase();
        tv_route_selection.setText(Route_type);


        // Both branches leave the road name and via labels hidden; only the valid-name branch also
        // sets the road name text.
        if (StringUtils.isValidString(route.getName())) {
            tvRouteOverviewRoadName.setVisibility(View.GONE);
            tvRouteOverviewVia.setVisibility(View.GONE);
                tvRouteOverviewRoadName.setText("to " + StringUtils.getEllipsizedSubstring(this.userMapRoutingOverviewActivity.getListWayPointPlaces().get(this.userMapRoutingOverviewActivity.getListWayPointPlaces().size() - 1).getName(), 40));

            tvRouteOverviewRoadName.setVisibility(View.GONE);
        } else {
            tvRouteOverviewVia.setVisibility(View.GONE);
            tvRouteOverviewRoadName.setVisibility(View.GONE);
        }

        // The via text is filled from the last waypoint whatever the branch above, though the view
        // stays hidden.
        tvRouteOverviewVia.setText("to " + StringUtils.getEllipsizedSubstring(this.userMapRoutingOverviewActivity.getListWayPointPlaces().get(this.userMapRoutingOverviewActivity.getListWayPointPlaces().size() - 1).getName(), 40));

        // The route starts at the device's location when the first waypoint's trimmed name matches
        // the localized current-location string. Then the ripple and the button row show;
        // otherwise they are hidden, along with l1, and the compact detail card is shown.
        if (route.getListWayPoints().get(0).getName().trim().equalsIgnoreCase(mContext.getString(R.string.current_location))) {
            rippleBackgroundRouteOverview.setVisibility(View.VISIBLE);
            iv_current_loc.setImageResource(R.drawable.ic_direction_details_current_icon);
            tv_destination_place.setTextColor(mContext.getResources().getColor(R.color.heading_color));
            cv_detail_new.setVisibility(View.GONE);
            btns.setVisibility(View.VISIBLE);
        } else {
            rippleBackgroundRouteOverview.setVisibility(View.GONE);
            l1.setVisibility(View.GONE);
            iv_current_loc.setImageResource(R.drawable.ic_current_location_changed);
            cv_detail_new.setVisibility(View.VISIBLE);
            btns.setVisibility(View.GONE);
        }

        // Refilled in place and then notified, so the adapter bound to this list redraws; the turn
        // list scrolls back to the top afterwards.
        this.listRouteDirections.clear();
        this.listRouteDirections.addAll(route.getListRouteDirections());
        listAdapterNavigationTurn.notifyDataSetChanged();
        rvRouteOverviewTurningPoints.smoothScrollToPosition(0);
        tv_destination_place.setTextColor(mContext.getResources().getColor(R.color.heading_color));
        // Compares against the English literal rather than the localized string used above. A name
        // like "current location" is shown in the exact form "Current Location"; any other name is
        // shown as is.
        if(userMapRoutingOverviewActivity.getListWayPointPlaces().get(0).getName().equalsIgnoreCase("Current Location")) {
            tv_destination_place.setText("Current Location");
        }else{
            tv_destination_place.setText(userMapRoutingOverviewActivity.getListWayPointPlaces().get(0).getName());
        }

        // Rebinds the views and rebuilds the adapter from the selected route's directions, which
        // replaces the list filled from the route argument above.
        initBottomSheetViews(userMapRoutingOverviewActivity.getListRoutes().get(userMapRoutingOverviewActivity.getSelectedRouteIndex()).getListRouteDirections());
    }

    /**
     * Updates the height of the bottom sheet header layout
     *
     * @param value - New value for bottom sheet header height
     */
    public void updateBottomSheetHeaderHeight(int value) {
        // Does nothing until the views have been bound by initBottomSheetViews.
        if ((rlRouteDetails == null) || (mViewSheet == null)) {
            return;
        }

        // Sets the header height, and requestLayout applies the new height on the next layout
        // pass.
        rlRouteDetails.getLayoutParams().height = value;
        rlRouteDetails.requestLayout();
        rlRouteDetails.invalidate();

        // The peek height ignores value and is always a quarter of the display height; a 2400 px
        // display gives a 600 px peek.
        DisplayMetrics metrics = new DisplayMetrics();
        ((ActivityMain) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        BottomSheetBehavior.from(this.mViewSheet).setPeekHeight(metrics.heightPixels / 4);
    }

    /**
     * Listener entity for start turn by turn navigation initialize
     */
    public interface IStartTurnByTurnNavigation {
        /**
         * Called from onClick when the start-navigation card gets an accepted click.
         */
        void onStartTurnByTurnNavigation();
    }

    /**
     * Listener entity for bottom sheet state changes
     */
    public interface IOverviewBottomSheetStateChange {
        /**
         * Callback method for bottom sheet state changes
         *
         * @param newState - New state of bottom sheet view
         */
        void onOverviewBottomSheetStateChanged(int newState);
    }
}
