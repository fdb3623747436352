/*
 * Lists recorded and imported GPS routes, starts new route recordings, imports GPX files into the
 * route database, and draws a chosen route on the map fragment. Four AsyncTask inner classes do
 * the database work in doInBackground and the view changes afterward. Each one shows the shared
 * progress dialog in onPreExecute and dismisses it when it finishes. PopulateRouteList rebuilds
 * the adapter from the database each time it runs, both after view creation and after an import.
 * One click timestamp debounces both the record button and list item taps, and the host activity
 * receives a UserRecordRouteActivity through IMapRecordRoute when recording starts or a route is
 * drawn.
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telvino.LngLat;

import de.hdodenhof.circleimageview.CircleImageView;

import io.ticofab.androidgpxparser.parser.GPXParser;
import io.ticofab.androidgpxparser.parser.domain.Gpx;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParserException;

import lordario.adapters.ListAdapterRouteList;
import lordario.databases.DatabaseHandler;
import lordario.interfaces.IMapRecordRoute;
import lordario.interfaces.IRouteItemClickListener;
import lordario.libPackages.tangram.layers.TangramLayerRecordRoute;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.managers.ToolbarManager;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.RecordedRouteData;
import lordario.structures.app.RecordedRouteList;
import lordario.structures.app.RecordedRouteWayPoints;
import lordario.structures.app.RouteList;
import lordario.structures.app.ToolbarProperties;
import lordario.structures.userActivities.UserRecordRouteActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.DialogUtils;
import lordario.utils.PermissionUtils;

/**
 * Handles list item taps through IRouteItemClickListener. It passes itself to PopulateRouteList,
 * and from there to the adapter.
 */
public class FragmentRecordedRouteList extends BaseFragment implements View.OnClickListener, IRouteItemClickListener {

    public static final String TAG = FragmentRecordedRouteList.class.getSimpleName();

    /**
     * Minimum gap between accepted taps, compared against mLastClickTime by both onClick and
     * onItemClick.
     */
    private static final long CLICK_TIME_INTERVAL = 1000;   //ms
    /**
     * Request code given to startActivityForResult in importGPXFile and matched in
     * onActivityResult.
     */
    private int RESULT_CODE_IMPORT_GPX = 1000;
    /**
     * Starts at construction time, so a tap within the first second after the fragment is created
     * is ignored. The field is shared by the button and item handlers, so a tap on one within a
     * second of an accepted tap on the other is dropped too.
     */
    public long mLastClickTime = System.currentTimeMillis();

    private View mView;
    /**
     * Kept with mInflater so getEmptyStateView can inflate the empty-state layout after
     * onCreateView returns.
     */
    private ViewGroup mContainer;
    private LayoutInflater mInflater;
    private RelativeLayout emptyStateView = null;
    private RecyclerView rvRouteList;
    private ListAdapterRouteList listAdapterRouteList;
    private ProgressBar progressBar;
    private FloatingActionButton fabStartRecordingRoute;
    /**
     * One dialog shared by all four tasks. It is created in onCreateView, and each task's
     * onPreExecute calls show() on it directly.
     */
    private MaterialDialog mProgressDialog;
    /**
     * Set in onAttach; stays null when the host does not implement the interface.
     */
    private IMapRecordRoute iMapRecordRoute;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast throws ClassCastException when the host does not implement IMapRecordRoute;
            // the catch logs it and leaves the field unset.
            iMapRecordRoute = (IMapRecordRoute) context;
        } catch (Exception e) {
            CommonUtilities.log_e(TAG, "onAttach(): " + e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        mView = inflater.inflate(R.layout.fragment_route_record_list, container, false);
        // Created here so it exists before onViewCreated starts the first task.
        mProgressDialog = DialogUtils.createProgressDialog(requireContext(), null, requireContext().getString(R.string.dialog_please_wait), false, false);

        return initViews(mView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAndUpdateToolbar(requireActivity(), new ToolbarProperties()
                        .setDrawerIcon(false)
                        .setToolbarTitle(requireContext().getString(R.string.route_record))
                        .setToolbarState(ToolbarManager.ToolBarMapState.RECORD_ROUTE),
                ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
        // Starts the first asynchronous load; the list or the empty state appears only when
        // PopulateRouteList finishes.
        populateListRoutes();
        fabStartRecordingRoute.setOnClickListener(this);
        // Asked each time the view is created; the import below starts without waiting for the
        // answer.
        PermissionUtils.requestStoragePermission(requireActivity());

        /* File imported by intents */
        if (getArguments() != null) {
            // When arguments are present, the "data" string is parsed as a URI and imported. This
            // runs alongside the load started above, and AddFileToList reloads the list again when
            // it finishes.
            new AddFileToList().execute(Uri.parse(getArguments().getString("data")));
        }
    }

    /**
     * Inflates a fresh empty state view
     */
    private View getEmptyStateView() {
        // attachToRoot is false because the callers add the view themselves into
        // layout_empty_state.
        return mInflater.inflate(R.layout.layout_list_empty_state, mContainer, false);
    }

    /**
     * Updates emptyStateView properties (image, header, detail)
     */
    public void setEmptyStateLayout() {
        emptyStateView = mView.findViewById(R.id.layout_empty_state);
        // Clearing first keeps repeated calls from stacking several empty-state children in the
        // container.
        emptyStateView.removeAllViews();
        emptyStateView.setVisibility(View.VISIBLE);
        emptyStateView.addView(getEmptyStateView());
        // The list and the empty state are never visible together; hideEmptyStateLayout does the
        // reverse.
        rvRouteList.setVisibility(View.GONE);
        CircleImageView emptyImage = emptyStateView.findViewById(R.id.iv_list_empty_state);
        emptyImage.setImageResource(R.drawable.ic_route_record_empty);
        TextView emptyHead = emptyStateView.findViewById(R.id.tv_list_empty_state_header);
        emptyHead.setText(getString(R.string.no_routes));
        TextView emptyDetail = emptyStateView.findViewById(R.id.tv_list_empty_state_detail);
        emptyDetail.setText(getString(R.string.no_route_details));
    }

    /**
     * Hides emptyStateView layout from view
     */
    private void hideEmptyStateLayout() {
        emptyStateView = mView.findViewById(R.id.layout_empty_state);
        emptyStateView.removeAllViews();
        emptyStateView.setVisibility(View.GONE);
        // A fresh child is added even while hidden, so after either method the container holds
        // exactly one empty-state child.
        emptyStateView.addView(getEmptyStateView());
        rvRouteList.setVisibility(View.VISIBLE);
    }

    /**
     * Initializes initial values on screen launch
     */
    private View initViews(View view) {
        rvRouteList = view.findViewById(R.id.recycler_view_route_list);
        // Only top and bottom get the margin_dp_10 padding, leaving space above the first and
        // below the last item.
        rvRouteList.setPadding(0, (int) requireContext().getResources().getDimension(R.dimen.margin_dp_10), 0, (int) requireContext().getResources().getDimension(R.dimen.margin_dp_10));
        rvRouteList.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // Declares that the list's own size does not depend on adapter contents, so content
        // changes need no relayout of the RecyclerView itself.
        rvRouteList.setHasFixedSize(true);
        // Pull-to-refresh is disabled; the list reloads only through populateListRoutes.
        view.findViewById(R.id.swipe_refresh_layout_favorite_places).setEnabled(false);
        progressBar = view.findViewById(R.id.pb_fragment_user_places);
        progressBar.setVisibility(View.GONE);
        view.findViewById(R.id.rl_fragment_user_places_no_internet).setVisibility(View.GONE);
        // Its click listener is attached in onViewCreated.
        fabStartRecordingRoute = view.findViewById(R.id.fab_play_record_route);
        return view;
    }

    /**
     * Checks GPS status
     */
    private boolean checkGPSStatus(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; a network-only location setting makes this false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Populates RecordedRouteList
     */
    private void populateListRoutes() {
        // The fragment itself is passed as the item click listener that ends up in the adapter.
        new PopulateRouteList(this).execute();
    }

    /**
     * Sends/Updates required data to RecordedRouteList on background thread
     */
    public class PopulateRouteList extends AsyncTask<Void, Void, Void> {

        /**
         * Filled in doInBackground and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        private ArrayList<RouteList> routeLists;
        private IRouteItemClickListener listener;

        public PopulateRouteList(IRouteItemClickListener listener) {
            routeLists = new ArrayList<>();
            this.listener = listener;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        public Void doInBackground(Void... contextArray) {
            // Reads every route row; rows still marked as recording are skipped below.
            List<RecordedRouteList> routeList = DatabaseHandler.getInstance(requireContext()).getRecorderRouteList();
            for (int i = 0; i < routeList.size(); i++) {
                // Only rows with isRecording 0 are listed. StartRouteRecording creates its row
                // with 1, and imports create theirs with 0.
                if (routeList.get(i).getIsRecording() == 0) {
                    String fromAddress = routeList.get(i).getFromAddress() != null ? routeList.get(i).getFromAddress() : "";
                    String toAddress = routeList.get(i).getToAddress() != null ? routeList.get(i).getToAddress() : "";
                    String routeName = routeList.get(i).getRouteName();
                    // The route name is the key that ties a list row to its stored points.
                    List<RecordedRouteData> routeData = DatabaseHandler.getInstance(requireContext()).getRecorderRouteData(routeName);
                    String recordCount = routeData.size() + " " + "readings";
                    // Example: 120 points spanning 3.456 km give "120 readings" and "3.46 KM - ".
                    String recordDistance = getDistance(routeData) + " " + "KM" + " - ";
                    String displayName = routeList.get(i).getDisplayName();
                    String dateCreated = routeList.get(i).getDateCreated();

                    routeLists.add(new RouteList(fromAddress, toAddress, recordDistance, recordCount, routeName, displayName, dateCreated));
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            // No listed routes shows the empty state; otherwise the list is shown.
            if (routeLists.size() == 0) {
                setEmptyStateLayout();
            } else {
                hideEmptyStateLayout();
            }
            // A new adapter is built on each run and replaces the previous one.
            listAdapterRouteList = new ListAdapterRouteList(requireContext(), routeLists, iMapRecordRoute, progressBar, listener);
            rvRouteList.setAdapter(listAdapterRouteList);
        }
    }

    /**
     * Updates RecordedRouteList
     */
    public void updateRouteList() {
        // populateListRoutes only starts the task. notifyDataSetChanged therefore acts on the
        // current adapter right away, and the new adapter replaces it when the task finishes.
        populateListRoutes();
        if (listAdapterRouteList != null) {
            listAdapterRouteList.notifyDataSetChanged();
        }
    }

    /**
     * Total distance covered per route
     */
    private String getDistance(List<RecordedRouteData> recordedRouteData) {
        // Sums the distances between each pair of consecutive points and converts to km. Example:
        // legs of 400 m and 600 m give 0.4 + 0.6 = 1.0, formatted as "1". An empty or one-point
        // list gives "0".
        float firstLocationDistance = 0.0f;
        for (int i = 0; i < recordedRouteData.size(); i++) {
            // The last point has no successor, so n points give n - 1 legs.
            if (i != recordedRouteData.size() - 1) {
                Location fromLocation = new Location("from");
                // Coordinates are stored as text and parsed back to doubles here.
                fromLocation.setLatitude(Double.parseDouble(recordedRouteData.get(i).getRouteLat()));
                fromLocation.setLongitude(Double.parseDouble(recordedRouteData.get(i).getRouteLng()));

                Location toLocation = new Location("to");
                toLocation.setLatitude(Double.parseDouble(recordedRouteData.get(i + 1).getRouteLat()));
                toLocation.setLongitude(Double.parseDouble(recordedRouteData.get(i + 1).getRouteLng()));

                firstLocationDistance += (fromLocation.distanceTo(toLocation)) / 1000; //meters to km
            }
        }
        // Uses the default locale's symbols, so the separator may be a comma. It keeps at most two
        // decimals without trailing zeros: 2.5 becomes "2.5" and 2.456 becomes "2.46".
        return "" + new DecimalFormat("#.##").format(firstLocationDistance);
    }

    @Override
    public void onClick(View v) {
        // Only the record button is wired to this listener.
        if (v.getId() == R.id.fab_play_record_route) {
            long currentClickTime = System.currentTimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // A tap 700 ms after the last accepted one returns without updating mLastClickTime, so
            // the window counts from the last accepted tap.
            if (elapsedTime < CLICK_TIME_INTERVAL)
                return;
            mLastClickTime = currentClickTime;
            // Checks run in order: GPS provider, location permission, then a known location. Only
            // the first failing check is reported.
            if (!checkGPSStatus(requireContext())) {
                CommonUtilities.toastLong(requireContext(), getString(R.string.enable_gps_before_proceed));
            } else if (!PermissionUtils.isLocationPermissionGranted(requireActivity())) {
                PermissionUtils.requestLocationPermission(requireActivity());
            } else if (LocationService.mLocation == null) {
                CommonUtilities.toastLong(requireContext(), getString(R.string.unable_to_find_location));
            } else {
                new StartRouteRecording().execute();
            }
        }
    }

    /**
     * Starts recording route
     */
    public class StartRouteRecording extends AsyncTask<Void, Void, Void> {

        private StartRouteRecording() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        public Void doInBackground(Void... contextArray) {
            // The preference check makes a start during an active session insert nothing.
            // onPostExecute still runs its UI steps.
            if (!AppPreferences.getInstance(requireContext()).isRouteRecording()) {
                // The name is the current timestamp plus a fixed .gpx suffix. It is the key later
                // passed to getRecorderRouteData.
                String routeName = DateTimeUtils.getCurrentTimeStamp() + "-TPLMaps-RecordedRoute.gpx";
                // The isRecording value of 1 keeps this row out of PopulateRouteList.
                RecordedRouteList recordedRouteList = new RecordedRouteList(routeName, DateTimeUtils.getCurrentTimeStamp(), 1);
                DatabaseHandler.getInstance(requireContext()).insertRecordRouteListConstraints(recordedRouteList);
                // Stores the session flag and route name in preferences; the check above reads
                // this flag on later starts.
                AppPreferences.getInstance(requireContext()).startRecordRouteSession(true, routeName);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            // The map fragment may not be registered; in that case only the pause button step is
            // skipped.
            FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
            if (fragmentMap != null) {
                fragmentMap.fabRoutePause.setVisibility(View.VISIBLE);
            }
            UserRecordRouteActivity userRecordRouteActivity = new UserRecordRouteActivity();
            // Tells the host that a recording activity began.
            iMapRecordRoute.onRecordRoute(userRecordRouteActivity);
            CommonUtilities.toastShort(requireContext(), getString(R.string.recording_route));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /* Select GPX file, GPX file imported from storage */
        if (requestCode == RESULT_CODE_IMPORT_GPX) {
            if (data != null)
                new AddFileToList().execute(data.getData());
        }
    }

    /**
     * Select GPX file, GPX file imported from storage
     */
    public void importGPXFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, RESULT_CODE_IMPORT_GPX);
    }

    /**
     * Add GPX file to record route list
     */
    public class AddFileToList extends AsyncTask<Uri, Void, Boolean> {

        private AddFileToList() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        public Boolean doInBackground(Uri... fileUri) {
            if (requireContext() == null || requireContext().getContentResolver() == null)
                return null;

            InputStream stream;
            try {
                // Objects.requireNonNull throws NullPointerException on a null URI rather than
                // passing it on.
                stream = requireContext().getContentResolver().openInputStream(Objects.requireNonNull(fileUri[0]));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A null result makes the unboxing in onPostExecute throw, and its catch shows the
                // only-GPX toast.
                return null;
            }
            GPXParser parser = new GPXParser();
            Gpx parsedGpx;
            try {
                parsedGpx = parser.parse(stream);
                // A file without tracks falls through to the final return null and takes the same
                // only-GPX path.
                if (parsedGpx.getTracks().size() > 0) {
                    String fileName; //file name or track name
                    // The name comes from the first track's name, else the metadata name, else an
                    // empty string. It becomes the database key, so two files resolving to the
                    // same name count as duplicates.
                    if (parsedGpx.getTracks().get(0).getTrackName() != null) {
                        fileName = parsedGpx.getTracks().get(0).getTrackName();
                    } else if (parsedGpx.getMetadata().getName() != null) {
                        fileName = parsedGpx.getMetadata().getName();
                    } else {
                        fileName = "";
                    }
                    /* WayPoints insertion */
                    if (parsedGpx.getWayPoints().size() > 0 && DatabaseHandler.getInstance(requireContext()).getRecorderRouteData(fileName).size() == 0) {
                        for (int i = 0; i < parsedGpx.getWayPoints().size(); i++) {
                            RecordedRouteWayPoints routeWayPoint = new RecordedRouteWayPoints();
                            routeWayPoint.setRouteName(parsedGpx.getWayPoints().get(i).getName());
                            routeWayPoint.setRouteDesc(parsedGpx.getWayPoints().get(i).getDesc());
                            routeWayPoint.setRouteLat(parsedGpx.getWayPoints().get(i).getLatitude().toString());
                            routeWayPoint.setRouteLng(parsedGpx.getWayPoints().get(i).getLongitude().toString());
                            DatabaseHandler.getInstance(requireContext()).insertRecordRouteDataWayPoints(routeWayPoint, fileName);
                        }
                    }
                    /* Finding duplicate GPX file */
                    List<RecordedRouteData> routeData = DatabaseHandler.getInstance(requireContext()).getRecorderRouteData(fileName);
                    if (routeData.size() == 0) {
                        /* Add to database helper */
                        RecordedRouteList recordedRouteList = new RecordedRouteList(fileName, DateTimeUtils.getCurrentTimeStamp(), 0);
                        DatabaseHandler.getInstance(requireContext()).insertRecordRouteListConstraints(recordedRouteList);
                        // Points from every track and segment are flattened, in file order, into
                        // one point list under the same name, so segment breaks are not kept.
                        for (int i = 0; i < parsedGpx.getTracks().size(); i++) {
                            for (int j = 0; j < parsedGpx.getTracks().get(i).getTrackSegments().size(); j++) {
                                for (int l = 0; l < parsedGpx.getTracks().get(i).getTrackSegments().get(j).getTrackPoints().size(); l++) {
                                    Double latitude = parsedGpx.getTracks().get(i).getTrackSegments().get(j).getTrackPoints().get(l).getLatitude(); // Latitude
                                    Double longitude = parsedGpx.getTracks().get(i).getTrackSegments().get(j).getTrackPoints().get(l).getLongitude(); // Longitude
                                    Location firstLocation = new Location("");
                                    firstLocation.setLatitude(latitude);
                                    firstLocation.setLongitude(longitude);
                                    // Coordinates are stored as Double.toString text, which
                                    // getDistance and RenderRouteOnMap parse back.
                                    RecordedRouteData routeDataClass = new RecordedRouteData(latitude.toString(), longitude.toString(), fileName);
                                    DatabaseHandler.getInstance(requireContext()).insertRecordRouteDataConstraints(routeDataClass);
                                }
                            }
                        }
                        return true;
                    } else {
                        // False leads to the duplicate-file toast in onPostExecute.
                        return false;
                    }
                }
            } catch (IOException | XmlPullParserException e) {
                // Read and parse errors fall through to the final return null.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            try {
                // True reloads silently, and false shows the duplicate toast before reloading. A
                // null result throws here on unboxing, skips the reload, and reaches the catch.
                if (!aBoolean) {
                    CommonUtilities.toastShort(requireContext(), getString(R.string.file_already_exist));
                }
                // The reload is asynchronous, so the lines below run first; the task's
                // onPostExecute may then switch back to the empty state if no rows are listed.
                populateListRoutes();
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                emptyStateView = mView.findViewById(R.id.layout_empty_state);
                emptyStateView.removeAllViews();
                emptyStateView.setVisibility(View.GONE);
                emptyStateView.addView(getEmptyStateView());
                rvRouteList.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                if (getContext() != null) {
                    CommonUtilities.toastLong(getContext(), getContext().getString(R.string.only_gpx_files));
                }
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Recorded route render on map
     */
    public class RenderRouteOnMap extends AsyncTask<Integer, Void, FragmentMap> {

        /**
         * The adapter's list; the tapped position indexes into it.
         */
        private ArrayList<RouteList> routeLists;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        private RenderRouteOnMap(ArrayList<RouteList> routeLists) {
            this.routeLists = routeLists;
        }

        @Override
        public FragmentMap doInBackground(Integer... integers) {
            FragmentMap mMap = null;
            try {
                // The item's getLocationName value serves as the route name for both database
                // lookups.
                String routeName = routeLists.get(integers[0]).getLocationName();
                List<RecordedRouteData> recordedRouteDataList = DatabaseHandler.getInstance(requireContext()).getRecorderRouteData(routeName);
                List<RecordedRouteWayPoints> recordedRouteWayPointsList = DatabaseHandler.getInstance(requireContext()).getRecorderRouteWayPoints(routeName);
                final List<TangramLayerRecordRoute> tangramLayerRecordRoutes = new ArrayList<>();
                // Null when the map fragment is not registered; then no layers are built.
                mMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);

                ArrayList<LngLat> lngLats = new ArrayList<>();
                LngLat latlng;

                if (mMap != null) {
                    for (int i = 0; i < recordedRouteWayPointsList.size(); i++) {
                        RecordedRouteWayPoints recordedRouteWayPoints = recordedRouteWayPointsList.get(i);
                        // Each waypoint gets its own layer holding one marker labelled with the
                        // waypoint name.
                        TangramLayerRecordRoute tangramLayerRecordRoute = new TangramLayerRecordRoute(mMap.getMapController());

                        latlng = new LngLat();
                        latlng.latitude = Double.parseDouble(recordedRouteWayPoints.getRouteLat());
                        latlng.longitude = Double.parseDouble(recordedRouteWayPoints.getRouteLng());
                        tangramLayerRecordRoute.addMarker(requireContext(), latlng, recordedRouteWayPoints.getRouteName());
                        tangramLayerRecordRoutes.add(tangramLayerRecordRoute);
                    }
                }

                float[] colorScales = getProportion(recordedRouteDataList.size());
                int[] colorGradient = new int[colorScales.length];

                for (int i = 0; i < colorScales.length; i++) {
                    colorGradient[i] = interpolateColor(Color.RED, Color.GREEN, colorScales[i]);
                }

                if (mMap != null) {
                    // Points are joined into the polyline in the order getRecorderRouteData
                    // returns them.
                    for (RecordedRouteData recordedRouteData : recordedRouteDataList) {
                        latlng = new LngLat();
                        latlng.latitude = Double.parseDouble(recordedRouteData.getRouteLat());
                        latlng.longitude = Double.parseDouble(recordedRouteData.getRouteLng());
                        lngLats.add(latlng);
                    }
                    /* Route Polyline */
                    TangramLayerRecordRoute tangramLayerRecordRoute = new TangramLayerRecordRoute(mMap.getMapController());
                    tangramLayerRecordRoute.addRouteToMap(lngLats);
                    tangramLayerRecordRoutes.add(tangramLayerRecordRoute);

                    /* Zoom to trip bounding box */
                    TangramMapViewUtils.setCameraPosition(mMap.getMapController(), TangramMapViewUtils.zoomToPointsBoundingBox(lngLats,mMap.getMapView(),mMap.getMapController()), null);
                    // Hands all marker and polyline layers to ActivityMain, which holds them after
                    // this task ends.
                    ActivityMain.setTangramLayerRecordRoutes(tangramLayerRecordRoutes);

                }
            } catch (NumberFormatException e) {
                // A non-numeric coordinate stops the remaining steps, so layers already built are
                // not registered.
                e.printStackTrace();
            }
            return mMap;
        }

        @Override
        public void onPostExecute(FragmentMap mMap) {
            super.onPostExecute(mMap);
            if (mProgressDialog != null)
                mProgressDialog.dismiss();

            // Shows the map's navigate button and notifies the host, as StartRouteRecording does
            // after starting.
            mMap.fabMapNavigate.setVisibility(View.VISIBLE);
            UserRecordRouteActivity userRecordRouteActivity = new UserRecordRouteActivity();
            iMapRecordRoute.onRecordRoute(userRecordRouteActivity);

        }
    }

    /**
     * Individual route item click
     */
    @Override
    public void onItemClick(int position, ArrayList<RouteList> routeLists) {
        // Uses the same timestamp as onClick, so item taps and record-button taps debounce each
        // other.
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        //preventing double, using threshold of 1000 ms
        if (elapsedTime < CLICK_TIME_INTERVAL) {
            return;
        }
        mLastClickTime = currentClickTime;

        // The position travels as the task's single Integer parameter.
        new RenderRouteOnMap(routeLists).execute(position);
    }

    /**
     * Creates color scales
     */
    private float[] getProportion(int nColor) {
        // Locale.ROOT fixes '.' as the separator so Float.parseFloat can read the formatted text
        // back.
        DecimalFormat df = new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // Example: nColor 4 gives a step of 0.25 and results 0.25, 0.5, 0.75, 1.0, so the first
        // entry is one step above zero. For nColor 0 the step is Infinity, but the array is empty
        // and the loop never runs.
        float color = (float) 1 / nColor;
        float[] colors = new float[nColor];
        float sumCol = 0f;
        for (int i = 0; i < nColor; i++) {
            sumCol += color;
            // Rounding to five decimals trims float drift from repeated addition; with nColor 3
            // the sum ends near 1 and is stored as 1.0.
            colors[i] = Float.parseFloat(df.format(sumCol));
        }
        return colors;
    }

    /**
     * Interpolates between two colors in HSV space
     */
    private int interpolateColor(int startColor, int endColor, float f) {
        float[] hsv1 = new float[3];
        float[] hsv2 = new float[3];
        // Red has hue 0 and green has hue 120, both with saturation and value 1. An f of 0.5 gives
        // hue 60, which is yellow.
        Color.colorToHSV(startColor, hsv1);
        Color.colorToHSV(endColor, hsv2);
        // hsv2 is reused for the result; each component is computed from its own old value before
        // being overwritten.
        for (int i = 0; i < 3; i++)
            hsv2[i] = interpolate(hsv1[i], hsv2[i], f);
        return Color.HSVToColor(hsv2);
    }

    /**
     * Linear interpolation between two values
     */
    private float interpolate(float a, float b, float f) {
        // An f of 0 returns a and an f of 1 returns b. For example, a = 0, b = 120 and f = 0.25
        // give 30.
        return a + (b - a) * f;
    }
}
