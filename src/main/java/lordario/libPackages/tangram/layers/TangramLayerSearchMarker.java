/*
 * Shows place search results as map features and remembers them so they can be listed or removed.
 * showSearchResultsOnMap picks the form: a single result becomes a W3W bitmap shape, a simple
 * category marker, or a pin whose SCALE outline is parsed from the place's polygon geometry, while
 * several results all become simple markers. Each drawing method adds to searchMarkersLayer, which
 * several paths reassign through addDataLayer with different names, so later draws and clears act
 * on whichever layer was assigned last. Property maps and places are kept in two lists that
 * removeAllMarkersFromLayer empties together.
 */
package lordario.libPackages.tangram.layers;

import android.content.Context;
import android.graphics.Bitmap;

import com.miratix.tplmaps.ActivityMain;
import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapData;
import com.telvino.MapView;
import com.telvino.Shape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import lordario.libPackages.tangram.constants.TangramMapConstants;
import lordario.structures.app.Place;
import lordario.utils.PixelUtil;
import lordario.utils.SearchUtils;
import lordario.utils.StringUtils;

public class TangramLayerSearchMarker {

    /**
     * Created by the first W3W marker and reused afterwards; set back to null on removal so the
     * next marker recreates it.
     */
    private Shape w3wSearchMarkerLayer;
    /**
     * Marker property maps and their places, appended together by showSearchResultsOnMap;
     * showW3WMarkerOnMap adds a place without a property map, so the two lists can differ in
     * length.
     */
    private final ArrayList<Map<String, String>> mListMarker = new ArrayList<>();
    private final ArrayList<Place> mListMarkerPlaces = new ArrayList<>();
    private final MapController mMapController;
    /**
     * Not final: starts as the "search-pois" layer and is reassigned in addPinMarker and
     * showSearchResultsOnMap.
     */
    private MapData searchMarkersLayer;
    private final MapView mMapView;

    public TangramLayerSearchMarker(MapView mapView, MapController mapController) {
        this.mMapView = mapView;
        this.mMapController = mapController;

        this.searchMarkersLayer = mapController.addDataLayer("search-pois");
    }

    /**
     * The result type picks both the feature type and the layer. SCALE uses "droppinmarker" on
     * "scale_geojson". HOUSE, CARTOGRAPHIC and dropped_pin use "droppinmarker" on "droppinmarker"
     * and leave type unset for favourites. Any other type uses "pinmarker" on "search-pois". The
     * polygon geometry is then parsed, and ZOOM_LEVEL_FOR_POLYGON is set to 10, 13 or 14 according
     * to its shape.
     */
    private Map<String, String> addPinMarker(Place markerResult) {
        List<LngLat> lngLatList = new ArrayList<>();
        List<List<LngLat>> polygonParts = new ArrayList<>();

        LngLat markerPoint = new LngLat(markerResult.getX(), markerResult.getY());
        Map<String, String> pinMarkerProperties = new HashMap<>();

        if (markerResult.getType().equalsIgnoreCase("SCALE")) {
            pinMarkerProperties.put("type", "droppinmarker");
            // Add scale geometry layer
            searchMarkersLayer = mMapController.addDataLayer("scale_geojson");

        } else if (markerResult.getType().equalsIgnoreCase("HOUSE") ||
                markerResult.getType().equalsIgnoreCase("CARTOGRAPHIC") || markerResult.getType().equalsIgnoreCase("dropped_pin")) {
            if (!markerResult.isFavourite()) {
                pinMarkerProperties.put("type", "droppinmarker");
            }
            // Add dropped pin marker layer
            searchMarkersLayer = mMapController.addDataLayer("droppinmarker");

        } else {
            // Add search results layer
            searchMarkersLayer = mMapController.addDataLayer("search-pois");

            pinMarkerProperties.put("type", "pinmarker");

        }
        pinMarkerProperties.put("id", markerResult.getId());

        // Any exception while reading the geometry, including a missing geometry, is swallowed,
        // and drawing continues with the points collected so far.
        try {

            //Polygon Geometry
            if(markerResult.getPolyGeom().getType().equalsIgnoreCase("MultiPolygon")){
                JSONArray firstCoordinates;
                // When coordinates_db text is present, it takes precedence over the in-memory
                // coordinates.
                if(markerResult.getPolyGeom().getCoordinates_db() != null){
                    firstCoordinates = new JSONArray(markerResult.getPolyGeom().getCoordinates_db());
                }else{
                    firstCoordinates = new JSONArray(markerResult.getPolyGeom().getCoordinates());
                }
                // More than one polygon in either source counts as a multi-part shape.
                int sizeCoordinate = markerResult.getPolyGeom().getCoordinates().size();
                //Check if the Polygon geometry is a Multi-Polygon
                if(sizeCoordinate > 1 || firstCoordinates.length()>1) {
                    //Zoom level for the polygon
                    TangramMapConstants.ZOOM_LEVEL_FOR_POLYGON = 10;
                    // Takes ring 0 of every polygon and keeps each one as a separate part, so
                    // every part is drawn as its own polygon.
                    for (int a = 0; a < firstCoordinates.length(); a++) {
                        List<LngLat> partList = new ArrayList<>();
                        polygonParts.add(partList);
                        JSONArray coordinatesArray ;
                        if(markerResult.getPolyGeom().getCoordinates_db() != null){
                            coordinatesArray = new JSONArray(markerResult.getPolyGeom().getCoordinates_db()).getJSONArray(a).getJSONArray(0);
                        }else{
                            // Wrapping the coordinates in a one-element list adds an outer array
                            // level; the leading getJSONArray(0) removes it before the part and
                            // ring indexes are applied.
                            String coordinatesString = String.valueOf(Collections.singletonList(markerResult.getPolyGeom().getCoordinates()));
                            coordinatesArray = new JSONArray(coordinatesString).getJSONArray(0).getJSONArray(a).getJSONArray(0);
                        }

                        for (int i = 0; i < coordinatesArray.length(); i++) {
                            JSONArray coordinatePair = coordinatesArray.getJSONArray(i);
                            double longitude = coordinatePair.getDouble(0);
                            double latitude = coordinatePair.getDouble(1);

                            partList.add(new LngLat(longitude, latitude));
                        }
                    }
                }else{
                    //Zoom level for the polygon
                    TangramMapConstants.ZOOM_LEVEL_FOR_POLYGON = 13;

                    // Single polygon: only ring 0 of polygon 0 is read into lngLatList.
                    JSONArray coordinatesArray ;
                    if(markerResult.getPolyGeom().getCoordinates_db() != null){
                        coordinatesArray = new JSONArray(markerResult.getPolyGeom().getCoordinates_db()).getJSONArray(0).getJSONArray(0);
                    }else{
                        String coordinatesString = String.valueOf(Collections.singletonList(markerResult.getPolyGeom().getCoordinates()));
                        coordinatesArray = new JSONArray(coordinatesString).getJSONArray(0).getJSONArray(0).getJSONArray(0);
                    }
                    for (int i = 0; i < coordinatesArray.length(); i++) {
                        JSONArray coordinatePair = coordinatesArray.getJSONArray(i);
                        double longitude = coordinatePair.getDouble(0);
                        double latitude = coordinatePair.getDouble(1);

                        // Print the latitude and longitude
                        System.out.println("Latitude: " + longitude + ", Longitude: " + latitude);
                        lngLatList.add(new LngLat(longitude, latitude));
                    }
                }
            }else{
                //Zoom level for the polygon
                TangramMapConstants.ZOOM_LEVEL_FOR_POLYGON = 14;

                // Any other geometry type is read as one polygon whose ring 0 holds the points, so
                // the db text is one level shallower here than for MultiPolygon.
                JSONArray coordinatesArray ;
                if(markerResult.getPolyGeom().getCoordinates_db() != null){
                    coordinatesArray = new JSONArray(markerResult.getPolyGeom().getCoordinates_db()).getJSONArray(0);
                }else{
                    String coordinatesString = String.valueOf(Collections.singletonList(markerResult.getPolyGeom().getCoordinates()));
                    coordinatesArray = new JSONArray(coordinatesString).getJSONArray(0).getJSONArray(0);
                }
                for (int i = 0; i < coordinatesArray.length(); i++) {
                    JSONArray coordinatePair = coordinatesArray.getJSONArray(i);
                    double longitude = coordinatePair.getDouble(0);
                    double latitude = coordinatePair.getDouble(1);

                    // Print the latitude and longitude
                    System.out.println("Latitude: " + longitude + ", Longitude: " + latitude);
                    lngLatList.add(new LngLat(longitude, latitude));
                }
            }
        } catch (Exception e){
            // Do nothing
        }

        // Only SCALE results use the parsed outline, drawn as one polygon per part. All other
        // results become a point at x/y, and their parsed points are dropped.
        if (markerResult.getType().equalsIgnoreCase("SCALE")) {
            // polygonParts is filled only by the multi-part path; when it is empty, the single
            // ring gathered in lngLatList is drawn as one polygon.
            if (polygonParts.isEmpty()) {
                searchMarkersLayer.addPolygon(Collections.singletonList(lngLatList), pinMarkerProperties);
            } else {
                for (List<LngLat> part : polygonParts) {
                    searchMarkersLayer.addPolygon(Collections.singletonList(part), pinMarkerProperties);
                }
            }
        } else {
            searchMarkersLayer.addPoint(markerPoint, pinMarkerProperties);
        }
        mMapController.requestRender();
        mMapView.invalidate();

        // Returned so the caller can store it in mListMarker; removeAllMarkers later empties this
        // same map object.
        return pinMarkerProperties;
    }

    /**
     * Every simple marker gets featureType. A poi, or a home or office subcategory, is styled by
     * its subcategory name when both subcategory id and name pass isValidString, e.g. " cafe "
     * becomes "CAFE-se", with the place name as display_na. Anything else falls back to
     * "OTHERGENERAL-se" with no label.
     */
    private Map<String, String> addSimpleMarker(Place markerResult) {

        LngLat markerPoint = new LngLat(markerResult.getX(), markerResult.getY());
        Map<String, String> simpleMarkerProperties = new HashMap<>();

        simpleMarkerProperties.put("featureType", "featureTypeSearchMarker");

        if (markerResult.getType().equalsIgnoreCase("poi") || markerResult.getSubCategoryName().equalsIgnoreCase("home") ||
                markerResult.getSubCategoryName().equalsIgnoreCase("office")) {
            String subCatId = String.valueOf(markerResult.getSubCategoryId());
            String subCatName = String.valueOf(markerResult.getSubCategoryName());
            String markerName = String.valueOf(markerResult.getName());

            if (StringUtils.isValidString(subCatId) && StringUtils.isValidString(subCatName)) {
                simpleMarkerProperties.put("sub_cat", subCatName.trim().toUpperCase() + "-se");
                simpleMarkerProperties.put("display_na", markerName);
            } else {
                simpleMarkerProperties.put("sub_cat", "OTHERGENERAL" + "-se");
            }
        } else {
            simpleMarkerProperties.put("sub_cat", "OTHERGENERAL" + "-se");
        }

        simpleMarkerProperties.put("id", markerResult.getId());

        // Drawn on whatever layer searchMarkersLayer holds at call time; showSearchResultsOnMap
        // resets it to "search-pois" only in its single-result path.
        searchMarkersLayer.addPoint(markerPoint, simpleMarkerProperties);
        mMapController.requestRender();
        mMapView.invalidate();

        return simpleMarkerProperties;
    }

    /**
     * The style size is a quarter of the bitmap's pixel size, converted to dp; e.g. a 401 by 200
     * bitmap gives 100 and 50 pixels before conversion, after integer division. The styling is
     * applied only when the shape is first created, so later markers keep the first size while
     * their position eases and their bitmap is replaced.
     */
    public void addW3WSearchMarker(Context context, Place markerResult) {
        LngLat markerPoint = new LngLat(markerResult.getX(), markerResult.getY());

        Bitmap w3wSearchMarkerBtmap = ActivityMain.makeW3WSearchMarker(context, markerResult.getName());
        int styleW = (int) PixelUtil.convertPixelsToDp(context, w3wSearchMarkerBtmap.getWidth() / 4);
        int styleH = (int) PixelUtil.convertPixelsToDp(context, w3wSearchMarkerBtmap.getHeight() / 4);

        if (mMapController != null) {
            if (w3wSearchMarkerLayer == null) {
                w3wSearchMarkerLayer = mMapController.addShape();

                w3wSearchMarkerLayer.setStylingFromString("{" +
                        " style: 'liveLocationMarker', color: 'white', interactive: true, size: [" + styleW + "px, " + styleH + "px], priority: 0.5, collide: false, anchor: top" +
                        "}");
            }
            w3wSearchMarkerLayer.setPointEased(markerPoint, 1.f, MapController.EaseType.SINE);
            w3wSearchMarkerLayer.setBitmap(w3wSearchMarkerBtmap);
        }
    }

    /**
     * Built from the stored places, so W3W places are included even though they have no property
     * map; a new list is returned on each call.
     */
    public ArrayList<LngLat> getMarkerLngLatList() {
        ArrayList<LngLat> markerLngLatList = new ArrayList<>();

        for (int i = 0; i < mListMarkerPlaces.size(); i++) {
            markerLngLatList.add(new LngLat(mListMarkerPlaces.get(i).getX(), mListMarkerPlaces.get(i).getY()));
        }

        return markerLngLatList;
    }

    /**
     * Empties each stored properties map in place and clears the markers' layer. Both lists keep
     * their entries.
     */
    public void removeAllMarkers() {
        for (int i = 0; i < mListMarker.size(); i++) {
            mListMarker.get(i).clear();
        }
        // Clears only the layer the field holds at this moment.
        searchMarkersLayer.clear();
        mMapController.requestRender();
        mMapView.invalidate();
    }


    /**
     * Unlike removeAllMarkers, this also removes the W3W shape and empties both lists. An
     * exception silently stops the remaining steps, so a failure in clear leaves the lists
     * untouched.
     */
    public void removeAllMarkersFromLayer() {
        try {
            if (searchMarkersLayer != null) {
                searchMarkersLayer.clear();
            }
            if (w3wSearchMarkerLayer != null) {
                mMapController.removeShape(w3wSearchMarkerLayer);
                w3wSearchMarkerLayer = null;
            }
            mListMarker.clear();
            mListMarkerPlaces.clear();
            mMapController.requestRender();
            mMapView.invalidate();

        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Null or empty input draws nothing. For one result, the W3W check runs first, then the poi,
     * home or office check, and any other result becomes a pin marker. With several results, each
     * becomes a simple marker on the current layer, with no W3W or pin handling.
     */
    public void showSearchResultsOnMap(Context context,ArrayList<Place> candidates) {
        if (candidates == null) return;
        if (candidates.size() == 1) {
            Place markerResult = candidates.get(0);

            if (SearchUtils.isW3WSearch(markerResult.getName(), context)) {
                showW3WMarkerOnMap(context,candidates);

            } else if (markerResult.getType().equalsIgnoreCase("poi") || markerResult.getSubCategoryName().equalsIgnoreCase("home") ||
                    markerResult.getSubCategoryName().equalsIgnoreCase("office")) {
                // Renames the place itself before drawing, so the stored place carries "Home" or
                // "Work"; a Work subcategory is reached only when the type is poi.
                if (markerResult.getSubCategoryName().equalsIgnoreCase("Home")) {
                    markerResult.setName("Home");
                } else if (markerResult.getSubCategoryName().equalsIgnoreCase("Office") || markerResult.getSubCategoryName().equalsIgnoreCase("Work")) {
                    markerResult.setName("Work");
                }

                // Add search results layer
                searchMarkersLayer = mMapController.addDataLayer("search-pois");
                mListMarker.add(addSimpleMarker(markerResult));
                mListMarkerPlaces.add(markerResult);

            } else {
                mListMarker.add(addPinMarker(markerResult));
                mListMarkerPlaces.add(markerResult);
            }
        } else {
            for (int i = 0; i < candidates.size(); i++) {
                Place markerResult = candidates.get(i);
                Map<String, String> markerProperties = addSimpleMarker(markerResult);
                mListMarker.add(markerProperties);
                mListMarkerPlaces.add(markerResult);
            }
        }
    }

    /**
     * Only a single candidate is shown, and other sizes do nothing. The place is stored, but no
     * property map is added to mListMarker.
     */
    public void showW3WMarkerOnMap(Context context, ArrayList<Place> candidates) {
        if (candidates == null) return;
        if (candidates.size() == 1) {
            Place markerResult = candidates.get(0);
            addW3WSearchMarker(context,markerResult);
            mListMarkerPlaces.add(markerResult);
        }
    }

}
