/*
 * Keeps a stack of user-activity records that stand for the screens and map modes the user has
 * stepped through, and applies the matching UI changes whenever that stack changes.
 * pushUserActivity runs per-type setup (loading fragments, showing or hiding map controls,
 * choosing toolbars, building bottom sheets) and then pushes the record. popUserActivity pops the
 * top record, runs per-type teardown, and then rebuilds the UI for the new top in peekTasks. The
 * stack, the fragment navigator and the two bottom-sheet managers are shared by all of these
 * paths. The map fragment is looked up by tag on every call rather than being held.
 */
package lordario.navigators;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.BaseFragment;
import com.miratix.tplmaps.FragmentAddEditPOI;
import com.miratix.tplmaps.FragmentAddIftarPoint;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.FragmentNavigation;
import com.miratix.tplmaps.FragmentPoiDetails;
import com.miratix.tplmaps.FragmentProfileEdit;
import com.miratix.tplmaps.FragmentRouteSearch;
import com.miratix.tplmaps.FragmentSearch;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

import lordario.libPackages.tangram.layers.TangramLayerRecordRoute;
import lordario.managers.BottomSheetPlaceDetailManager;
import lordario.managers.BottomSheetRouteOverviewManager;
import lordario.managers.BottomSheetSearchResultsListManager;
import lordario.managers.ToolbarManager;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.app.ToolbarProperties;
import lordario.structures.userActivities.BaseUserActivity;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.structures.userActivities.UserFragmentActivity;
import lordario.structures.userActivities.UserMapCNGPakActivity;
import lordario.structures.userActivities.UserMapCngResultListActivity;
import lordario.structures.userActivities.UserMapLocationActivity;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.structures.userActivities.UserMapSearchResultListActivity;
import lordario.structures.userActivities.UserMapTBTNavigationOverviewActivity;
import lordario.structures.userActivities.UserRecordRouteActivity;
import lordario.utils.CommonUtilities;

public class UserActivityNavigator
{
	private static final String TAG = UserActivityNavigator.class.getSimpleName();

	/**
	 * Index 0 is treated as the root. clearStackExceptFirstElement keeps it, and
	 * popAllUserActivitiesExceptRoot stops before reaching it.
	 */
	private final Stack<BaseUserActivity> mStackUserActivities = new Stack<>();

	private final Context mContext;
	private final MyFragmentNavigator mMyFragmentNavigator;
	/**
	 * Records the activity most recently passed to pushUserActivity. It is assigned before
	 * pushTasks runs, so it is set even when that push's tasks throw.
	 */
	private BaseUserActivity mLastBaseUserActivity;
	/**
	 * Replaced with a new instance on every detail push that reaches the sliding-panel step. It is
	 * disposed and nulled by removeAllMapSearchDetailActivity and popAllUserActivitiesExceptRoot.
	 */
	private BottomSheetPlaceDetailManager bottomSheetPlaceDetailManager;
	/**
	 * Created lazily by the list overload of performTaskForSlidingPanel and reused until
	 * removeAllMapSearchListActivity or popAllUserActivitiesExceptRoot disposes it and sets it
	 * back to null.
	 */
	private BottomSheetSearchResultsListManager bottomSheetSearchResultsListManager;

	public UserActivityNavigator(Context mContext, MyFragmentNavigator mMyFragmentNavigator) {
		this.mContext = mContext;
		this.mMyFragmentNavigator = mMyFragmentNavigator;
	}

	/**
	 * Removes from the top down to index 1, so each removal leaves the remaining indices valid.
	 * For size 4 it removes 3, then 2, then 1. For an empty stack the counter starts at -1 and
	 * nothing runs.
	 */
	private void clearStackExceptFirstElement() {
		for (int size = mStackUserActivities.size() - 1; size > 0; size--) {
			mStackUserActivities.remove(size);
		}
	}

	/**
	 * Only acts when the context is ActivityMain. Any other context leaves the search view
	 * untouched.
	 */
	private void closeMaterialSearchView() {
		if (mContext instanceof ActivityMain) {
			((ActivityMain) mContext).closeMaterialSearchView();
		}
	}

	/**
	 * Shows the selected place by reusing the map's search-result handling with a one-element list
	 * that holds just that place. The FAB and the view-list button are hidden first.
	 */
	private void onMapPlaceDetailsActivity(FragmentMap mapFragment, UserMapSearchResultDetailActivity detailActivity) {
		mapFragment.showHideFABNavigation(false);
		mapFragment.showHideViewListButton(false);
		mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.TAG);

		ArrayList<Place> listSearchedPlaces = new ArrayList<>();
		listSearchedPlaces.add(detailActivity.getPlace());
		mapFragment.performUserActivitySearchResultTasks(listSearchedPlaces);
	}

	/**
	 * Restores the UI for the record now on top after a pop. It only re-applies that record's
	 * state and never changes the stack. Each branch below re-shows the map or fragment if the
	 * navigator reports it hidden, then re-applies the toolbar.
	 */
	private void peekTasks() {
		try {
			// An empty stack is logged and ignored, so popping the last record leaves the UI as
			// the pop teardown left it.
			if (mStackUserActivities.empty()) {
				CommonUtilities.log_i(TAG, "Unable to peek tasks because activities stack is empty");
				return;
			}

			BaseUserActivity baseUserActivity = mStackUserActivities.peek();

			// for fragment activity
			if(baseUserActivity instanceof UserFragmentActivity)
			{
				UserFragmentActivity userActivity = (UserFragmentActivity)baseUserActivity;
				// When only one record remains and its fragment is the map, the map is reset to
				// its home state. That means clearing it, re-centering the current-location marker
				// on LocationService.mLocation, and reloading favourite markers.
				if(mStackUserActivities.size() == 1){
					if(userActivity.getFragment() !=null && userActivity.getFragment() instanceof FragmentMap){
						((FragmentMap)userActivity.getFragment()).clearMap();
						((FragmentMap)userActivity.getFragment()).layout_bottom_view_.setVisibility(View.VISIBLE);
						((FragmentMap)userActivity.getFragment()).updateCurrentLocationMarker(LocationService.mLocation,false);
						((FragmentMap)userActivity.getFragment()).clearUserFavouriteOnLogOut();
						((FragmentMap)userActivity.getFragment()).initFavouriteMarkerData();
						if(getCount()==1){
							((FragmentMap)userActivity.getFragment()).layout_bottom_view_.setVisibility(View.VISIBLE);
							((FragmentMap)userActivity.getFragment()).ll_bottom.setVisibility(View.VISIBLE);
							((FragmentMap)userActivity.getFragment()).LL_searchbar.setVisibility(View.VISIBLE);
							((FragmentMap)userActivity.getFragment()).iv_menu_icon.setVisibility(View.VISIBLE);
							// Margins are in pixels: right 35 and bottom 10. The same values are
							// set again in popUserMapSearchResultDetailActivity.
							RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) ((FragmentMap)userActivity.getFragment()).layout_bottom_view_.getLayoutParams();
							params.setMargins(0, 0, 35, 10);
							((TextView)((FragmentMap)userActivity.getFragment()).getView().findViewById(R.id.tv_fromTextNew)).setText("");

						}
					}

				}
				// The navigator returns an int here, and 1 is the value taken to mean hidden. Only
				// then are the other fragments hidden so that this one shows.
				if(mMyFragmentNavigator.isFragmentHiddenForTag(userActivity.getFragmentTag()) == 1){
					mMyFragmentNavigator.hideAllFragmentsExceptTag(userActivity.getFragmentTag());
				}
				// Toolbar choice depends on the fragment tag. FragmentNavigation gets the
				// navigation-form toolbar, and every other tag gets the normal toolbar. Only the
				// fallback branch explicitly shows the normal toolbar.
				if(((UserFragmentActivity)baseUserActivity).getFragment() instanceof BaseFragment){
					BaseFragment baseFragment=(BaseFragment)((UserFragmentActivity)baseUserActivity).getFragment();
					if (baseFragment != null && baseFragment.getToolbar() != null) {
						if (userActivity.getFragmentTag().equals(FragmentNavigation.TAG)) {
							updateToolbar(baseFragment.getToolbar(), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NAVIGATION_FORM);
							ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NAVIGATION_FORM);
						} else if (userActivity.getFragmentTag().equals(FragmentRouteSearch.TAG)) {
							updateToolbar(baseFragment.getToolbar(), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
							ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
						} else if (userActivity.getFragmentTag().equals(FragmentAddEditPOI.TAG)) {
							updateToolbar(baseFragment.getToolbar(), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
							ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
						} else if (userActivity.getFragmentTag().equals(FragmentAddIftarPoint.TAG)) {
							updateToolbar(baseFragment.getToolbar(), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
							ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
						}else if (userActivity.getFragmentTag().equals(FragmentPoiDetails.TAG)) {

							updateToolbar(baseFragment.getToolbar(), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
							ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
							// For POI details the normal toolbar is hidden right after all others
							// were hidden, so no main toolbar remains visible on that screen.
							ToolbarManager.getInstance(mContext).hideToolBar(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL,0);
						} else {
							updateToolbar(baseFragment.getToolbar(), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
							ToolbarManager.getInstance(mContext).showToolBar(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL,0);
							ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
						}

					}
					// Profile edit hides the app bar again on return. The cast assumes the context
					// is ActivityMain.
					if(userActivity.getFragmentTag().equals(FragmentProfileEdit.TAG))
					{
						AppBarLayout mAppBarLayout = ((ActivityMain)mContext).getAppBarContent();
						if(mAppBarLayout != null) {
							mAppBarLayout.setVisibility(View.GONE);
						}
					}
				}

			}

			// check for user map search results session
			if(baseUserActivity instanceof UserMapSearchResultListActivity)
			{
				// Returning to a results list re-runs the list setup with updateSlidingPanel
				// false, so the stack is not pruned. The list sheet itself is still re-shown,
				// because that task calls performTaskForSlidingPanel unconditionally.
				if(mMyFragmentNavigator.isFragmentHiddenForTag(FragmentMap.TAG) == 1){
					mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.TAG);
				}
				performUserMapSearchResultListActivityTask((UserMapSearchResultListActivity)baseUserActivity, false);
				ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAP_TOOLBAR);
				updateToolbar(((UserMapSearchResultListActivity) baseUserActivity).getToolbar(), ToolbarManager.ToolBarType.MAP_TOOLBAR);
			}

			//check for search detail activity
			if(baseUserActivity instanceof UserMapSearchResultDetailActivity)
			{
				// With updateSlidingPanel false, the detail task neither prunes the stack nor
				// rebuilds the place bottom sheet. It only re-centers the map on the place.
				if(mMyFragmentNavigator.isFragmentHiddenForTag(FragmentMap.TAG) == 1){
					mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.TAG);
				}
				performUserMapSearchResultDetailActivityTask((UserMapSearchResultDetailActivity)baseUserActivity, false);
				ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAP_TOOLBAR);
				updateToolbar(((UserMapSearchResultDetailActivity) baseUserActivity).getToolbar(), ToolbarManager.ToolBarType.MAP_TOOLBAR);
			}

			//check for route activity
			if(baseUserActivity.getClass().equals(UserMapRoutingOverviewActivity.class))
			{
				if(mMyFragmentNavigator.isFragmentHiddenForTag(FragmentMap.TAG) == 1){
					mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.TAG);
				}
				performUserActivityMapRoutingTasks((UserMapRoutingOverviewActivity)baseUserActivity, true);
				ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NAVIGATION_FORM);
				updateToolbar(((UserMapRoutingOverviewActivity) baseUserActivity).getToolbar(), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NAVIGATION_FORM);
			}

			//check for tbt navigation activity
			if(baseUserActivity.getClass().equals(UserMapTBTNavigationOverviewActivity.class))
			{
				if(mMyFragmentNavigator.isFragmentHiddenForTag(FragmentMap.TAG) == 1){
					mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.TAG);
				}
				performUserActivityMapNavigationTasks((UserMapTBTNavigationOverviewActivity) baseUserActivity);
				// Unlike the other map branches, the navigation branch only updates toolbar
				// properties and does not hide the other toolbars.
				updateToolbar(((UserMapTBTNavigationOverviewActivity) baseUserActivity).getToolbar(), ToolbarManager.ToolBarType.MAP_TOOLBAR);
			}

			//check for dropPin
			if(baseUserActivity.getClass().equals(UserDropPinActivity.class))
			{
				if(mMyFragmentNavigator.isFragmentHiddenForTag(FragmentMap.TAG) == 1){
					mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.TAG);
				}
				performDropPinActivityTask();
				ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAP_TOOLBAR);
				updateToolbar(((UserDropPinActivity) baseUserActivity).getToolbar(), ToolbarManager.ToolBarType.MAP_TOOLBAR);
			}

			// The toolbar may have changed in any branch above, so the map's transparent spacer is
			// resized to whichever toolbar is now visible.
			updateTransparentToolbarViewSize();
		}
		catch (EmptyStackException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Search list and detail records are removed from the stack before the CNG view opens, so
	 * backing out of it does not return to earlier search results.
	 */
	private void performCNGPakTasks(){
		removeListAndDetailActivities();
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.TAG);
		if(mapFragment != null)
		{
			mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.TAG);
			mapFragment.showHideCNGPakViews(true);
		}
	}

	/**
	 * Removes any route-overview sheet, shows the drop-pin controls on the map body, and swaps the
	 * CNG button for the add-missing-place views. The bottom layout is made INVISIBLE rather than
	 * GONE, so it keeps its space.
	 */
	private void performDropPinActivityTask(){
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.class.getSimpleName());

		if(mapFragment != null)
		{
			// clear sliding panel and show map
			if(mapFragment.getMapRouteOverviewManager() != null &&
					mapFragment.getMapRouteOverviewManager().getBottomSheetRouteOverviewManager() != null){
				mapFragment.getMapRouteOverviewManager().getBottomSheetRouteOverviewManager().removeBottomSheet();
			}
			mapFragment.getMapRouteOverviewManager().hideRouteIndicators();

			// show drop pin on map views all controls
			mapFragment.getMapDropPinManager().showDropPinControls(mapFragment.getMapContentBodyView());
			mapFragment.showHideCNGPakButton(false);
			mapFragment.showHideAddMissingPlaceViews(true);
			mapFragment.fabMapNavigate.setVisibility(View.VISIBLE);
			mapFragment.layoutBottomView.setVisibility(View.INVISIBLE);
			mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.class.getSimpleName());
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
		}
	}

	/**
	 * Prepares the map for route recording by removing the route sheet and hiding the CNG button
	 * and navigate FAB. Marker layers are cleaned up later in popUserActivityRecordRoute.
	 */
	private void performRecordedRouteActivityTask(){
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.class.getSimpleName());

		if(mapFragment != null)
		{
			// clear sliding panel and show map
			if(mapFragment.getMapRouteOverviewManager() != null &&
					mapFragment.getMapRouteOverviewManager().getBottomSheetRouteOverviewManager() != null){
				mapFragment.getMapRouteOverviewManager().getBottomSheetRouteOverviewManager().removeBottomSheet();
			}

			mapFragment.showHideCNGPakButton(false);
			mapFragment.fabMapNavigate.setVisibility(View.GONE);
			mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.class.getSimpleName());
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
		}
	}

	/**
	 * Builds the place-detail bottom sheet for a detail record. It only runs when the map fragment
	 * is added and has a view, and any previous place or list sheet is removed first.
	 */
	private void performTaskForSlidingPanel(UserMapSearchResultDetailActivity userMapResultActivity){
		FragmentMap mapFragment = (FragmentMap) getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
		if(mapFragment != null && mapFragment.isAdded() && mapFragment.getView() != null) {

			if(bottomSheetPlaceDetailManager != null)
				bottomSheetPlaceDetailManager.removeBottomSheet();

			if(bottomSheetSearchResultsListManager != null)
				bottomSheetSearchResultsListManager.removeBottomSheet();

			// A fresh manager is created per call and bound to the map fragment, which acts as its
			// favourite listener.
			bottomSheetPlaceDetailManager = new BottomSheetPlaceDetailManager(mapFragment.getContext(), mapFragment.getBottomViewLayout());
			bottomSheetPlaceDetailManager.setIFavouriteListener(mapFragment);

			// Type comparisons ignore case. A "poi" whose subcategory is "home" goes to showScale
			// instead of a sheet. A "Road" goes to showScale as well. "dropped_pin" shows the
			// dropped-pin favourite. Any other type gets a sheet unless its subcategory is home or
			// office.
			if(userMapResultActivity.getPlace().getType().equalsIgnoreCase("poi")){
				if(!userMapResultActivity.getPlace().getSubCategoryName().equalsIgnoreCase("home")  &&
						!userMapResultActivity.getPlace().getSubCategoryName().equalsIgnoreCase("office")) {
					// The last argument is true for POIs and false for the catch-all branch below.
					// That is the only difference between the two sheet calls.
					bottomSheetPlaceDetailManager.showBottomView(true, userMapResultActivity, true);
				}
				else {
					mapFragment.showScale(userMapResultActivity.getPlace());
				}
			}
			else if(userMapResultActivity.getPlace().getType().equalsIgnoreCase("SCALE")) {
				mapFragment.showScale(userMapResultActivity.getPlace());
			}
			else if(userMapResultActivity.getPlace().getType().equalsIgnoreCase("dropped_pin")) {
				mapFragment.showDroppinFav(userMapResultActivity.getPlace());
			}
			else if(userMapResultActivity.getPlace().getType().equalsIgnoreCase("road")) {
				mapFragment.showScale(userMapResultActivity.getPlace());
			}
			else {
				if(!userMapResultActivity.getPlace().getSubCategoryName().equalsIgnoreCase("home")  &&
						!userMapResultActivity.getPlace().getSubCategoryName().equalsIgnoreCase("office"))
					bottomSheetPlaceDetailManager.showBottomView(true, userMapResultActivity, false);
				else {
					mapFragment.showScale(userMapResultActivity.getPlace());
				}
			}
		}
	}

	/**
	 * A root record replaces the base of the fragment stack. Any other record is added on top,
	 * with state-loss commit allowed as the record specifies.
	 */
	private void performUserActivityFragmentLoadTasks(UserFragmentActivity userFragmentActivity){
		if(userFragmentActivity.isRoot())
			mMyFragmentNavigator.addRoot(userFragmentActivity.getFragment(),
				userFragmentActivity.getFragmentTag());
		else
			mMyFragmentNavigator.addFragment(userFragmentActivity.getFragment(),
				userFragmentActivity.getFragmentTag(),
				userFragmentActivity.isCommitAllowingStateLoss());
	}

	/**
	 * Switches the map into turn-by-turn mode. It removes the route-overview sheet and indicators,
	 * shows the mute and location buttons, hides the scale and CNG button, and then starts GPS
	 * navigation.
	 */
	private void performUserActivityMapNavigationTasks(UserMapTBTNavigationOverviewActivity navigationActivity){
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.TAG);
		if(mapFragment != null)
		{
			(mMyFragmentNavigator).hideAllFragmentsExceptTag(FragmentMap.class.getSimpleName());
			BottomSheetRouteOverviewManager bottomSheetRouteOverviewManager =
					mapFragment.getMapRouteOverviewManager().getBottomSheetRouteOverviewManager();

			if(bottomSheetRouteOverviewManager != null)
				bottomSheetRouteOverviewManager.removeBottomSheet();
			mapFragment.getMapRouteOverviewManager().hideRouteIndicators();
			// reattach controls ui
			mapFragment.showHideMuteVoiceButton(true);
			mapFragment.showHideFABNavigation(false, true);
			mapFragment.hideMapScale();
			mapFragment.showHideCurrentLoationButton(true);
			mapFragment.showHideCNGPakButton(false);
			// start navigation on map
			if(mapFragment.getMapView() != null) {
				mapFragment.getMapTurnByTurnNavigationManager().buttonGPSNavigationTasks(navigationActivity, false);
			}
			else {
				CommonUtilities.log_e(TAG, mContext.getString(R.string.map_not_initialized));
				CommonUtilities.toastShort(mContext, mContext.getString(R.string.something_wrong_please_restart_app));
			}
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
			CommonUtilities.toastShort(mContext, mContext.getString(R.string.something_wrong_please_restart_app));
		}
	}

	/**
	 * Shows a route overview on the map. Both the map view and the route-overview manager must
	 * exist before routing tasks are handed to the manager.
	 */
	private void performUserActivityMapRoutingTasks(UserMapRoutingOverviewActivity routingActivity, boolean resetToDefault)
	{
		// Reads the last waypoint, so the waypoint list must be non-empty. An empty list throws
		// here before any UI change.
		Place destination = routingActivity.getListWayPointPlaces().get(routingActivity.getListWayPointPlaces().size() -1);
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.TAG);
		if(mapFragment != null)
		{
			mapFragment.showHideFABNavigation(false);
			mapFragment.showHideCNGPakButton(false);
			// Only hides the place sheet if one exists. It is not disposed, so returning to the
			// detail record can reuse it.
			if(bottomSheetPlaceDetailManager != null)
			{
				bottomSheetPlaceDetailManager.showBottomView(false);
			}
			mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.class.getSimpleName());
			if(mapFragment.getMapView() != null && mapFragment.getMapRouteOverviewManager() != null)
			{
				mapFragment.getMapRouteOverviewManager().performRoutingTasks(routingActivity, false);
			}
			else
			{
				CommonUtilities.log_e(TAG, mContext.getString(R.string.map_not_initialized));
				CommonUtilities.toastShort(mContext, mContext.getString(R.string.something_wrong_please_restart_app));
			}
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
			CommonUtilities.toastShort(mContext, mContext.getString(R.string.something_wrong_please_restart_app));
		}
	}

	/**
	 * Shows CNG search results on the map with the navigation FAB and CNG button hidden. It then
	 * refreshes the current-location button state.
	 */
	private void performUserMapCngResultListActivityTask(UserMapCngResultListActivity userMapResultActivity)
	{
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.class.getSimpleName());

		if(mapFragment != null)
		{
			mapFragment.showHideCNGPakButton(false);
			mapFragment.showHideFABNavigation(false);
			mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.class.getSimpleName());

			// add places on map markers and update list view and bottom sheet, clear map
			mapFragment.performUserActivityCngResultTasks(userMapResultActivity.getListSearchedPlaces());
			mapFragment.changeCurrentLocationButtonState();
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
		}
	}

	/**
	 * Shows a single location on the map. A null record or a null location is logged and ignored
	 * before any UI changes.
	 */
	private void performUserMapLocationActivityTask(UserMapLocationActivity locationActivity)
	{
		if(locationActivity == null || locationActivity.getLocation() == null){
			CommonUtilities.log_e(TAG, "Invalid Argument or Instance values");
			return;
		}

		// The search view is closed only while a search fragment is registered with the navigator.
		if(getMyFragmentNavigator().getFragmentForTag(FragmentSearch.TAG) != null)
			closeMaterialSearchView();

		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.TAG);
		if(mapFragment != null)
		{
			(mMyFragmentNavigator).hideAllFragmentsExceptTag(FragmentMap.TAG);
			mapFragment.performUserMapLocationActivityTasks(locationActivity.getLocation());
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
		}
	}

	/**
	 * updateSlidingPanel is true on push and false when peekTasks restores the record. Only a push
	 * prunes older detail records and rebuilds the place sheet.
	 */
	private void performUserMapSearchResultDetailActivityTask(UserMapSearchResultDetailActivity userMapResultActivity, boolean updateSlidingPanel)
	{
		// Runs before the new record is pushed, because pushTasks pushes last. That way only older
		// detail entries are removed, plus list entries when a detail sits second from the top.
		if(updateSlidingPanel)
			removeAllMapSearchDetailActivities();

		if(getMyFragmentNavigator().getFragmentForTag(FragmentSearch.TAG) != null)
			closeMaterialSearchView();

		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.TAG);
		if(mapFragment != null)
		{
			onMapPlaceDetailsActivity(mapFragment, userMapResultActivity);
			mapFragment.changeCurrentLocationButtonState();
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
		}

		// The sheet is built after the map is re-centered, so it belongs to the fragment state
		// just set up.
		if(updateSlidingPanel)
			performTaskForSlidingPanel(userMapResultActivity);
	}

	/**
	 * Shows a new set of search results as map markers plus a list sheet. The flag controls only
	 * the pruning of older list and detail records.
	 */
	private void performUserMapSearchResultListActivityTask(UserMapSearchResultListActivity userMapResultActivity, boolean updateSlidingPanel)
	{
		// Prunes earlier list and detail records and disposes both sheet managers, so a fresh
		// search starts with no stale sheets.
		if(updateSlidingPanel)
			removeListAndDetailActivities();

		if(getMyFragmentNavigator().getFragmentForTag(FragmentSearch.TAG) != null) {
			closeMaterialSearchView();
		}
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.class.getSimpleName());
		if(mapFragment != null)
		{
			mapFragment.showHideCNGPakButton(false);
			mapFragment.showHideFABNavigation(false);
			mapFragment.showHideViewListButton(true);
			mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.class.getSimpleName());

			// add places on map markers and update list view and bottom sheet, clear map
			mapFragment.performUserActivitySearchResultTasks(userMapResultActivity.getListSearchedPlaces());
			mapFragment.changeCurrentLocationButtonState();
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
		}

		// Runs whatever the flag says. The argument's static type selects the list overload, which
		// creates the list manager if needed and reuses it otherwise.
		performTaskForSlidingPanel(userMapResultActivity);
	}

	/**
	 * Only hides the CNG views. Other teardown for leaving CNG mode happens through the records
	 * popped after it.
	 */
	private void popCNGPakActivity(UserMapCNGPakActivity userMapCNGPakActivity){
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.class.getSimpleName());
		if(mapFragment != null)
		{
			mapFragment.showHideCNGPakViews(false);
		}
	}

	/**
	 * Pops the top record and undoes its UI changes. It returns null only when the stack was
	 * empty. If teardown throws, the exception is printed and the already-popped record is still
	 * returned, so the stack stays one shorter.
	 */
	private BaseUserActivity popTasks() {
		BaseUserActivity baseUserActivity = null;
		try {
			if (mStackUserActivities.empty())
			{
				CommonUtilities.log_i(TAG, "Unable to pop tasks because activities stack is empty");
				return null;
			}

			baseUserActivity = mStackUserActivities.pop();

			// for fragment activity remove and hide fragment
			if(baseUserActivity instanceof UserFragmentActivity)
			{
				// Leaving the navigation form forces street vision back on when the street-view
				// switch is unchecked, and shows the bottom bar again.
				if(((UserFragmentActivity) baseUserActivity).getFragmentTag().equals(FragmentNavigation.TAG))
				{
					FragmentMap fragmentMap = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.TAG);
					if(fragmentMap != null) {
						if(!ActivityMain.getSwitchStreetView().isChecked())
							fragmentMap.onForceSwitchingStreetVision(true);
						ActivityMain.showBottomBar();
					}
				}
				// Search screens close the material search view instead of popping the fragment
				// back stack. Every other fragment record pops one back-stack entry.
				if(((UserFragmentActivity) baseUserActivity).getFragmentTag().equals(FragmentSearch.TAG)
					|| ((UserFragmentActivity) baseUserActivity).getFragmentTag().equals(FragmentRouteSearch.TAG)){
					closeMaterialSearchView();}
				else{
					mMyFragmentNavigator.popBackStack();
				}
				if(((UserFragmentActivity) baseUserActivity).getFragmentTag().equals(FragmentAddEditPOI.TAG)){
				}
				if(((UserFragmentActivity) baseUserActivity).getFragmentTag().equals(FragmentProfileEdit.TAG)){
					if(mContext instanceof ActivityMain) {
						AppBarLayout mAppBarLayout = ((ActivityMain)mContext).getAppBarContent();
						mAppBarLayout.setVisibility(View.VISIBLE);
					}
				}
				if(((UserFragmentActivity) baseUserActivity).getFragmentTag().equals(FragmentNavigation.TAG)){
				}
				// Leaving POI details hides the normal toolbar. peekTasks then picks the toolbar
				// for the record underneath.
				if(((UserFragmentActivity) baseUserActivity).getFragmentTag().equals(FragmentPoiDetails.TAG)){
						ToolbarManager.getInstance(mContext).hideToolBar(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL,0);
				}

			}

			// check for user map search results session
			if(baseUserActivity instanceof UserMapSearchResultListActivity)
			{
				// The place sheet only has its dialog dismissed here, while the list sheet is
				// removed from view. Neither manager is disposed.
				if(bottomSheetPlaceDetailManager != null)
					bottomSheetPlaceDetailManager.dismissAlertDialog();

				if(bottomSheetSearchResultsListManager != null)
					bottomSheetSearchResultsListManager.removeBottomSheet();
				popUserMapSearchResultListActivity();
			}

			//check for search detail activity
			if(baseUserActivity instanceof UserMapSearchResultDetailActivity)
			{
				// Dismisses and disposes the place sheet but keeps the reference, so later null
				// checks still see a manager.
				if(bottomSheetPlaceDetailManager != null) {
					bottomSheetPlaceDetailManager.dismissAlertDialog();
					bottomSheetPlaceDetailManager.dispose();
				}
				popUserMapSearchResultDetailActivity();
			}

			//check for route activity
			if(baseUserActivity.getClass().equals(UserMapRoutingOverviewActivity.class))
			{
				popMapRoutingOverviewActivity();
				// Reports the back action on the route preview as an analytics event through
				// MyApplication.
				MyApplication.sendActionEvent( "RoutePreview On Back button clicked","Route_Preview_Feature");
			}

			//check for tbt navigation activity
			if(baseUserActivity.getClass().equals(UserMapTBTNavigationOverviewActivity.class))
			{
				popUserActivityMapNavigation();
				MyApplication.sendActionEvent( "TBTNavigation On Back button clicked","TBT_Navigation_Feature");
			}

			//check for drop pin and record route
			if(baseUserActivity instanceof UserDropPinActivity)
				popUserActivityDropPin((UserDropPinActivity) baseUserActivity);

			if(baseUserActivity instanceof UserRecordRouteActivity) {
				popUserActivityRecordRoute((UserRecordRouteActivity) baseUserActivity);
			}

			if(baseUserActivity instanceof UserMapLocationActivity)
				popUserMapLocationActivity((UserMapLocationActivity) baseUserActivity);

			if(baseUserActivity instanceof UserMapCNGPakActivity)
			{
				popCNGPakActivity((UserMapCNGPakActivity) baseUserActivity);
			}

			if(baseUserActivity instanceof UserMapCngResultListActivity)
			{
				popUserMapCngResultListActivity();
			}

			// The visible toolbar may change during teardown, so the spacer is resized here.
			// peekTasks resizes it again after the new top is restored.
			updateTransparentToolbarViewSize();

			return baseUserActivity;
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}

		return baseUserActivity;
	}

	/**
	 * Removes the drop-pin controls and restores the navigate FAB and search view. When the pin
	 * was opened from profile edit, the app bar is hidden again for that screen.
	 */
	private void popUserActivityDropPin(UserDropPinActivity dropPinActivity)
	{
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.class.getSimpleName());

		if(mapFragment != null)
		{
			// reset drop pin controls
			mapFragment.getMapDropPinManager().removeDropPinControls(mapFragment.getMapContentBodyView());
			mapFragment.fabMapNavigate.setVisibility(View.VISIBLE);
			mapFragment.showHideAddMissingPlaceViews(false);
			if(mContext instanceof ActivityMain)
				((ActivityMain) mContext).getMaterialSearchView().setVisibility(View.VISIBLE);
			// The drop-pin type is compared, ignoring case, against the simple class name of
			// FragmentProfileEdit.
			if(dropPinActivity.getDropPinType().equalsIgnoreCase(FragmentProfileEdit.class.getSimpleName())) {
				if (mContext instanceof ActivityMain)
					((ActivityMain) mContext).getAppBarContent().setVisibility(View.GONE);
			}
			// Hides the soft keyboard. The cast assumes the context is ActivityMain.
			CommonUtilities.hideShowSoftKeyboardFromFocusedView((ActivityMain) mContext, true);

			// when the route search screen exists, go back to the map
			FragmentRouteSearch fragmentRouteSearch = (FragmentRouteSearch) mMyFragmentNavigator.getFragmentForTag(FragmentRouteSearch.class.getSimpleName());

			// If a route-search screen is registered, everything except the map is hidden so that
			// the map is what shows after the pin is dropped.
			if(fragmentRouteSearch != null)
			{
				mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.class.getSimpleName());
			}
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
		}
	}

	/**
	 * Ends turn-by-turn mode. It clears the navigation overlay, restores the FAB, scale and
	 * location button, and hides the resume-navigation button.
	 */
	private void popUserActivityMapNavigation()
	{
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.TAG);

		if(mapFragment != null)
		{
			mapFragment.getMapTurnByTurnNavigationManager().clearMapForNavigationProcess();
			mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.class.getSimpleName());
			mapFragment.showHideMuteVoiceButton(false);
			mapFragment.showHideFABNavigation(true);
			mapFragment.showMapScale();
			mapFragment.showHideCurrentLoationButton(true);
			mapFragment.fabMapResumeNavigation.hide();
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
			CommonUtilities.toastShort(mContext, mContext.getString(R.string.something_wrong_please_restart_app));
		}
	}

	/**
	 * Removes the recording controls, restores the search view, hides the keyboard, and removes
	 * every recorded-route marker layer.
	 */
	private void popUserActivityRecordRoute(UserRecordRouteActivity dropPinActivity)
	{
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.class.getSimpleName());

		if(mapFragment != null)
		{
			// reset drop pin controls
			mapFragment.getMapDropPinManager().removeDropPinControls(mapFragment.getMapContentBodyView());
			mapFragment.fabMapNavigate.setVisibility(View.VISIBLE);
			if(mContext instanceof ActivityMain)
				((ActivityMain) mContext).getMaterialSearchView().setVisibility(View.VISIBLE);
			CommonUtilities.hideShowSoftKeyboardFromFocusedView((ActivityMain) mContext, true);

			FragmentRouteSearch fragmentRouteSearch = (FragmentRouteSearch) mMyFragmentNavigator.getFragmentForTag(FragmentRouteSearch.class.getSimpleName());

			if(fragmentRouteSearch != null)
			{
				mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.class.getSimpleName());
			}

			// The layer list comes from a static accessor on ActivityMain. Each layer's markers
			// are removed before the list itself is emptied.
			List<TangramLayerRecordRoute> tangramLayerRecordRoutes = ActivityMain.getTangramLayerRecordRoutes();
			for (TangramLayerRecordRoute tangramLayerRecordRoute : tangramLayerRecordRoutes) {
				tangramLayerRecordRoute.removeMarkerFromLayer();
			}
			if(tangramLayerRecordRoutes!= null)
			{
				tangramLayerRecordRoutes.clear();
			}

		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
		}
	}

	/**
	 * Clears the CNG result markers and restores the navigation FAB. The list sheet is then
	 * removed whether or not the map was found.
	 */
	private void popUserMapCngResultListActivity() {
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.class.getSimpleName());
		if(mapFragment != null)
		{
			mapFragment.showHideFABNavigation(true);
			mapFragment.getMapDropPinManager().clearMapCngResultsProcess();
			mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.class.getSimpleName());
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
		}

		if(bottomSheetSearchResultsListManager != null)
			bottomSheetSearchResultsListManager.removeBottomSheet();
	}

	/**
	 * Removes only the single location marker from the map's marker layer, if that layer exists.
	 */
	private void popUserMapLocationActivity(UserMapLocationActivity locationActivity)
	{
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.class.getSimpleName());

		if(mapFragment != null)
		{
			// clear location marker from map
			if(mapFragment.getTangramMarkerLayer() != null)
				mapFragment.getTangramMarkerLayer().removeMarkerFromLayer();

			mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.class.getSimpleName());
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
		}
	}

	/**
	 * Clears the selected-result markers and hides the place sheet, then restores the home
	 * controls: cross icon hidden, menu, layer icon, bottom view and search bar shown, and the
	 * bottom bar shown.
	 */
	private void popUserMapSearchResultDetailActivity()
	{
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.class.getSimpleName());
		if(mapFragment != null)
		{
			mapFragment.showHideFABNavigation(true);
			mapFragment.showHideViewListButton(false);
			// clear selected search result marker
			// now show all markers for list
			mapFragment.getMapSearchManager().clearMapSearchResultsProcess();

			mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.class.getSimpleName());
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
		}

		if(bottomSheetPlaceDetailManager != null)
			bottomSheetPlaceDetailManager.showBottomView(false);
		// restore the map controls
		mapFragment.iv_cross.setVisibility(View.GONE);
		mapFragment.iv_menu_icon.setVisibility(View.VISIBLE);
		mapFragment.iv_map_layer_icon.setVisibility(View.VISIBLE);
		mapFragment.layout_bottom_view_.setVisibility(View.VISIBLE);
		mapFragment.LL_searchbar.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) mapFragment.layout_bottom_view_.getLayoutParams();
		params.setMargins(0, 0, 35, 10);
		ActivityMain.showBottomBar();
	}

	/**
	 * Clears search-result markers and removes the list sheet from view. The manager is kept, so a
	 * later list push can reuse it.
	 */
	private void popUserMapSearchResultListActivity()
	{
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.class.getSimpleName());
		if(mapFragment != null)
		{
			mapFragment.showHideFABNavigation(true);
			mapFragment.showHideViewListButton(false);
			// clear selected search result marker
			// now show all markers for list
			mapFragment.getMapSearchManager().clearMapSearchResultsProcess();

			mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.class.getSimpleName());
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
		}

		if(bottomSheetSearchResultsListManager != null)
			bottomSheetSearchResultsListManager.removeBottomSheet();
	}

	/**
	 * Applies the UI for a new record and pushes it only at the end. Pruning done by the tasks
	 * therefore never removes the record being pushed. If a task throws, nothing is pushed.
	 */
	private void pushTasks(BaseUserActivity userActivity) {
		// check for fragment activity
		if(userActivity instanceof UserFragmentActivity)
		{
			UserFragmentActivity userFragmentActivity = (UserFragmentActivity) userActivity;
			performUserActivityFragmentLoadTasks(userFragmentActivity);
			if(userFragmentActivity.getFragment() instanceof BaseFragment) {
				BaseFragment baseFragment = (BaseFragment) userFragmentActivity.getFragment();
				if (baseFragment != null && baseFragment.getToolbar() != null) {
					// For the navigation form, street vision is switched off and the spacer is
					// sized to the form toolbar's height before that toolbar is configured.
					if (userFragmentActivity.getFragmentTag().equals(FragmentNavigation.TAG)) {
						FragmentMap fragmentMap = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.TAG);
						if (fragmentMap != null)
							fragmentMap.onForceSwitchingStreetVision(false);
						updateTransparentToolbarViewSizeForForm();
						updateToolbar(baseFragment.getToolbar(), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NAVIGATION_FORM);
						ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NAVIGATION_FORM);
					} else {
						updateToolbar(baseFragment.getToolbar(), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
						ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
					}
				} else if (userFragmentActivity.getFragmentTag().equals(FragmentPoiDetails.TAG)) {
					ToolbarManager.getInstance(mContext).hideToolBar(ToolbarManager.ToolBarType.MAP_TOOLBAR, 0);
					updateToolbar(baseFragment.getToolbar(), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
				}else if(userFragmentActivity.getFragmentTag().equals(FragmentAddEditPOI.TAG)){
					ToolbarManager.getInstance(mContext).hideToolBar(ToolbarManager.ToolBarType.MAP_TOOLBAR, 0);
					updateToolbar(baseFragment.getToolbar(), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
					ToolbarManager.getInstance(mContext).showToolBar(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL,0);

				}
			}
		}

		// check for search results session
		if(userActivity instanceof UserMapSearchResultListActivity)
		{
			UserMapSearchResultListActivity userMapResultActivity = (UserMapSearchResultListActivity)userActivity;
			// true makes this push prune earlier list and detail records and build the list sheet.
			performUserMapSearchResultListActivityTask(userMapResultActivity, true);
			ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAP_TOOLBAR);
			updateToolbar(userMapResultActivity.getToolbar(), ToolbarManager.ToolBarType.MAP_TOOLBAR);
		}

		//check for search detail activity
		if(userActivity instanceof UserMapSearchResultDetailActivity)
		{
			UserMapSearchResultDetailActivity userMapResultActivity = (UserMapSearchResultDetailActivity)userActivity;
			performUserMapSearchResultDetailActivityTask(userMapResultActivity, true);
			// The normal toolbar is hidden explicitly before the map toolbar is chosen, so the
			// place sheet opens under the map toolbar only.
			ToolbarManager.getInstance(mContext).hideToolBar(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL,0);
			ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAP_TOOLBAR);
			updateToolbar(userMapResultActivity.getToolbar(), ToolbarManager.ToolBarType.MAP_TOOLBAR);
		}

		//check for route activity
		if(userActivity.getClass().equals(UserMapRoutingOverviewActivity.class))
		{
			UserMapRoutingOverviewActivity userMapRoutingActivity = (UserMapRoutingOverviewActivity) userActivity;
			performUserActivityMapRoutingTasks(userMapRoutingActivity, false);

			ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NAVIGATION_FORM);
			updateToolbar(userMapRoutingActivity.getToolbar(), ToolbarManager.ToolBarType.MAIN_TOOLBAR_NAVIGATION_FORM);
		}

		//check for tbt navigation activity
		if(userActivity.getClass().equals(UserMapTBTNavigationOverviewActivity.class))
		{
			UserMapTBTNavigationOverviewActivity userMapRoutingActivity = (UserMapTBTNavigationOverviewActivity) userActivity;
			performUserActivityMapNavigationTasks(userMapRoutingActivity);

			// Only the map toolbar remains during navigation, and its properties come from the
			// navigation record.
			ToolbarManager.getInstance(mContext).hideToolBar(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL,0);
			ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAP_TOOLBAR);
			updateToolbar(userMapRoutingActivity.getToolbar(), ToolbarManager.ToolBarType.MAP_TOOLBAR);
		}

		// check for drop pin and record route
		if(userActivity instanceof UserDropPinActivity)
		{
			performDropPinActivityTask();

			ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAP_TOOLBAR);
			updateToolbar(((UserDropPinActivity)userActivity).getToolbar(), ToolbarManager.ToolBarType.MAP_TOOLBAR);
		}

		if(userActivity instanceof UserRecordRouteActivity) {
			performRecordedRouteActivityTask();

			ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAP_TOOLBAR);
			updateToolbar(((UserRecordRouteActivity) userActivity).getToolbar(), ToolbarManager.ToolBarType.MAP_TOOLBAR);
		}

		// check for location
		if(userActivity.getClass().equals(UserMapLocationActivity.class))
		{
			UserMapLocationActivity mapLocationActivity = (UserMapLocationActivity) userActivity;
			performUserMapLocationActivityTask(mapLocationActivity);
			updateToolbar(mapLocationActivity.getToolbar(), ToolbarManager.ToolBarType.MAP_TOOLBAR);
		}

		// check for CNG pak
		if(userActivity instanceof UserMapCNGPakActivity)
		{
			// CNG mode hides the normal toolbar and uses the map toolbar. The stack has already
			// been pruned of search records by performCNGPakTasks.
			performCNGPakTasks();

			ToolbarManager.getInstance(mContext).hideToolBar(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL ,0);
			ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAP_TOOLBAR);
			updateToolbar(((UserMapCNGPakActivity) userActivity).getToolbar(), ToolbarManager.ToolBarType.MAP_TOOLBAR);
		}

		if(userActivity instanceof UserMapCngResultListActivity)
		{
			UserMapCngResultListActivity userMapResultActivity = (UserMapCngResultListActivity) userActivity;
			performUserMapCngResultListActivityTask(userMapResultActivity);
			ToolbarManager.getInstance(mContext).hideToolBar(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL,0);
			ToolbarManager.getInstance(mContext).hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAP_TOOLBAR);
			updateToolbar(userMapResultActivity.getToolbar(), ToolbarManager.ToolBarType.MAP_TOOLBAR);
		}

		// Resizes the spacer for the toolbar chosen above. The push follows, so peekTasks and
		// getLastUserActivity see the new record only after its UI is set.
		updateTransparentToolbarViewSize();
		mStackUserActivities.push(userActivity);
	}

	/**
	 * Removes detail records from the stack by index and dismisses the place-sheet dialog for each
	 * one removed. It then disposes the place manager and sets it to null.
	 */
	private void removeAllMapSearchDetailActivity() {
		for (int i = 0; i < mStackUserActivities.size(); i++)
		{
			if(mStackUserActivities.get(i) instanceof UserMapSearchResultDetailActivity)
			{
				removeSlidingPanelListeners();
				mStackUserActivities.remove(i);
			}
		}

		if(bottomSheetPlaceDetailManager != null)
		{
			bottomSheetPlaceDetailManager.dispose();
			bottomSheetPlaceDetailManager = null;
		}
	}

	/**
	 * Removes list records from the stack, then disposes the list-sheet manager and nulls it, so
	 * the next list push creates a new one.
	 */
	private void removeAllMapSearchListActivity(){
		for (int i = 0; i < mStackUserActivities.size(); i++)
		{
			if(mStackUserActivities.get(i) instanceof UserMapSearchResultListActivity)
			{
				mStackUserActivities.remove(i);
			}
		}

		if(bottomSheetSearchResultsListManager != null)
		{
			bottomSheetSearchResultsListManager.dispose();
			bottomSheetSearchResultsListManager = null;
		}
	}

	/**
	 * List records are removed first, then detail records. Both sheet managers end up disposed and
	 * null.
	 */
	private void removeListAndDetailActivities() {
		removeAllMapSearchListActivity();
		removeAllMapSearchDetailActivity();
	}

	private void removeSlidingPanelListeners()
	{
		if(bottomSheetPlaceDetailManager != null)
		{
			bottomSheetPlaceDetailManager.dismissAlertDialog();
		}
	}

	/**
	 * Toolbar properties are applied only when the context is ActivityMain and its static toolbar
	 * manager exists. Otherwise the call does nothing.
	 */
	private void updateToolbar(ToolbarProperties toolbarProperties, ToolbarManager.ToolBarType toolBarType)
	{
		if(mContext instanceof ActivityMain)
		{
			if(ActivityMain.mToolbarManager != null)
			ActivityMain.mToolbarManager.updateToolbarProperties(toolbarProperties, toolBarType);
		}
	}

	/**
	 * Sizes the spacer from the navigation-form toolbar's current height, read at once rather than
	 * after layout. Any exception, such as no map fragment being registered, is caught and
	 * ignored.
	 */
	private void updateTransparentToolbarViewSizeForForm() {
		try {
			FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.class.getSimpleName());
			mapFragment.updateTransparentToolbarViewSize(ToolbarManager.getInstance(mContext)
					.getToolbar(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NAVIGATION_FORM).getHeight());
		}
		catch (Exception exp){
		}
	}

	/**
	 * Empties both the fragment back stack and the record stack without running any per-type
	 * teardown, so map markers and sheets are left as they are.
	 */
	public void clearAll() {
		this.mMyFragmentNavigator.popBackStackFull();
		this.mStackUserActivities.clear();
	}

	/**
	 * Pops the fragment back stack down to its root, then drops every record above index 0. No
	 * teardown runs for the dropped records.
	 */
	public void clearExceptRoot(){
		this.mMyFragmentNavigator.popBackStackExceptRoot();
		clearStackExceptFirstElement();
	}

	public BottomSheetPlaceDetailManager getBottomSheetPlaceDetailManager() {
		return bottomSheetPlaceDetailManager;
	}

	public BottomSheetSearchResultsListManager getBottomSheetSearchResultsListManager() {
		return bottomSheetSearchResultsListManager;
	}

	/**
	 * The number of records on the stack, root included. peekTasks compares it with 1 to detect
	 * the home state.
	 */
	public int getCount(){
		return mStackUserActivities.size();
	}

	/**
	 * Peek on an empty stack throws. That is caught and logged, and null is returned instead.
	 */
	public BaseUserActivity getLastUserActivity(){
		try{
			return mStackUserActivities.peek();
		}catch(Exception exp){
			CommonUtilities.log_e(TAG, "getLastUserActivity(): " + exp.toString());
		}

		return null;
	}

	public MyFragmentNavigator getMyFragmentNavigator() {
		return mMyFragmentNavigator;
	}

	/**
	 * Index 0 is the bottom, or root. An index outside the stack throws from the underlying
	 * Vector.
	 */
	public BaseUserActivity getUserActivityAtIndex(int position){
		return mStackUserActivities.get(position);
	}

	/**
	 * Returns the field itself, so callers that change it change this navigator's stack.
	 */
	public Stack<BaseUserActivity> getUserActivityStack() {
		return mStackUserActivities;
	}

	/**
	 * Scans the whole stack and keeps the last match, which is the topmost one. For tags A, B, A
	 * from the bottom, it returns the record at index 2. It returns null when no match exists.
	 */
	public UserFragmentActivity getUserFragmentActivityForTag(String userFragmentTag){
		UserFragmentActivity userFragmentActivity = null;
		for (int i = 0; i < mStackUserActivities.size(); i++)
		{
			if((mStackUserActivities.get(i) instanceof UserFragmentActivity) && ((UserFragmentActivity)mStackUserActivities.get(i)).getFragmentTag().equals(userFragmentTag))
				userFragmentActivity = (UserFragmentActivity) mStackUserActivities.get(i);
		}

		return userFragmentActivity;
	}

	/**
	 * Pops size minus one times, so a stack of 4 gets 3 pops and keeps its root. Each pop runs the
	 * full popUserActivity, including peekTasks, and then search sheet managers are disposed for
	 * search records.
	 */
	public void popAllUserActivitiesExceptRoot(){
		for(int count = mStackUserActivities.size() - 1; count > 0 ; count--){
			BaseUserActivity baseUserActivity = popUserActivity();
			if(baseUserActivity != null){
				if(baseUserActivity instanceof UserMapSearchResultDetailActivity ||
						baseUserActivity instanceof UserMapSearchResultListActivity){
					if(bottomSheetSearchResultsListManager != null){
						bottomSheetSearchResultsListManager.dispose();
						bottomSheetSearchResultsListManager = null;
					}
					if(bottomSheetPlaceDetailManager != null){
						bottomSheetPlaceDetailManager.dispose();
						bottomSheetPlaceDetailManager = null;
					}
				}
				// Fragment lifecycle callbacks are called directly on each popped fragment. Each
				// call sits in its own try block, so a failure in one does not stop the other.
				if(baseUserActivity instanceof UserFragmentActivity) {
					try {
						((UserFragmentActivity) baseUserActivity).getFragment().onDestroyView();
					} catch (Exception exp) {
					}
					try {
						((UserFragmentActivity) baseUserActivity).getFragment().onDestroy();
					} catch (Exception exp) {
					}
				}
			}
		}
	}

	/**
	 * Leaves route preview by hiding route indicators, restoring the FAB and clearing the
	 * navigation overlay. popTasks calls this for the exact routing class.
	 */
	public void popMapRoutingOverviewActivity()
	{
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.TAG);

		if(mapFragment != null)
		{
			mapFragment.getMapRouteOverviewManager().hideRouteIndicators();
			mapFragment.showHideFABNavigation(true);
			// reset ui controls for exiting navigation
			mapFragment.getMapTurnByTurnNavigationManager().clearMapForNavigationProcess();
			mMyFragmentNavigator.hideAllFragmentsExceptTag(FragmentMap.class.getSimpleName());
		}
		else
		{
			CommonUtilities.log_e(TAG, mContext.getString(R.string.map_screen_not_exists));
			CommonUtilities.toastShort(mContext, mContext.getString(R.string.something_wrong_please_restart_app));
		}
	}

	/**
	 * Pops and tears down the top record, then restores the new top. When nothing was popped and
	 * the map's cross icon is visible, that icon is clicked instead, so back still closes the
	 * current map view.
	 */
	public BaseUserActivity popUserActivity(){
		BaseUserActivity popUserActivity = popTasks();
		if(popUserActivity == null && mContext instanceof ActivityMain){
			FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.TAG);
			if(mapFragment != null && mapFragment.iv_cross.getVisibility()==View.VISIBLE)
				mapFragment.iv_cross.performClick();
		}
		peekTasks();
		return popUserActivity;
	}

	/**
	 * The only public way to push. The UI work runs inside pushTasks before the record lands on
	 * the stack.
	 */
	public void pushUserActivity(BaseUserActivity userActivity){
		mLastBaseUserActivity = userActivity;
		pushTasks(userActivity);
	}

	/**
	 * Needs at least two records. It looks at the record second from the top. If that is a detail,
	 * both list and detail records are pruned. Otherwise only detail records are pruned.
	 */
	public void removeAllMapSearchDetailActivities(){
		if(mStackUserActivities.size() < 2)
			return;

		if(mStackUserActivities.get(mStackUserActivities.size() - 2) instanceof UserMapSearchResultDetailActivity){
			removeListAndDetailActivities();
		}
		else{
			removeAllMapSearchDetailActivity();
		}
	}

	/**
	 * Goes through the static navigator held by ActivityMain to remove the current place sheet. It
	 * then asks the map fragment to show the detail panel for the given place, but only when the
	 * fragment is added and has a view.
	 */
	public void restartBottomSheetPlaceDetail(Place place){
		if(ActivityMain.getUserActivityNavigator() == null)
			return;

		if(ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager() != null)
			ActivityMain.getUserActivityNavigator().getBottomSheetPlaceDetailManager().removeBottomSheet();

		FragmentMap mapFragment = (FragmentMap) getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
		if(mapFragment != null && mapFragment.isAdded() && mapFragment.getView() != null) {
			mapFragment.showSlidingPanelDetail(place);
		}
	}

	/**
	 * Replaces the held place-sheet manager without disposing the previous one.
	 */
	public void setBottomSheetPlaceDetailManager(BottomSheetPlaceDetailManager bottomSheetPlaceDetailManager) {
		this.bottomSheetPlaceDetailManager = bottomSheetPlaceDetailManager;
	}

	/**
	 * Defers the height read until the visible toolbar has been laid out, because before layout
	 * its height can be 0. The map fragment is looked up now and used when layout completes.
	 */
	public void updateTransparentToolbarViewSize() {
		FragmentMap mapFragment = (FragmentMap) mMyFragmentNavigator.getFragmentForTag(FragmentMap.class.getSimpleName());
		final Toolbar currentVisibleToolbar = ToolbarManager.getInstance(mContext).getCurrentVisibleToolbar();

		if (currentVisibleToolbar != null) {
			currentVisibleToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new
					 ViewTreeObserver.OnGlobalLayoutListener()
					 {
						 @Override
						 public void onGlobalLayout() {
							 // The listener removes itself on its first callback, so each call to
							 // this method resizes the spacer once.
							 currentVisibleToolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							 // Ready, move UI
							 int currentToolbarHeight = currentVisibleToolbar.getHeight();
							 if (mapFragment != null)
							 mapFragment.updateTransparentToolbarViewSize(currentToolbarHeight);
						 }
					 }
			);
		}
	}

	/**
	 * The call in performUserMapSearchResultListActivityTask binds to this overload, because its
	 * argument's static type is the list activity. It shows the results list sheet in the map
	 * fragment's view, as the detail overload shows the place sheet.
	 */
	private void performTaskForSlidingPanel(UserMapSearchResultListActivity userMapResultActivity) {
		// Only builds the sheet when the map fragment is added and has a view. Otherwise no list
		// sheet appears for this record.
		FragmentMap mapFragment = (FragmentMap) getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
		if(mapFragment != null && mapFragment.isAdded() && mapFragment.getView() != null) {
			if(bottomSheetSearchResultsListManager == null)
				bottomSheetSearchResultsListManager = new BottomSheetSearchResultsListManager(mapFragment.getContext());
			// The sheet is attached to the coordinator layout found in the map fragment's view.
			// The same manager instance is reused across pushes until it is disposed.
			bottomSheetSearchResultsListManager.createAndShowBottomSheet(mapFragment.getView().findViewById(R.id.coordinatorlayout), userMapResultActivity, true);
		}
	}
}
