/*
 * Puts recent points of interest from a JSON reply on the map, one marker for each entry in its
 * "data" array, each through a new layer bound to the map fragment's controller.
 */
package lordario.managers;

import android.content.Context;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.telvino.LngLat;

import org.json.JSONArray;
import org.json.JSONObject;

import lordario.libPackages.tangram.layers.TangramLayerRecentPOIs;

public class RecentPOIsManager {

    private Context myContext = null;

    private TangramLayerRecentPOIs tangramLayerRecentPOIs;

    private String TAG = "RecentPOIsManager";

    public RecentPOIsManager(Context context) {
        this.myContext = context;
    }

    public void addPOILayer(JSONObject jsonObject) {
        try {
            FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
            JSONArray dataJsonArr = jsonObject.getJSONArray("data");

            // Each entry must have string fields poi_date_created, image, id, lat and lng and an
            // images array. One try block wraps the whole loop, so a missing field or a bad
            // coordinate keeps the markers already added and skips every later entry.
            for (int i = 0; i < dataJsonArr.length(); i++) {
                JSONObject markersObject = new JSONObject(dataJsonArr.get(i).toString());
                String poiDateCreated = (markersObject.getString("poi_date_created"));
                String image = (markersObject.getString("image"));
                JSONArray images = (markersObject.getJSONArray("images"));
                String id = (markersObject.getString("id"));
                String lng = (markersObject.getString("lng"));
                String lat = (markersObject.getString("lat"));
                String title = poiDateCreated + " " + image;

                // The field is replaced on each pass, so afterwards it refers only to the last
                // entry's layer.
                tangramLayerRecentPOIs = new TangramLayerRecentPOIs(fragmentMap.getMapController());

                LngLat marker_loc = new LngLat(); // co-ordinates
                // Coordinates arrive as strings such as "31.5" and are parsed to doubles; a bad
                // string throws into the outer catch.
                marker_loc.latitude = Double.parseDouble(lat);
                marker_loc.longitude = Double.parseDouble(lng);
                tangramLayerRecentPOIs.addCurrentLocationMarker(myContext, marker_loc, image, markersObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
