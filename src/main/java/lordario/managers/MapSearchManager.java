/*
 * Shows search-result places as markers on the map, moves the camera to fit them, and clears those
 * markers on request. Marker work is posted to a Handler, so removal and display run in posting
 * order on the calling thread's looper. A listener set with setOnLoadSearchControlsListener is
 * told when search controls should load or unload. It must be set before buttonCancelSearchTasks
 * or loadMapSearchResultsDataForSession, which call it without a null check.
 */
package lordario.managers;

import android.content.Context;
import android.os.Handler;

import com.telvino.CameraPosition;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapView;

import java.util.ArrayList;

import lordario.libPackages.tangram.constants.TangramMapConstants;
import lordario.libPackages.tangram.layers.TangramLayerSearchMarker;
import lordario.libPackages.tangram.utils.TangramMapViewUtils;
import lordario.structures.app.Place;

public class MapSearchManager {
    private final Context context;
    private final MapView mMapView;
    private final MapController mapController;
    /**
     * Marker layer built on the same view and controller; it holds the markers and the coordinates
     * that the camera moves below read back.
     */
    private final TangramLayerSearchMarker tangramLayerMarkerMapSearchResults;
    private ILoadSearchControls iLoadSearchControls;

    public MapSearchManager(final Context context, MapView mMapView, MapController mapController) {
        this.context = context;
        this.mMapView = mMapView;
        this.mapController = mapController;
        tangramLayerMarkerMapSearchResults = new TangramLayerSearchMarker(mMapView, mapController);
    }

    /**
     * Hides the search controls through the listener, then clears the markers.
     */
    public void buttonCancelSearchTasks() {
        iLoadSearchControls.onLoadSearchControls(false);
        removeAllSearchedGraphicsFromMap();
    }

    public void clearMapSearchResultsProcess() {
        removeAllSearchedGraphicsFromMap();
    }

    public TangramLayerSearchMarker getTangramLayerMarkerMapSearchResults() {
        return tangramLayerMarkerMapSearchResults;
    }

    public void loadMapSearchResultsDataForSession(final ArrayList<Place> places) {
        //clear all markers for the different types from the map
        removeAllSearchedGraphicsFromMap();

        iLoadSearchControls.onLoadSearchControls(true);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The places are copied when the runnable runs, not when the method is called.
                ArrayList<Place> listPlaces = new ArrayList<>();
                listPlaces.addAll(places);

                if (listPlaces.size() > 0) {
                    tangramLayerMarkerMapSearchResults.showSearchResultsOnMap(context, listPlaces);

                    // With several places, zoomToShowRoute fits all marker coordinates into the
                    // view's width and height in pixels.
                    if (listPlaces.size() > 1) {
                        TangramMapViewUtils.zoomToShowRoute(tangramLayerMarkerMapSearchResults.getMarkerLngLatList(),
                                mMapView.getWidth(),
                                mMapView.getHeight(),
                                mapController);
                    } else if (listPlaces.size() == 1) {
                        // A dropped or favourite pin keeps the current zoom, tilt and rotation and
                        // only eases the centre onto the marker, passing 500 to the eased move.
                        if (listPlaces.get(0).getFavoriteTypeTag().equalsIgnoreCase("drop_pin") || listPlaces.get(0).getFavoriteTypeTag().equalsIgnoreCase("fav_pins")) {
                            LngLat markerLatLng = tangramLayerMarkerMapSearchResults.getMarkerLngLatList().get(0);
                            TangramMapViewUtils.setCameraPositionEased(mapController,
                                    markerLatLng,
                                    mapController.getCameraPosition().getZoom(),
                                    mapController.getTilt(),
                                    mapController.getRotation(),
                                    500, null);
                        } else {
                            LngLat markerLatLng = tangramLayerMarkerMapSearchResults.getMarkerLngLatList().get(0);
                            // Other single results default to zoom 13; POI or HOUSE types,
                            // compared without case, use 15, so type "poi" gives 15.
                            float zoomLevel = 13;
                            if (listPlaces.get(0).getType().equalsIgnoreCase("POI") || listPlaces.get(0).getType().equalsIgnoreCase("HOUSE")) {
                                zoomLevel = 15;
                            }
                            CameraPosition cp = mapController.getCameraPosition();
                            // A place whose tags equal exactly "LABEL_PICK" leaves the camera
                            // where it is, apart from the SCALE case below.
                            if (!listPlaces.get(0).getTags().equals("LABEL_PICK")) {
                                //move the camera to the data result
                                TangramMapViewUtils.setCameraPosition(mapController,
                                        markerLatLng,
                                        zoomLevel,
                                        cp.getTilt(),
                                        cp.getRotation(),
                                        null);
                            }
                            // Compared with case; for SCALE the camera is set again at the polygon
                            // zoom, overriding the zoom just applied and reusing the tilt and
                            // rotation read before either move.
                            if (listPlaces.get(0).getType().equals("SCALE")) {
                                //set map zoom for polygon area
                                TangramMapViewUtils.setCameraPosition(mapController,
                                        markerLatLng,
                                        TangramMapConstants.ZOOM_LEVEL_FOR_POLYGON,
                                        cp.getTilt(),
                                        cp.getRotation(),
                                        null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Posted rather than run directly, so it runs after any work already queued on this looper.
     */
    public void removeAllSearchedGraphicsFromMap() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                tangramLayerMarkerMapSearchResults.removeAllMarkersFromLayer();
            }
        });
    }

    public void setOnLoadSearchControlsListener(ILoadSearchControls iLoadSearchControls){
        this.iLoadSearchControls = iLoadSearchControls;
    }

    public interface ILoadSearchControls {
        void onLoadSearchControls(final boolean load);
    }
}
