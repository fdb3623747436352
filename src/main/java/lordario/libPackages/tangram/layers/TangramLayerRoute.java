/*
 * Draws one route and its parts on four map data layers created in the constructor: the whole
 * route as a selected or non-selected polyline, one highlighted direction segment, and flag
 * markers. setRouteAndDisplay stores the route and builds the drawn point list from its
 * directions. The selection flag and route index must be set before that call, since addRouteToMap
 * reads them at draw time. selectSegment highlights a direction and then either locks the
 * navigation marker to the viewport or moves the camera, depending on the turn-by-turn gesture
 * state. The remove methods clear layers and reset the selected segment index.
 */
package lordario.libPackages.tangram.layers;

import android.location.Location;

import androidx.fragment.app.Fragment;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.telvino.CameraPosition;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapData;
import com.telvino.MapView;
import com.telvino.geometry.PolylineGeom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.managers.MapTurnByTurnNavigationManager;
import lordario.modules.tplrouting.structures.TPLRoute;
import lordario.modules.tplrouting.structures.TPLRouteDirection;
import lordario.structures.app.Place;

public class TangramLayerRoute {

    /**
     * Layer names passed to addDataLayer in the constructor; the four layers are created once per
     * instance and reused by every later draw and clear.
     */
    public static final String LAYER_NAME_SELECTED_ROUTE = "selectedRoute";
    public static final String LAYER_NAME_NON_SELECTED_ROUTE = "nonselectedRoute";
    public static final String LAYER_NAME_ROUTE_MARKERS = "routeMarkers";
    public static final String LAYER_NAME_ROUTE_SEGMENTS = "selectedSegment";


    private final MapController mMapController;
    private final MapView mMapView;
    private final MapData nonSelectedRouteLayer;
    private final MapData selectedRouteLayer;
    private final MapData routeMarkersLayer;
    private final MapData routeSegmentsLayer;

    /**
     * Points of every direction except the first, rebuilt by setRouteAndDisplay and drawn by
     * addRouteToMap.
     */
    private final ArrayList<LngLat> allRoutePointsList = new ArrayList<>();
    /**
     * The property maps below are replaced by a new map on each draw and exposed by the getters;
     * each one is null until its draw first runs.
     */
    private Map<String, String> mPropertiesSegments;
    private ISegmentChangeListener onSegmentChangeListener;
    /**
     * Index of the highlighted direction, or -1 when none; set by selectSegment and reset by
     * removeSegmentsFromLayer and removeAllRouteLayers.
     */
    private int mLastSelectedIndex = -1;
    /**
     * Replaced only when getAllRoutePointsInPolyline finds points; otherwise it keeps its previous
     * list.
     */
    private List<LngLat> allRoutePointsListGeometryMapper = new ArrayList<>();
    private boolean isRouteSelected;
    private Map<String, String> mPropertiesNonSelectedRoute;
    private Map<String, String> mPropertiesSelectedRoute;
    private Map<String, String> mPropertiesMarker;

    private TPLRoute mRoute;
    /**
     * Written as a string into non-selected route features; stays -1 unless setRouteIndex is
     * called.
     */
    private int routeIndex = -1;

    /**
     * Called by selectSegment for a middle direction, with its first and last point and the camera
     * position that is then flown to.
     */
    public interface ISegmentChangeListener{
        void onSegmentChange(Location start, Location end, CameraPosition cameraPosition);
    }

    public TangramLayerRoute(MapView mapView, MapController mapController){
        this.mMapView = mapView;
        this.mMapController = mapController;

        selectedRouteLayer = mapController.addDataLayer(LAYER_NAME_SELECTED_ROUTE);
        nonSelectedRouteLayer = mapController.addDataLayer(LAYER_NAME_NON_SELECTED_ROUTE);
        routeMarkersLayer = mapController.addDataLayer(LAYER_NAME_ROUTE_MARKERS);
        routeSegmentsLayer = mapController.addDataLayer(LAYER_NAME_ROUTE_SEGMENTS);
    }

    /**
     * Adds the current point list as a new polyline without clearing the layer first, so callers
     * clear before redrawing. A selected route carries only a color; a non-selected one also
     * carries featureType and its routeIndex, e.g. index 2 is stored as "2".
     */
    private void addRouteToMap() {
        if(isRouteSelected()){
            mPropertiesSelectedRoute = new HashMap<>();
            mPropertiesSelectedRoute.put("color", "#2196F3");
            selectedRouteLayer.addPolyline(allRoutePointsList, mPropertiesSelectedRoute);
        } else {
            mPropertiesNonSelectedRoute = new HashMap<>();
            mPropertiesNonSelectedRoute.put("color", "#A9A9A9");
            mPropertiesNonSelectedRoute.put("featureType", "featureTypeRouteLayer");
            mPropertiesNonSelectedRoute.put("routeIndex", String.valueOf(getRouteIndex()));

            nonSelectedRouteLayer.addPolyline(allRoutePointsList, mPropertiesNonSelectedRoute);
        }
    }

    private int getRouteIndex() {
        return routeIndex;
    }

    private void removeSelectedRouteFromLayer(){
        selectedRouteLayer.clear();
        mMapView.invalidate();
    }

    private void setAllRoutePointsListGeometryMapper(List<LngLat> allRoutePointsListGeometryMapper) {
        this.allRoutePointsListGeometryMapper = allRoutePointsListGeometryMapper;
    }


    /**
     * Adds the direction's geometry as a "#4CAF50" polyline on top of whatever the segments layer
     * already holds; selectSegment clears that layer first so only one segment shows. segmentIndex
     * must be a valid direction index.
     */
    private void updateSegmentOverlayStyle(int segmentIndex) {
        ArrayList<LngLat> geomPolyline = mRoute.getListRouteDirections()
                .get(segmentIndex).getGeomPolyline();

        mPropertiesSegments = new HashMap<>();
        mPropertiesSegments.put("color", "#4CAF50");

        routeSegmentsLayer.addPolyline(geomPolyline, mPropertiesSegments);
    }


    /**
     * Each call adds one more point to the markers layer, tagged with the icon type and the place
     * name; earlier flags stay until removeAllFlagMarkersFromLayer.
     */
    public void addRouteFlagMarker(Place route, String iconType) {
        LngLat markerCoordinates = new LngLat(route.getX(), route.getY());
        mPropertiesMarker = new HashMap<>();

        mPropertiesMarker.put("type", iconType);
        mPropertiesMarker.put("display_endflag_na",
                route.getName()
        );

        routeMarkersLayer.addPoint(markerCoordinates, mPropertiesMarker);
        mMapView.invalidate();
    }

    /**
     * Joins directions 1 through size-2, leaving out the first and last, and drops the final point
     * of each included direction except the one at size-2. With 5 directions, directions 1 and 2
     * lose their last point and direction 3 keeps all of its points. Fewer than 3 directions yield
     * no points, so null is returned and the mapper list stays as it was.
     */
    public PolylineGeom getAllRoutePointsInPolyline() {
        PolylineGeom routePolylineGeom = null;
        List<LngLat> allRoutePointsPolyline = new ArrayList<>();

        for (int i = 0; i < mRoute.getListRouteDirections().size(); i++) {
            List<LngLat> filteredPointsPerSegmentPolyline = new ArrayList<>();

            if ((i != 0) && (i < mRoute.getListRouteDirections().size() - 1)) {
                filteredPointsPerSegmentPolyline.addAll(mRoute.getListRouteDirections().get(i).getGeomPolyline());

                if (i != mRoute.getListRouteDirections().size() - 2) {
                    filteredPointsPerSegmentPolyline.remove(filteredPointsPerSegmentPolyline.size() - 1);
                }

                allRoutePointsPolyline.addAll(filteredPointsPerSegmentPolyline);
            }
        }

        if (!allRoutePointsPolyline.isEmpty()) {
            // Side effect: later calls to getAllRoutePointsListGeometryMapper return this same
            // list.
            setAllRoutePointsListGeometryMapper(allRoutePointsPolyline);
            Map<String, String> routePolylineProperties = new HashMap<>();

            routePolylineProperties.put(
                    "type",
                    "selectedroute");
            routePolylineProperties.put("color", "#2196F3");
            routePolylineGeom = new PolylineGeom(allRoutePointsPolyline, routePolylineProperties);
        }

        return routePolylineGeom;
    }


    public List<LngLat> getAllRoutePointsListGeometryMapper() {
        return allRoutePointsListGeometryMapper;
    }


    public int getLastSelectedIndex() {
        return mLastSelectedIndex;
    }

    public Map<String, String> getPropertiesMarker() {
        return mPropertiesMarker;
    }

    public Map<String, String> getPropertiesNonSelectedRoute() {
        return mPropertiesNonSelectedRoute;
    }

    public Map<String, String> getPropertiesSegments() {
        return mPropertiesSegments;
    }

    public Map<String, String> getPropertiesSelectedRoute() {
        return mPropertiesSelectedRoute;
    }

    /**
     * Returns the route's own list and needs a route stored by setRouteAndDisplay.
     */
    public ArrayList<TPLRouteDirection> getRoutingDirections() {
        return mRoute.getListRouteDirections();
    }

    public boolean isRouteSelected() {
        return isRouteSelected;
    }

    public void removeAllFlagMarkersFromLayer() {
        if (routeMarkersLayer != null){
            routeMarkersLayer.clear();
        }
        mMapView.invalidate();
    }

    /**
     * Flag markers and the highlighted segment stay on the map; only the segment index is reset.
     */
    public void removeAllRouteLayers() {
        removeSelectedRouteFromLayer();
        removeNonSelectedRouteFromLayer();
        mLastSelectedIndex = -1;
    }

    public void removeNonSelectedRouteFromLayer() {
        nonSelectedRouteLayer.clear();
        mMapView.invalidate();
    }

    public void removeSegmentsFromLayer() {
        routeSegmentsLayer.clear();
        mLastSelectedIndex = -1;
        mMapView.invalidate();
    }

    /**
     * Indexes up to the last direction pass the check, and larger ones do nothing. The segments
     * layer is cleared and the index recorded before either branch. Without a user gesture, the
     * segment is drawn and the navigation marker is locked to the viewport; with one, the marker
     * is unlocked and the camera moves instead.
     */
    public void selectSegment(int segmentIndex){

        if (segmentIndex <= mRoute.getListRouteDirections().size() - 1){
            routeSegmentsLayer.clear();
            mLastSelectedIndex = segmentIndex;
            if (!MapTurnByTurnNavigationManager.isUserGestureToChangeState()){
                updateSegmentOverlayStyle(segmentIndex);
                Fragment fragmentForTag = ActivityMain.getUserActivityNavigator().getMyFragmentNavigator()
                        .getFragmentForTag(FragmentMap.TAG);
                // The marker lock is skipped when no map fragment is registered under that tag.
                if (fragmentForTag != null && fragmentForTag instanceof FragmentMap){
                    long markerId = ((FragmentMap) fragmentForTag).getTangramLayerNavigationMarker()
                            .getNavigationMarkerId();
                    mMapController.markerLockWithViewPort(markerId, true, true);
                    mMapController.markerLockingEnable(true);
                }
            } else {
                TangramMapViewUtils.unlockTBTNavigationMarkerWithVP(mMapController);
                // The first and last directions are not highlighted. The camera eases to their
                // first point at zoom 17, keeping the current tilt and rotation, with 750 and no
                // callback passed.
                if (segmentIndex == 0 || segmentIndex == mRoute.getListRouteDirections().size() - 1){
                    ArrayList<LngLat> selectedSegmentGeomPolyline = mRoute.getListRouteDirections()
                            .get(segmentIndex).getGeomPolyline();
                    TangramMapViewUtils.setCameraPositionEased(
                            mMapController,
                            selectedSegmentGeomPolyline.get(0),
                            17.0F,
                            mMapController.getTilt(),
                            mMapController.getRotation(),
                            750,
                            null
                    );
                } else if (segmentIndex < mRoute.getListRouteDirections().size() - 1){
                    updateSegmentOverlayStyle(segmentIndex);
                    List<LngLat> selectedSegmentGeomPolyline = mRoute.getListRouteDirections()
                            .get(segmentIndex).getGeomPolyline();

                    CameraPosition segmentShowCameraPosition;
                    segmentShowCameraPosition = mMapController.getCameraPosition();
                    if (MapTurnByTurnNavigationManager.isUserGestureToChangeState()){
                        segmentShowCameraPosition = TangramMapViewUtils.zoomToPointsBoundingBox(
                                selectedSegmentGeomPolyline,
                                mMapView,
                                mMapController
                        );
                    }

                    // The listener call and the fly-to both run only when a listener is set; a
                    // one-point segment gives equal start and end.
                    if (onSegmentChangeListener != null && segmentIndex > 0){
                        Location start = new Location("");
                        start.setLongitude(selectedSegmentGeomPolyline.get(0).longitude);
                        start.setLatitude(selectedSegmentGeomPolyline.get(0).latitude);

                        Location end = new Location("");
                        end.setLongitude(selectedSegmentGeomPolyline.get(selectedSegmentGeomPolyline.size() - 1).longitude);
                        end.setLatitude(selectedSegmentGeomPolyline.get(selectedSegmentGeomPolyline.size() - 1).latitude);

                        onSegmentChangeListener.onSegmentChange(start, end, segmentShowCameraPosition);
                        mMapController.flyToCameraPosition(segmentShowCameraPosition,
                                2000, null);
                    }
                }
            }
        }
    }

    public void setOnSegmentChangeListener(ISegmentChangeListener listener){
        onSegmentChangeListener = listener;
    }

    /**
     * Direction 0 is left out of the drawn list, e.g. directions with 4, 5 and 2 points give 7
     * points. The layer is not cleared here, so a second call adds another polyline unless the
     * caller removes the old one first.
     */
    public void setRouteAndDisplay(TPLRoute route){
        allRoutePointsList.clear();
        mRoute = route;

        for (int i = 0; i < mRoute.getListRouteDirections().size(); i++) {
            if (i != 0){
                ArrayList<LngLat> geomPolyline = mRoute.getListRouteDirections()
                        .get(i).getGeomPolyline();
                allRoutePointsList.addAll(geomPolyline);
            }
        }

        addRouteToMap();
    }

    public void setRouteIndex(int index){
        this.routeIndex = index;
    }

    public void setRouteSelected(boolean isSelected){
        isRouteSelected = isSelected;
    }

    /**
     * Only the selected layer can be cleared here; redrawing as non-selected adds to the
     * non-selected layer without clearing it.
     */
    public void updateRouteAndDisplay(boolean removeSelectedRoute) {
        if (removeSelectedRoute){
            removeSelectedRouteFromLayer();
        }
        addRouteToMap();
    }
}
