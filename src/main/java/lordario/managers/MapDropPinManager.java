/*
 * Runs the drop-pin mode of a map screen. A dropped location is reverse geocoded by a place-info
 * service into a Place, the result fills one of two info bars, and a tick or done button confirms
 * it. Confirming captures a screenshot and hands the Place plus the image path to the IMapDropPin
 * listener. The mPlace field carries the shown place from the geocode response to the confirm
 * click and is cleared after each confirmation. A search box, set up by showDropPinControls and
 * filled by populateSearchView, lets the user jump the camera to a suggested place;
 * populateSearchView needs that setup to have run first.
 */
package lordario.managers;

import android.app.Activity;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.tarek360.instacapture.Instacapture;
import com.tarek360.instacapture.listener.ScreenCaptureListener;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.FragmentSearch;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;
import com.telvino.CameraPosition;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.SceneUpdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import lordario.adapters.CursorAdapterSearchSuggestions;
import lordario.constants.AppConstants;
import lordario.constants.URLManager;
import lordario.helper.AddStopHelper;
import lordario.interfaces.IGeoCode;
import lordario.interfaces.IMapDropPin;
import lordario.libPackages.tangram.layers.TangramLayerMarker;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.libPackages.volley.RequestManager;
import lordario.network.NetworkCallsHandler;
import lordario.network.NetworkCallsProvider;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.Place;
import lordario.structures.userActivities.UserDropPinActivity;
import lordario.utils.AppUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.FileUtils;
import lordario.utils.StringUtils;
import lordario.utils.TypeFaceUtils;
import lordario.widgets.ClearableAutoCompleteTextView;

/**
 * Only the four-argument constructor creates the marker layer and binds the views, so most methods
 * here need an instance built that way.
 */
public class MapDropPinManager {

    /**
     * Prefix for the log line written when a geocode response arrives.
     */
    private static final String TAG = "MapDropPinManager";
    /**
     * Receives the confirmed place and the screenshot path from the capture listener; it stays
     * null when the activity-only constructor is used.
     */
    private final IMapDropPin iMapDropPin;
    /**
     * When non-empty, this value replaces the geocoded place name in both title views of the
     * private geocode path. Because it is public and static, every instance shares it.
     */
    public static String addressfrom="";
    //Present Draped Place Object At Given Time
    private Place mPlace = null;

    // UI Views
    private ClearableAutoCompleteTextView mSearchView;
    private TextView tvLocationText;
    private TextView tvLocationAddress;
    /**
     * The bottom view's margins are switched between 20/430 while the home/work bar is shown and
     * 35/10 after a cancel.
     */
    public RelativeLayout layout_bottom_view_, iv_map_layer_icon;
    public ImageView iv_cross;
    public CardView btn_done, btn_search;
    private TextView tvLocation_Text, tvLocation_Address, tvLocationLatlong;
    private LinearLayout home_work_layout ;
    private ImageView location_icon ;
    // Location Info Bar
    private LinearLayout llLocationInfoBar;
    // Location Info Bar With Search
    private LinearLayout llLocationInfoBarWithSearch;

    /**
     * Created on the first populateSearchView call; each later call swaps its cursor, and each
     * text change filters it.
     */
    private CursorAdapterSearchSuggestions mCursorAdapterSearch;
    /**
     * The watcher is kept in a field so that exactly this instance can be removed before a new one
     * is added and again on dispose. Without it, repeated setups would stack several watchers on
     * the box.
     */
    private TextWatcher mSearchTextWatcher;

    private Activity mActivity;
    private boolean search = true;
    /**
     * Set through setDropPinType. The search button sends "office" only for the exact value
     * "office"; any other value, including the empty default, sends "home".
     */
    private String type = "";

    /**
     * Only dismissed, and only when non-null, at the end of the private geocode request.
     */
    private MaterialDialog progressDialog;
    private MapController mapController;
    private View view;

    //ArrayList of Places available for Search
    private final ArrayList<Place> mPlaces = new ArrayList<>();
    /**
     * Stays null with the activity-only constructor. The confirm handlers check for null before
     * removing the marker, but removeAllGraphicsFromMap and the search-results loader call it
     * directly.
     */
    private final TangramLayerMarker tangramLayerDropPin;

    /**
     * Leaves the marker layer, listener, map controller and views unset. This suits only the
     * public geocode-with-callback overload, which reads the activity but none of those fields.
     */
    public MapDropPinManager(Activity activity) {
        mActivity = activity;
        tangramLayerDropPin = null;
        iMapDropPin = null;
    }

    /**
     * Builds the marker layer on the given controller before binding the views. initViews
     * dereferences its findViewById results at once, so the view must contain every id it looks
     * up.
     */
    public MapDropPinManager(Activity activity, View view, MapController controller,
                             IMapDropPin iMapDropPin) {
        mActivity = activity;
        this.iMapDropPin = iMapDropPin;
        this.mapController = controller;
        this.view = view;
        tangramLayerDropPin = new TangramLayerMarker(controller);

        initViews(view);
    }

    /**
     * Displays UI Loading View On The Map For The User Convenience With A
     * Message
     *
     * @param show    : Show or Hide Loading View
     * @param message : Message To Display With Loading Progress Bar
     */
    public void showLoadingView(boolean show, String message) {

        // The show flag only reaches the fragment's loading view. The bottom bar is hidden and the
        // menu icon is swapped for the cross icon on both show and hide calls.
        FragmentMap fragment;

        // Every step runs inside one try that ignores its exception. A failure partway through
        // leaves the later steps undone and reports nothing.
        try {

            fragment = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);

            if (fragment != null)
                fragment.showHideLoadingView(show, message);

            // Hide Bottom Bar
            ActivityMain.hideBottomBar();

            fragment.iv_menu_icon.setVisibility(View.GONE);

            fragment.iv_cross.setVisibility(View.VISIBLE);

        } catch (Exception ignored) {
        }

    }

    /**
     * Binds the shared views, starts all drop-pin panels hidden, and attaches the cancel, search,
     * tick and done handlers. The tick and done handlers both read mPlace at click time.
     */
    private void initViews(View view) {


        TypeFaceUtils typeFaceUtils = new TypeFaceUtils(mActivity);
        layout_bottom_view_ = view.findViewById(R.id.layout_bottom_view_);
        iv_map_layer_icon = view.findViewById(R.id.iv_map_layer_icon);
        iv_cross = view.findViewById(R.id.iv_cross);
        home_work_layout = view.findViewById(R.id.home_work_layout);
        // Location Info Views
        llLocationInfoBar = view.findViewById(R.id.ll_droppin_location_selection_bar);
        // Location Info Views -With Search
        llLocationInfoBarWithSearch = view.findViewById(R.id.ll_droppin_location_selection_bar_with_search);

        // Both bars stay hidden until a geocode response, or performDroppedPinTasks_new, decides
        // which one to show.
        llLocationInfoBar.setVisibility(View.GONE);
        // Location Info Views -With Search
        llLocationInfoBarWithSearch.setVisibility(View.GONE);
        home_work_layout.setVisibility(View.GONE);
        tvLocationText = view.findViewById(R.id.tv_droppin_location_text);
        tvLocationAddress = view.findViewById(R.id.tv_droppin_location_addr);

        tvLocation_Text = view.findViewById(R.id.tv_location_text);
        tvLocation_Address = view.findViewById(R.id.tv_location_addr);
        tvLocationLatlong = view.findViewById(R.id.tv_location_latlong);


        location_icon = view.findViewById(R.id.location_icon) ;

        btn_search =  view.findViewById(R.id.btn_search);
        btn_done = view.findViewById(R.id.btn_done);

        ImageView iv_confirm = view.findViewById(R.id.iv_droppin_location_yes);
        ImageView iv_cancel = view.findViewById(R.id.iv_droppin_location_no);


        // Only the plain bar's title gets the medium typeface; the home/work bar's views keep
        // their layout defaults.
        typeFaceUtils.setHelveticaNeueMedium(tvLocationText);



        // Detect No Place Selection On Map - Cancel LocationInfoBar
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling hides all three panels and empties SUB_CAT_NAME. That empty value
                // stops the next geocode from tagging its place as home or work.
                llLocationInfoBar.setVisibility(View.GONE);
                home_work_layout.setVisibility(View.GONE);
                llLocationInfoBarWithSearch.setVisibility(View.GONE);
                AppConstants.SUB_CAT_NAME = "";
                FragmentMap fragment = null;

                // The map fragment is found by tag through the navigator. If the result is not a
                // FragmentMap, nothing beyond hiding the panels happens.
                Fragment mFragment = ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
                if (mFragment instanceof FragmentMap) {
                    fragment = (FragmentMap) mFragment;
                    MapRouteOverviewManager mapRouteOverviewManager = fragment.getMapRouteOverviewManager();

                    fragment.showHideAddMissingPlaceViews(true);

                    // While an add-stop flow is active, two entries are popped off the user
                    // activity stack instead of closing drop pin through the cross button.
                    if (AddStopHelper.checkIfAddStopRequired()) {
                        AppConstants.searchMenuClicked = false;
                        ActivityMain.mUserActivityNavigator.popUserActivity();
                        ActivityMain.mUserActivityNavigator.popUserActivity();
                    } else {
                        // The cast assumes the top user activity is the drop-pin one whenever no
                        // add-stop is required.
                        UserDropPinActivity activity = (UserDropPinActivity) ActivityMain.mUserActivityNavigator.getLastUserActivity();

                        // Drop pins opened from anywhere except "FragmentSearch" close by
                        // simulating a tap on the map fragment's cross icon.
                        if (!activity.getDropPinType().equals("FragmentSearch")) {
                            fragment.iv_cross.performClick();

                        } else {
                            // Inside this branch the type is already "FragmentSearch", so the
                            // choice rests on the route overview. With a started route, two stack
                            // entries are popped. Otherwise the cross tap closes drop pin and the
                            // normal map controls are shown again.
                            if ((activity.getDropPinType()).equals("FragmentSearch") && mapRouteOverviewManager != null && mapRouteOverviewManager.isRouteStarted()) {
                                AppConstants.searchMenuClicked = false;
                                ActivityMain.mUserActivityNavigator.popUserActivity();
                                ActivityMain.mUserActivityNavigator.popUserActivity();
                            } else {
                                fragment.iv_cross.performClick();

                                fragment.layout_bottom_view_.setVisibility(View.VISIBLE);
                                fragment.ll_bottom.setVisibility(View.VISIBLE);
                                fragment.LL_searchbar.setVisibility(View.VISIBLE);
                                fragment.iv_menu_icon.setVisibility(View.VISIBLE);
                                //when drop pin cancell clicked
                                RelativeLayout.LayoutParams params1 = (
                                        RelativeLayout.LayoutParams) fragment.layout_bottom_view_.getLayoutParams();
                                // Sets the bottom view's margins to right 35 and bottom 10 pixels,
                                // replacing the 20/430 used while the home/work bar is visible.
                                params1.setMargins(0, 0, 35, 10);
                            }
                        }

                    }
                }
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Sets the shared home/work flag before opening search; the done button clears it
                // again.
                AppConstants.home_work = true;
                // Start Search
                Bundle bundle = new Bundle();
                // Tells the search screen which action to start with. The drop-pin type tells it
                // whether the result is for office or home.
                bundle.putString("key_action", "action_search_recent");
                if(type.equals("office")) {
                    bundle.putString("dropPinType", "office");
                }
                else {
                    bundle.putString("dropPinType", "home");
                }
                // The tick and cancel paths reset this flag to false.
                AppConstants.searchMenuClicked = true;
                ActivityMain.hideBottomBar();
                Fragment fragment = new FragmentSearch();
                fragment.setArguments(bundle);
                // Pushes the new search fragment as a user fragment activity under its class's
                // simple name.
                ActivityMain.addUserFragmentActivity(fragment, FragmentSearch.class.getSimpleName());

            }
        });


        // Detect Place Selection On Map - Set Marker To That Place
        iv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mPlace is set only by a successful private geocode or by
                // performDroppedPinTasks_new. It is null while a geocode request is pending, so
                // clicking then only shows the toast.
                if (mPlace != null) {


                    ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
                    AppConstants.SUB_CAT_NAME = "" ;
                    // Both shared flags are reset here, before the drop-pin check, so they are
                    // cleared even when the top activity is not a drop-pin one.
                    AppConstants.searchMenuClicked = false;

                    // The comparison uses class equality, not instanceof. When the top user
                    // activity is of any other class, nothing happens and mPlace is kept.
                    Class<?> clazz = ActivityMain.mUserActivityNavigator.
                            getLastUserActivity().getClass();

                    if (clazz.equals(UserDropPinActivity.class)) {

                        UserDropPinActivity activity = (UserDropPinActivity) ActivityMain.mUserActivityNavigator.getLastUserActivity();

                        // For pins opened from search, the place's coordinates are compared with
                        // the service's last location using LngLat.equals. Place keeps longitude
                        // in X and latitude in Y. A match blocks confirmation and asks the user to
                        // move the pin.
                        if (activity.getDropPinType().equals("FragmentSearch")) {
                            LngLat position = new LngLat();
                            LngLat geoPoint = new LngLat();
                            position.latitude = mPlace.getY();
                            position.longitude = mPlace.getX();
                            geoPoint.longitude = LocationService.mLocation.getLongitude();
                            geoPoint.latitude = LocationService.mLocation.getLatitude();

                            if (position.equals(geoPoint)) {
                                CommonUtilities.toastShort(mActivity, "Move the dropped pin to choose the location");
                                return;
                            }
                        }


                        // The analytics event is sent only when the user activity stack holds
                        // exactly four entries.
                        if (ActivityMain.getUserActivityNavigator().getUserActivityStack().size() == 4) {
                            MyApplication.sendActionEvent("NavigationForm ChooseOnMap DropPin/OnMapTap address selection", "Navigation_Feature");
                        }

                        // Perform Destination Location Selection Tasks
                        performUserLocationSelectionTasks(mPlace);

                        // The screenshot capture was only started by the call above; its listener
                        // runs later. So the panels are hidden here before the listener is called.
                        llLocationInfoBar.setVisibility(View.GONE);
                        home_work_layout.setVisibility(View.GONE);
                        llLocationInfoBarWithSearch.setVisibility(View.GONE);

                        // The scene reload is started off the main thread. It reloads the map's
                        // YAML with global.poiStatus set to "true".
                        AsyncTask.execute(() -> {
                            updateScene() ;

                        });

                        // The capture listener holds the place passed to it as an argument, so
                        // clearing the field here does not change what the listener delivers.
                        mPlace = null;

                        // The null check covers instances whose marker layer was never created.
                        if (tangramLayerDropPin != null)
                            tangramLayerDropPin.removeMarkerFromLayer();

                    }
                } else {
                    CommonUtilities.toastShort(mActivity, "Please move map to select location");
                }
            }

            // Reloads the map scene asynchronously from the YAML path with the single update
            // global.poiStatus = "true"; the done button's copy applies the same update.
            private void updateScene() {
                ArrayList<SceneUpdate> sceneUpdates = new ArrayList<>();
                sceneUpdates.add(new SceneUpdate("global.poiStatus", "true"));
                mapController.loadSceneFileAsync(AppUtils.getYamlPath(mActivity, true), sceneUpdates);

            }
        });

        // Runs the same confirm flow as the tick icon. The differences are that it clears the
        // home/work flag instead of the search-menu flag, and it starts the scene reload through a
        // lambda.
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mPlace != null) {
                    // Resets the flag that the search button set, since a place is now being
                    // chosen.
                    AppConstants.home_work = false ;
                    AppConstants.SUB_CAT_NAME = "";
                    Class<?> clazz = ActivityMain.mUserActivityNavigator.
                            getLastUserActivity().getClass();

                    if (clazz.equals(UserDropPinActivity.class)) {

                        UserDropPinActivity activity = (UserDropPinActivity) ActivityMain.mUserActivityNavigator.getLastUserActivity();

                        if (activity.getDropPinType().equals("FragmentSearch")) {
                            LngLat position = new LngLat();
                            LngLat geoPoint = new LngLat();
                            position.latitude = mPlace.getY();
                            position.longitude = mPlace.getX();
                            geoPoint.longitude = LocationService.mLocation.getLongitude();
                            geoPoint.latitude = LocationService.mLocation.getLatitude();

                            if (position.equals(geoPoint)) {
                                CommonUtilities.toastShort(mActivity, "Move the dropped pin to choose the location");
                                return;
                            }
                        }


                        if (ActivityMain.getUserActivityNavigator().getUserActivityStack().size() == 4) {
                            MyApplication.sendActionEvent("NavigationForm ChooseOnMap DropPin/OnMapTap address selection", "Navigation_Feature");
                        }

                        // Perform Destination Location Selection Tasks
                        performUserLocationSelectionTasks(mPlace);

                        llLocationInfoBar.setVisibility(View.GONE);
                        home_work_layout.setVisibility(View.GONE);
                        llLocationInfoBarWithSearch.setVisibility(View.GONE);

                        // The reload runs on a background executor so the scene load request does
                        // not hold up the click handler.
                        AsyncTask.execute(() -> updateScene());

                        mPlace = null;

                        if (tangramLayerDropPin != null)
                            tangramLayerDropPin.removeMarkerFromLayer();

                    }
                } else {
                    CommonUtilities.toastShort(mActivity, "Please move map to select location");
                }
            }


            // Reloads the map scene asynchronously with global.poiStatus = "true", matching the
            // tick handler's own helper.
            private void updateScene() {
                ArrayList<SceneUpdate> sceneUpdates = new ArrayList<>();
                sceneUpdates.add(new SceneUpdate("global.poiStatus", "true"));
                mapController.loadSceneFileAsync(AppUtils.getYamlPath(mActivity, true), sceneUpdates);

            }
        });

    }


    /**
     * Initialise the search view - the search text box & the go/search button
     *
     * @param mapDropPinView current FragmentMap View
     */
    private void initAndShowSearchView(View mapDropPinView, List<Place> places) {

        // Set Drop Pin Search View Reference
        mSearchView = mapDropPinView.findViewById(R.id.actv_map_drop_pin_search);
        // With a threshold of 1, suggestions can drop down after the first typed character.
        mSearchView.setThreshold(1);

        // showDropPinControls passes an empty list, which passes this check. The suggestion rows
        // arrive later through populateSearchView.
        if (mSearchView != null && places != null) {
            // Show Map Drop Pin Map Search View
            showSearchView(true);

            // Set Listeners
            mSearchView.removeTextChangedListener(mSearchTextWatcher);
            // Each change first goes to the widget's own onTextChangedListener, then to
            // onSearchTextChanged with the full current text. So both the local filter and the
            // server query see the whole string.
            mSearchTextWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mSearchView.onTextChangedListener(s);
                    onSearchTextChanged(mSearchView.getText().toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            mSearchView.addTextChangedListener(mSearchTextWatcher);

            mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                    // Hides the soft keyboard as soon as a suggestion is picked.
                    CommonUtilities.hideShowSoftKeyboardFromView(mActivity, mSearchView, true);

                    MyApplication.sendActionEvent("NavigationForm ChooseOnMap SearchSuggestion list item selection", "Navigation_Feature");

                    if (mActivity != null) {
                        if (mActivity instanceof ActivityMain) {
                            Fragment fragment = ActivityMain.getUserActivityNavigator()
                                    .getMyFragmentNavigator().getFragmentForTag(FragmentMap.TAG);
                            if (fragment != null && fragment instanceof FragmentMap) {
                                // The clicked row's position is used as an index into mPlaces.
                                // populateSearchView fills that list in the same order as the
                                // cursor rows.
                                final Place place = mPlaces.get(position);

                                mSearchView.setText(place.getName());

                                // Setting the selection is posted so it runs after setText has
                                // been applied, leaving the caret at the end of the name.
                                mSearchView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSearchView.setSelection(place.getName().length());
                                    }
                                });

                                if (StringUtils.isValidString("" + place.getX())
                                        && StringUtils.isValidString("" + place.getY())) {
                                    // POI and HOUSE types, in any letter case, zoom to 19; any
                                    // other type zooms to 13. For example, type "poi" gives 19 and
                                    // "CITY" gives 13.
                                    float zoom = (place.getType().equalsIgnoreCase("POI") ||
                                            place.getType().equalsIgnoreCase("HOUSE")) ?
                                            19.0f : 13.0f;

                                    CameraPosition cameraPosition = mapController.getCameraPosition();
                                    // The camera eases to the place over 1000 ms and keeps its
                                    // current tilt and rotation; only position and zoom change.
                                    TangramMapViewUtils.setCameraPositionEased(mapController,
                                            new LngLat(place.getX(), place.getY()),
                                            zoom, cameraPosition.getTilt(),
                                            cameraPosition.getRotation(), 1000, null);
                                }
                            }
                        }
                    }
                }

            });

            //When user ends editing search field inform keyboard to hide
            mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Only the IME search action is consumed here, and it just hides the keyboard.
                    // Returning false for other actions leaves them to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Hide Soft Keyboard
                        CommonUtilities.hideShowSoftKeyboardFromView(mActivity, mSearchView, true);
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Shows/Hide Search View which enables user to search for place to navigate to through him / server
     *
     * @param mapDropPinView      Fragment Map Instance View Reference
     * @param showAutoCompleteTV  To Show/Hide Map Search View In DropPin Mode
     * @param destinationPlaceArr Places For The Search View
     */
    private void showHideMapDropPinSearchView(View mapDropPinView, boolean showAutoCompleteTV, List<Place> destinationPlaceArr) {
        // Parameter Null Check
        if (mapDropPinView == null)
            return;

        // Check : AutoCompleteTextView
        if (showAutoCompleteTV) {
            // Clear Search View
            clearSearchView();

            // Init. The Drop Pin Mode Search View
            initAndShowSearchView(mapDropPinView, destinationPlaceArr);
        } else {
            // With true, disposeSearchView hides the box and drops the reference. A later show
            // must look the view up again through initAndShowSearchView.
            disposeSearchView(true);
        }
    }

    /**
     * Clears the focus, list selection and text of the search view
     */
    private void clearSearchView() {
        // This is a no-op before the search view is set up or after it has been disposed.
        if (mSearchView == null) {
            return;
        }

        mSearchView.clearFocus();

        mSearchView.clearListSelection();

        // Clearing the editable goes through any attached text watcher. If one is still attached,
        // this issues a search for the empty string.
        mSearchView.getText().clear();
    }

    /**
     * Disposes Search View Container
     *
     * @param showMapLegends : True To Hide The Search View
     */
    private void disposeSearchView(boolean showMapLegends) {

        // The text is cleared while the watcher is still attached; the listeners and the adapter
        // are detached after that.
        if (mSearchView == null) {
            return;
        }

        // Clear Search View
        clearSearchView();

        mSearchView.setOnItemSelectedListener(null);

        mSearchView.setOnEditorActionListener(null);

        // This removes the same watcher instance stored in mSearchTextWatcher, so the box keeps no
        // stale listener.
        mSearchView.removeTextChangedListener(mSearchTextWatcher);

        // Remove Places Adapter
        mSearchView.setAdapter(null);

        // true hides the box and false leaves it visible. Either way, the reference is dropped
        // just after.
        showSearchView(!showMapLegends);

        // Free Up Reference
        mSearchView = null;

    }

    /**
     * Show/Hide Map Drop Pin Search View
     *
     * @param show
     */
    private void showSearchView(boolean show) {
        // This check lets callers toggle visibility without first knowing whether the search view
        // has been set up.
        if (mSearchView == null) {
            return;
        }

        // GONE, unlike INVISIBLE, also removes the box from layout while it is hidden.
        mSearchView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The text takes two paths. It filters the current adapter's cursor locally, and it goes to
     * ActivityMain's search manager as a query with the flag set to true. populateSearchView is
     * the entry that replaces the adapter's rows with a new place list.
     */
    private void onSearchTextChanged(String s) {


        if (mCursorAdapterSearch != null) {
            mCursorAdapterSearch.getFilter().filter(s);
        }

        if (mActivity != null) {

            if (mActivity instanceof ActivityMain) {
                ((ActivityMain) mActivity).getSearchManager().querySearch(s, true);
            }
        }
    }

    /**
     * Takes a screenshot and passes it with the selected place to the drop pin listener
     *
     * @param selectedPlace - The selected place by user
     */

    private void performUserLocationSelectionTasks(Place selectedPlace) {

        // The place reaches the listener only from inside onCaptureComplete. A failed capture, or
        // any exception while writing the file, means onMapDropPinSelected is never called for
        // this selection.
        ScreenCaptureListener screenCaptureListener = new ScreenCaptureListener() {
            @Override
            public void onCaptureComplete(@NotNull Bitmap bitmap) {
                // The current time in milliseconds makes each file name distinct, so consecutive
                // captures do not overwrite each other.
                String strImageName = "TPLMaps-Screenshot-" + System.currentTimeMillis() + ".jpg";

                File imagePath = FileUtils.getTempScreenshotsDirectory(mActivity);

                String imagePathRe = imagePath.getPath();

                File newFile = new File( imagePathRe+ File.separator +strImageName);

                try {
                    // A file with the same name is deleted and created again before the bitmap is
                    // written.
                    if (newFile.exists()) {
                        newFile.delete();
                        newFile = new File(imagePathRe, strImageName);
                        newFile.createNewFile();

                        String fileInfo = "" + newFile + ",Bitmap= " + strImageName;
                    } else {
                        newFile.createNewFile();
                    }
                    OutputStream fos = new FileOutputStream(newFile);
                    // The bitmap is written as JPEG at quality 80, then flushed and closed before
                    // its path is handed on.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

                    fos.flush();
                    fos.close();

                    // The listener is called only after the file is fully written, so the path it
                    // receives points to a complete image.
                    iMapDropPin.onMapDropPinSelected(selectedPlace, newFile.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String imagePr = "" + newFile;
            }

            // With this empty, a failed capture leaves the selection undelivered and shows nothing
            // to the user.
            @Override
            public void onCaptureFailed(@NotNull Throwable throwable) {
            }

            @Override
            public void onCaptureStarted() {
            }
        };

        // This only requests the capture. The result arrives in the listener above, after the
        // click handler has already hidden the panels and cleared mPlace.
        Instacapture.INSTANCE.capture(mActivity, screenCaptureListener, mSearchView);

    }


    /**
     * Remove All The Default Markers/Drawings From The Map
     */
    private void removeAllGraphicsFromMap() {
        // Removes the single drop-pin marker from the layer. This needs the layer created by the
        // four-argument constructor.
        tangramLayerDropPin.removeMarkerFromLayer();
    }

    /**
     * Adds A Drop Pin Marker On The Given Location
     */
    private void addMarkerToLocation(Location location) {

        // Remove All Graphics From Map
        removeAllGraphicsFromMap();

        // The old pin is removed first, so at most one drop-pin marker is shown.
        LngLat latLng = TangramMapViewUtils.getLngLatFromLocation(location);

        tangramLayerDropPin.addPinMarker(latLng);

    }

    /**
     * Get Matrix Cursor From List Of Places
     *
     * @param places Search Suggested List Of Places
     * @return Matrx Cursor From Given List Of Places
     */
    private MatrixCursor getMatrixCursorPlaces(List<Place> places) {

        // The column order comes from FragmentSearch.columns, and each row below must list its
        // fourteen values in that same order.
        MatrixCursor mc = new MatrixCursor(FragmentSearch.columns);

        // A null list yields an empty cursor with the columns still defined, so the adapter can
        // bind it.
        if (places == null) {
            return mc;
        }

        for (Place place : places) {
            // Names are trimmed and then fully capitalised before display. For example, "  gulberg
            // ROAD " becomes "Gulberg Road".
            mc.addRow(new Object[]{
                            place.getId(),
                            WordUtils.capitalizeFully(place.getName().trim()),
                            place.getX(),
                            place.getY(),
                            place.getType(),
                            place.getSubCategoryName(),
                            place.getSubCategoryId(),
                            place.getDataType(),
                            place.getCityName(),
                            place.getAddress(),
                            place.getIscs(),
                            place.getRatingValue(),
                            place.getReviewsCount(),
                            place.getPhotosCount()
                    }
            );

        }

        return mc;
    }


    /**
     * This overload reverse geocodes into a new Place and hands it to geoCodeCallback. It does not
     * change mPlace, the marker or the info bars, and it shows the map loading view during the
     * request. With no connection it returns without calling geoCodeCallback.
     */
    public void fetchSearchPlaceNameFromServer(Location location, IGeoCode geoCodeCallback) {

        // The second argument is passed as true. Without a connection, the method returns before
        // the loading view is shown.
        if (!ConnectionUtils.isInternetConnectionAvailable(mActivity.getBaseContext(), true))
            return;

        String url = URLManager.getInstance(mActivity).getServiceUrlGetPlaceInfo();

        // Prepare URL
        url += "?lat=" + location.getLatitude()
                + "&lng=" + location.getLongitude()
                + "&access_token=" + AppPreferences.getInstance(mActivity).getUserAccessToken();

        showLoadingView(true, "");
        // Cancels any pending requests under this tag in the shared queue before issuing a new
        // one.
        RequestManager.getInstance(mActivity).getRequestQueue().cancelAll("request_server_for_geocode_road_name");

        final Map<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        params.put("access_token", AppPreferences.getInstance(mActivity).getUserAccessToken());

        // Sends a POST with a 30000 ms timeout argument. Both callbacks below end by hiding the
        // loading view.
        NetworkCallsHandler.getInstance(mActivity)
                .getServiceUrlGetPlaceInfo(Request.Method.POST, url, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onSuccess(String output) {

                        try {

                            CommonUtilities.log_i(TAG + " - Fetched", output);

                            JSONObject obj = new JSONObject(output);

                            String status = obj.getString("status");

                            // Only the status string "1" counts as success. Any other value reads
                            // "error" and shows it as a toast, with no callback.
                            if (status.equals("1")) {

                                JSONObject dataObject = obj.getJSONObject("data");

                                Place place = new Place();

                                place.setId(dataObject.getString("id"));
                                place.setFKey(dataObject.getString("fkey"));
                                place.setName(dataObject.getString("name").trim());
                                place.setCityName(dataObject.getString("city_name").trim());
                                place.setSubArea(dataObject.getString("subarea").trim());
                                place.setArea(dataObject.getString("area").trim());
                                place.setType(dataObject.getString("type").trim());
                                place.setProvince(dataObject.getString("province").trim());
                                // The coordinates come from the requested location, not from the
                                // response. The place keeps longitude in X and latitude in Y.
                                place.setX(location.getLongitude());
                                place.setY(location.getLatitude());
                                if (geoCodeCallback != null)
                                    geoCodeCallback.onAddressReceived(place);


                            } else {
                                String errorMsg = obj.getString("error");

                                CommonUtilities.toastShort(mActivity, errorMsg);

                            }
                        } catch (Exception jsonException) {
                            // A parse failure, including a missing key, shows the retry string and
                            // hides the loading view here. The hide call after the catch then runs
                            // a second time.
                            jsonException.printStackTrace();

                            CommonUtilities.toastShort(mActivity, mActivity.getString(R.string.str_droppin_again));
                            showLoadingView(false, "");
                        }

                        // This hides the loading view after both success and error-status
                        // responses.
                        showLoadingView(false, "");

                    }


                    @Override
                    public void onError(Exception error) {
                        // A network error hides the loading view but shows no toast and makes no
                        // callback.
                        error.printStackTrace();

                        showLoadingView(false, "");
                    }

                });

    }

    /**
     * Removes the current graphics first. performDroppedPinTasks adds the new marker after this
     * call returns, so that marker stays.
     */
    private void fetchSearchPlaceNameFromServer(Location location) {
        // Remove All The Drawings/Graphics From The Map
        removeAllGraphicsFromMap();

        // Without a connection, this returns after the graphics are removed but before mPlace is
        // cleared, so the earlier place is kept.
        if (!ConnectionUtils.isInternetConnectionAvailable(mActivity.getBaseContext(), true))
            return;

        String url = URLManager.getInstance(mActivity).getServiceUrlGetPlaceInfo();

        // Prepare URL
        url += "?lat=" + location.getLatitude()
                + "&lng=" + location.getLongitude()
                + "&access_token=" + AppPreferences.getInstance(mActivity).getUserAccessToken();

        // Cancels pending requests under this tag so that an older drop's response is less likely
        // to overwrite a newer one.
        RequestManager.getInstance(mActivity).getRequestQueue().cancelAll("request_server_for_geocode_road_name");

        final Map<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        params.put("access_token", AppPreferences.getInstance(mActivity).getUserAccessToken());

        // Clear The Place Object For Populate With The Latest Data
        mPlace = null;

        // mPlace was cleared just before this, so the tick and done buttons refuse with a toast
        // until this response fills it in.
        NetworkCallsHandler.getInstance(mActivity)
                .getServiceUrlGetPlaceInfo(Request.Method.POST, url, params, 30000, new NetworkCallsProvider.NetworkCallBacks() {
                    @Override
                    public void onSuccess(String output) {

                        try {

                            CommonUtilities.log_i(TAG + " - Fetched", output);

                            JSONObject obj = new JSONObject(output);

                            String status = obj.getString("status");

                            if (status.equals("1")) {

                                JSONObject dataObject = obj.getJSONObject("data");

                                // A new Place replaces the field rather than updating the old
                                // object.
                                mPlace = new Place();

                                mPlace.setId(dataObject.getString("id"));
                                mPlace.setFKey(dataObject.getString("fkey"));
                                mPlace.setName(dataObject.getString("name").trim());
                                mPlace.setCityName(dataObject.getString("city_name").trim());
                                mPlace.setSubArea(dataObject.getString("subarea").trim());
                                mPlace.setArea(dataObject.getString("area").trim());
                                mPlace.setType(dataObject.getString("type").trim());
                                mPlace.setProvince(dataObject.getString("province").trim());
                                // The address field holds the subarea here, not a full street
                                // address.
                                mPlace.setAddress(dataObject.getString("subarea").trim());
                                // The empty, "Home" or "Work" value of SUB_CAT_NAME decides the
                                // lowercase tag, which later selects the home/work bar. Any other
                                // value leaves the sub category unset.
                                if(AppConstants.SUB_CAT_NAME.equals("Home")) {
                                    mPlace.setSubCategoryName("home") ;
                                }
                                else if(AppConstants.SUB_CAT_NAME.equals("Work")) {
                                    mPlace.setSubCategoryName("work") ;
                                }

                                mPlace.setX(location.getLongitude());
                                mPlace.setY(location.getLatitude());


                                if(mPlace != null) {

                                    String name = mPlace.getName();
                                    String Address = mPlace.getAddress();
                                    String Subarea = mPlace.getSubArea();
                                    String Area = mPlace.getArea();
                                    String City = mPlace.getCityName();
                                    // A non-empty static override takes priority over the geocoded
                                    // name in both title views.
                                    if( addressfrom != null && !addressfrom.equalsIgnoreCase(""))
                                    {
                                        tvLocationText.setText(addressfrom);
                                        tvLocation_Text.setText(addressfrom) ;
                                    }
                                    else {
                                        tvLocationText.setText(name);
                                        tvLocation_Text.setText(name);
                                    }
                                    // Both address lines show subarea, area and city joined by
                                    // StringUtils.concatenateStrings.
                                    tvLocationAddress.setText(StringUtils.concatenateStrings(Subarea, Area, City));
                                    tvLocation_Address.setText(StringUtils.concatenateStrings(Subarea, Area, City)) ;

                                    // The "##.#####" format keeps at most five decimals and drops
                                    // trailing zeros. For example, 74.3587412 becomes "74.35874"
                                    // and 31.5 stays "31.5". Longitude is shown first, then
                                    // latitude.
                                    String x = new DecimalFormat("##.#####").format(mPlace.getX());
                                    String y = new DecimalFormat("##.#####").format(mPlace.getY());

                                    tvLocationLatlong.setText(x + " , " + y);

                                    // Home or work places get the bar with the search box and an
                                    // icon, and the bottom view's margins become right 20 and
                                    // bottom 430 pixels. Any other place gets the plain bar.
                                    if(mPlace.getSubCategoryName().equalsIgnoreCase("home") ||
                                            mPlace.getSubCategoryName().equalsIgnoreCase("work")) {
                                        home_work_layout.setVisibility(View.VISIBLE);
                                        llLocationInfoBarWithSearch.setVisibility(View.VISIBLE);
                                        // The bar holds the drop-pin search box.
                                        showSearchView(true);
                                        llLocationInfoBar.setVisibility(View.GONE);
                                        iv_cross.setVisibility(View.VISIBLE);
                                        iv_map_layer_icon.setVisibility(View.GONE);
                                        RelativeLayout.LayoutParams params = (
                                                RelativeLayout.LayoutParams) layout_bottom_view_.getLayoutParams();
                                        params.setMargins(0, 0, 20, 430);
                                        layout_bottom_view_.setLayoutParams(params);
                                        layout_bottom_view_.setVisibility(View.VISIBLE);
                                        // Any tag other than "home" that reaches this point is
                                        // "work", so the work icon is the fallback.
                                        if(mPlace.getSubCategoryName().equalsIgnoreCase("home")) {
                                            location_icon.setImageResource(R.drawable.ic_home_round);
                                        }
                                        else {
                                            location_icon.setImageResource(R.drawable.ic_work_round);
                                        }
                                    }
                                    else {
                                        // The plain bar is shown and the other two panels are
                                        // hidden, so only one bar is ever visible after a
                                        // response.
                                        llLocationInfoBar.setVisibility(View.VISIBLE);
                                        llLocationInfoBarWithSearch.setVisibility(View.GONE);
                                        home_work_layout.setVisibility(View.GONE);
                                    }
                                }

                            } else {
                                String errorMsg = obj.getString("error");

                                CommonUtilities.toastShort(mActivity, errorMsg);

                            }
                        } catch (Exception jsonException) {
                            jsonException.printStackTrace();

                            CommonUtilities.toastShort(mActivity, mActivity.getString(R.string.str_droppin_again));

                        }

                        // Unlike the public overload, this path never shows the map loading view;
                        // it only dismisses progressDialog when one exists.
                        if (progressDialog != null)
                            progressDialog.dismiss();

                    }


                    @Override
                    public void onError(Exception error) {
                        // A network error leaves mPlace null, so confirming keeps showing the
                        // move-map toast until a later drop succeeds.
                        error.printStackTrace();
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }

                });
    }

    /**
     * For a destination, the place is geocoded and a marker is added. The fetch removes the old
     * graphics before addMarkerToLocation runs, so the new pin stays. Otherwise only the marker
     * moves and the info bars are left as they are.
     */
    public void performDroppedPinTasks(Location markerLocation, boolean isDestination) {

        // Fetch Placename From Server & Add Marker To Map On That Location
        if (isDestination) {

            fetchSearchPlaceNameFromServer(markerLocation);

            addMarkerToLocation(markerLocation);
        } else {
            // Add Marker To Map On The Specific Location
            addMarkerToLocation(markerLocation);
        }

    }

    /**
     * With fetchAddress true, the location is only geocoded into the callback and no marker is
     * added. With false, only the marker is added and the callback is never called.
     */
    public void performDroppedPinTasks(Location markerLocation, boolean fetchAddress, IGeoCode geoCode) {

        // Fetch Placename From Server And Pass It To The Callback
        if (fetchAddress) {
            fetchSearchPlaceNameFromServer(markerLocation, geoCode);
        } else {
            // Add Marker To Map On The Specific Location
            addMarkerToLocation(markerLocation);
        }

    }

    /**
     * Shows a Place the caller already has, without calling the server.
     */
    public void performDroppedPinTasks_new(Place mPlace) {
        this.mPlace = null;
        // This stores the caller's own object, so the sub-category tag set below changes that
        // object too.
        this.mPlace = mPlace;
        // These tags are capitalised ("Home" and "Work"), unlike the lowercase ones from the
        // geocode path. The checks below ignore case, so both forms select the home/work bar.
        if(AppConstants.SUB_CAT_NAME.equals("Home")) {
            this.mPlace.setSubCategoryName("Home") ;
        }
        else if(AppConstants.SUB_CAT_NAME.equals("Work")) {
            this.mPlace.setSubCategoryName("Work") ;
        }

        this.mPlace.setX(mPlace.getX());
        this.mPlace.setY(mPlace.getY());

        if(this.mPlace != null) {

            String subCategoryName = this.mPlace.getSubCategoryName();
            String address = this.mPlace.getAddress();
            String subArea = this.mPlace.getSubArea();
            String area = this.mPlace.getArea();
            String city = this.mPlace.getCityName();

            // The title shows the sub-category name rather than the place name, and the address
            // line uses the place's own address.
            tvLocation_Text.setText(subCategoryName);
            tvLocation_Address.setText(StringUtils.concatenateStrings(address));

            // Uses the same five-decimal, longitude-first format as the geocode path.
            String x = new DecimalFormat("##.#####").format(this.mPlace.getX());
            String y = new DecimalFormat("##.#####").format(this.mPlace.getY());

            tvLocationLatlong.setText(x + " , " + y);

            // The home/work branch repeats the geocode layout: margins right 20 and bottom 430
            // pixels, plus the home or work icon. It neither shows the search box nor hides the
            // plain bar.
            if(this.mPlace.getSubCategoryName().equalsIgnoreCase("home") ||
                    this.mPlace.getSubCategoryName().equalsIgnoreCase("work")) {
                home_work_layout.setVisibility(View.VISIBLE);
                llLocationInfoBarWithSearch.setVisibility(View.VISIBLE);
                iv_cross.setVisibility(View.VISIBLE);
                iv_map_layer_icon.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (
                        RelativeLayout.LayoutParams) layout_bottom_view_.getLayoutParams();
                params.setMargins(0, 0, 20, 430);
                layout_bottom_view_.setLayoutParams(params);
                layout_bottom_view_.setVisibility(View.VISIBLE);
                if(this.mPlace.getSubCategoryName().equalsIgnoreCase("home")) {
                    location_icon.setImageResource(R.drawable.ic_home_round);
                }
                else {
                    location_icon.setImageResource(R.drawable.ic_work_round);
                }
            }
            else {
                // This shows the plain bar without hiding the other two panels.
                llLocationInfoBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void populateSearchView(List<Place> places) {

        // A null or empty list returns early and keeps the previous suggestions, so stale rows
        // stay until a non-empty list arrives.
        if (places == null)
            return;

        if (places.size() < 1)
            return;

        // Clear List Of Places
        mPlaces.clear();
        // Update List Of Places
        mPlaces.addAll(places);

        // This needs mSearchView to be set, which means showDropPinControls has run and no dispose
        // has happened since. The first fill creates the adapter and opens the drop-down. Later
        // fills only swap the cursor.
        if (mSearchView.getAdapter() == null) {
            MatrixCursor cursor = getMatrixCursorPlaces(places);
            // The adapter is built on a cursor made from the given list, whose row order matches
            // mPlaces.
            mCursorAdapterSearch = new CursorAdapterSearchSuggestions(mActivity, cursor);

            // Bind Adapter To Search View
            mSearchView.setAdapter(mCursorAdapterSearch);

            // showDropDown is posted so it runs after the adapter has been attached to the view.
            mSearchView.post(new Runnable() {
                @Override
                public void run() {
                    mSearchView.showDropDown();
                }
            });

        } else {
            // Change The Cursor Data
            mCursorAdapterSearch.changeCursor(getMatrixCursorPlaces(places));
        }
    }

    /**
     * Clears any earlier search state, then sets up the search box with an empty list; suggestions
     * come later through populateSearchView.
     */
    public void showDropPinControls(View mapDropPinView) {
        showHideMapDropPinSearchView(mapDropPinView, true, new ArrayList<Place>());
    }

    /**
     * Returns null before showDropPinControls has run or after the view has been disposed.
     */
    public ClearableAutoCompleteTextView getSearchView() {
        return mSearchView;
    }

    /**
     * Only the value "office" changes what the search button sends.
     */
    public void setDropPinType(String dropPinType) {
        type = dropPinType ;
    }

    /**
     * Tears down drop-pin mode: it removes the marker, hides all three panels, disposes the search
     * box and cancels pending geocode requests under the shared tag.
     */
    public void removeDropPinControls(View mapDropPinView) {

        // Remove All The Drawings/Graphics From The Map
        removeAllGraphicsFromMap();

        llLocationInfoBar.setVisibility(View.GONE);
        home_work_layout.setVisibility(View.GONE);
        llLocationInfoBarWithSearch.setVisibility(View.GONE);
        showHideMapDropPinSearchView(mapDropPinView, false, null);

        RequestManager.getInstance(mActivity).getRequestQueue().cancelAll("request_server_for_geocode_road_name");
    }

    /**
     * Hides the search box and releases its listeners, adapter and reference.
     */
    public void onDestroy() {
        // Dispose Search View Container
        disposeSearchView(true);

    }

    /**
     * Removes only the drop-pin marker and leaves the panels and the search box as they are.
     */
    public void clearMapCngResultsProcess() {
        // Remove All The Drawings/Graphics From The Map
        removeAllGraphicsFromMap();
    }

    /**
     * Shows The Given Search Results As Markers On The Map
     *
     * @param searchResultsList Search Suggestions List
     */
    public void loadMapSearchResultsDataForSession(final ArrayList<Place> searchResultsList) {
        // All markers are removed at once. The new ones are added in a task posted to a Handler
        // bound to the calling thread's looper.
        tangramLayerDropPin.removeAllMarkersFromLayer();
        // Add Result Markers
        Handler addResultMarkersHandler = new Handler();
        addResultMarkersHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is copied when the task runs, so changes the caller makes before then
                // are included.
                final ArrayList<Place> searchResults = new ArrayList<>();
                searchResults.addAll(searchResultsList);

                // An empty list leaves the map with no result markers and does not move the
                // camera.
                if (searchResults.size() > 0) {
                    // Show Search Results On Map
                    tangramLayerDropPin.showResultsOnMap(mActivity, searchResults);

                    // Check : More than one search result
                    if (searchResults.size() > 1) {
                        // More than one search results - Zoom To Show All Retrieved Results On Map
                        TangramMapViewUtils.zoomToShowRoute(tangramLayerDropPin.getMarkerLngLatList(), view.getWidth(), view.getHeight(), mapController);
                    }
                    // Show only one result
                    else if (searchResults.size() == 1) {
                        // A single result eases the camera to its marker over 500 ms and keeps the
                        // current zoom, tilt and rotation.
                        LngLat lngLat = tangramLayerDropPin.getMarkerLngLatList().get(0);

                        // Move Camera To The Only Result
                        TangramMapViewUtils.setCameraPositionEased(mapController, lngLat,
                                mapController.getCameraPosition().getZoom(),
                                mapController.getTilt(),
                                mapController.getRotation(), 500, null);

                    }

                }
            }
        });
    }



}
