/*
 * Drops pin points, all typed "droppin", on one data layer, either at a bare coordinate or for
 * each place in a result list. showResultsOnMap calls addPinMarker(Place) for each place and
 * records both the returned property map and the place. getMarkerLngLatList rebuilds the
 * coordinates of those recorded places. removeAllMarkersFromLayer clears the layer and both lists,
 * while removeMarkerFromLayer clears only the layer.
 */
package lordario.libPackages.tangram.layers;

import android.content.Context;

import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lordario.structures.app.Place;

public class TangramLayerMarker {

    private final MapData mMarkerLayer;
    private final MapController mMapController;

    /**
     * Kept in step with the places list: both are filled only by showResultsOnMap and emptied only
     * by removeAllMarkersFromLayer.
     */
    private final ArrayList<Map<String, String>> mListMarker = new ArrayList<>();
    private final ArrayList<Place> mListMarkerPlaces = new ArrayList<>();

    public TangramLayerMarker(MapController mapController) {
        mMapController = mapController;
        mMarkerLayer = mapController.addDataLayer("droppinmarker");
    }

    /**
     * Pins added here are not recorded, so getMarkerLngLatList never includes them.
     */
    public void addPinMarker(LngLat lngLat) {
        Map<String, String> mPropertiesPlaceMarker = new HashMap<>();
        mPropertiesPlaceMarker.put("type", "droppin");

        mMarkerLayer.addPoint(lngLat, mPropertiesPlaceMarker);
        mMapController.requestRender();
    }

    public ArrayList<LngLat> getMarkerLngLatList() {
        ArrayList<LngLat> lngLatArrayList = new ArrayList<>();

        for (int i = 0; i < mListMarkerPlaces.size(); i++) {
            // A new LngLat is built from X as longitude and Y as latitude, in the order the places
            // were shown.
            lngLatArrayList.add(new LngLat(mListMarkerPlaces.get(i).getX(), mListMarkerPlaces.get(i).getY()));
        }

        return lngLatArrayList;
    }

    public void removeAllMarkersFromLayer() {
        if (mMarkerLayer != null)
            mMarkerLayer.clear();

        mListMarker.clear();
        mListMarkerPlaces.clear();
        mMapController.requestRender();
    }

    public void removeMarkerFromLayer() {
        // The lists are left intact and no render is requested, so getMarkerLngLatList still
        // returns the earlier coordinates after this.
        mMarkerLayer.clear();
    }

    public void showResultsOnMap(Context ctx, ArrayList<Place> places) {

        // A null list returns without adding anything.
        if (places == null)
            return;

        for (int i = 0; i < places.size(); i++) {
            Place place = places.get(i);
            Map<String, String> properties = addPinMarker(place);
            mListMarker.add(properties);
            mListMarkerPlaces.add(place);
        }
    }

    /**
     * The returned map is the same instance that was passed to addPoint, and it holds only the
     * type.
     */
    public Map<String, String> addPinMarker(Place place) {

        LngLat lngLat = new LngLat(place.getX(), place.getY());

        Map<String, String> mPropertiesPlaceMarker = new HashMap<>();
        mPropertiesPlaceMarker.put("type", "droppin");

        mMarkerLayer.addPoint(lngLat, mPropertiesPlaceMarker);
        mMapController.requestRender();
        return mPropertiesPlaceMarker;
    }
}
