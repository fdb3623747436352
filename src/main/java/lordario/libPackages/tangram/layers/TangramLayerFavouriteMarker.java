/*
 * Draws favourite places as point features on a map data layer that the constructor creates once.
 * Each point carries a string property map built from the place: name label, type, favourite tag,
 * coordinates, ids and dates. addFavouriteMarker handles one place and addFavouriteMarkers a list;
 * both add the point and then ask the controller to redraw. The two paths label home and office
 * favourites differently. removeAllMarkerFromLayer empties the whole layer.
 */
package lordario.libPackages.tangram.layers;

import com.telvino.LngLat;
import com.telvino.MapController;
import com.telvino.MapData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lordario.structures.app.Place;

public class TangramLayerFavouriteMarker {
    /**
     * Owned by this object: both add methods append points to it, and removeAllMarkerFromLayer
     * removes all of them in one clear.
     */
    private final MapData mMarkerLayer;

    private final MapController mMapController;

    public TangramLayerFavouriteMarker(MapController mapController) {
        mMapController = mapController;
        // The layer is created once per instance, so a second instance calls addDataLayer again
        // with the same name.
        mMarkerLayer = mapController.addDataLayer("favouritePins");
    }

    public void addFavouriteMarker(Place place) {
        // A null place is ignored, so nothing is added and no render is requested.
        if (place == null)
            return;

        Map<String, String> mPropertiesPlaceMarker = new HashMap<>();
        // This comparison is case-sensitive, unlike the list path. A tag "home" on a place named
        // "Depot" gives fname "HOME: Depot", while a tag "Home" falls to the plain-name branch.
        if (place.getFavoriteTypeTag().equals("home") || place.getFavoriteTypeTag().equals("office"))
            mPropertiesPlaceMarker.put("fname", place.getFavoriteTypeTag().toUpperCase() + ": " + place.getName());
        else
            mPropertiesPlaceMarker.put("fname", place.getName());
        mPropertiesPlaceMarker.put("type", place.getType());
        mPropertiesPlaceMarker.put("fav_tag", place.getFavoriteTypeTag());
        // Latitude comes from getY and longitude from getX, matching the LngLat(x, y) order below.
        // The values are stored as decimal strings because the property map holds only strings.
        mPropertiesPlaceMarker.put("lat", Double.toString(place.getY()));
        mPropertiesPlaceMarker.put("lng", Double.toString(place.getX()));
        mPropertiesPlaceMarker.put("id", place.getId());
        mPropertiesPlaceMarker.put("sub_cat", place.getSubCategoryName());
        mPropertiesPlaceMarker.put("fav_id", place.getFavouriteId());
        mPropertiesPlaceMarker.put("date_created", place.getDateCreated());
        mPropertiesPlaceMarker.put("date_modified", place.getDateModified());


        LngLat lngLat = new LngLat(place.getX(), place.getY());
        mMarkerLayer.addPoint(lngLat, mPropertiesPlaceMarker);
        // One render request per single added place.
        mMapController.requestRender();

    }

    public void addFavouriteMarkers(ArrayList<Place> list) {

        // A null or empty list returns without touching the layer.
        if (list == null || list.size() <= 0)
            return;

        for (int i = 0; i < list.size(); i++) {
            Place place = list.get(i);
            Map<String, String> mPropertiesPlaceMarker = new HashMap<>();
            // The match ignores case. For home or office, the place's own name and sub-category
            // are replaced by fixed values: tag "OFFICE" yields fname "Work" and sub_cat
            // "work-se". Any other tag keeps the place's name and sub-category.
            if (!(place.getFavoriteTypeTag().equalsIgnoreCase("home") || place.getFavoriteTypeTag().equalsIgnoreCase("office"))) {
                mPropertiesPlaceMarker.put("fname", place.getName());
                mPropertiesPlaceMarker.put("sub_cat", place.getSubCategoryName());
            } else {
                mPropertiesPlaceMarker.put("fname", (place.getFavoriteTypeTag().equalsIgnoreCase("home")) ? "Home" : "Work");
                mPropertiesPlaceMarker.put("sub_cat", (place.getFavoriteTypeTag().equalsIgnoreCase("home")) ? "home-se":"work-se");
            }

            mPropertiesPlaceMarker.put("type", place.getType());
            mPropertiesPlaceMarker.put("fav_tag", place.getFavoriteTypeTag());
            mPropertiesPlaceMarker.put("lat", Double.toString(place.getY()));
            mPropertiesPlaceMarker.put("lng", Double.toString(place.getX()));
            mPropertiesPlaceMarker.put("id", place.getId());
            mPropertiesPlaceMarker.put("fav_id", place.getFavouriteId());
            mPropertiesPlaceMarker.put("date_created", place.getDateCreated());
            mPropertiesPlaceMarker.put("date_modified", place.getDateModified());

            place.getSubCategoryName();


            LngLat lngLat = new LngLat(place.getX(), place.getY());
            mMarkerLayer.addPoint(lngLat, mPropertiesPlaceMarker);
            // A render is requested once per point, inside the loop.
            mMapController.requestRender();
        }


    }

    public void removeAllMarkerFromLayer() {
        try {
            // Any exception from clearing or rendering is caught and ignored, so this call never
            // throws to its caller.
            mMarkerLayer.clear();
            mMapController.requestRender();
        } catch (Exception e) {

        }
    }
}
