/*
 * Turns a live-traffic server response, a JSON array of objects with color, priority and WKT
 * geometry, into a list of LiveTrafficSegment objects. getLiveTrafficSegments reads each entry and
 * passes its geometry text to the WKT helper, which returns the polyline points. The context is
 * kept only to show a short toast when the response is not bracketed as an array.
 */
package lordario.parsers;

import android.content.Context;

import com.telvino.LngLat;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import lordario.structures.app.LiveTrafficSegment;
import lordario.utils.CommonUtilities;

public class LiveTrafficResponseParser {

    private final Context mContext;

    public LiveTrafficResponseParser(Context context){
        this.mContext = context;
    }

    private ArrayList<LngLat> getPolylineFromWKTLineString(String wkt){
        ArrayList<LngLat> lngLats = new ArrayList<>();
        try {
            WKTReader wktReader = new WKTReader();
            Geometry geometry = wktReader.read(wkt.trim());
            Coordinate coordinate[] = geometry.getCoordinates();
            // Each coordinate is passed to LngLat as (x, y), so x is treated as longitude and y as
            // latitude.
            for(Coordinate coord: coordinate) {
                lngLats.add(new LngLat(coord.x, coord.y));
            }
        } catch (Exception e) {
            // A malformed geometry string is logged and yields an empty polyline instead of an
            // exception.
            e.printStackTrace();
        }
        return lngLats;
    }

    public ArrayList<LiveTrafficSegment> getLiveTrafficSegments(String serverResponse){
        ArrayList<LiveTrafficSegment> liveTrafficSegments = new ArrayList<>();
        try {
            // A null response throws on trim and falls to the catch, giving an empty list without
            // a toast.
            if(!serverResponse.trim().startsWith("[") || !serverResponse.trim().endsWith("]"))
                CommonUtilities.toastShort(mContext, "Invalid/null response from server");
            else {
                JSONArray liveTrafficArray = new JSONArray(serverResponse);
                for(int i = 0; i < liveTrafficArray.length(); i++){
                    LiveTrafficSegment liveTrafficSegment = new LiveTrafficSegment();
                    JSONObject jsonObject = (JSONObject) liveTrafficArray.get(i);
                    liveTrafficSegment.setColor(jsonObject.getString("color"));
                    // Priority must be numeric or getInt throws; it is stored as text, so 3
                    // becomes "3".
                    liveTrafficSegment.setPriority(String.valueOf(jsonObject.getInt("priority")));
                    liveTrafficSegment.setPolyline(getPolylineFromWKTLineString(jsonObject.getString("geom")));
                    liveTrafficSegments.add(liveTrafficSegment);
                }
            }
        } catch (Exception e){
            // An exception mid-array ends the loop, but segments already added are kept, so the
            // caller may get a partial list.
            e.printStackTrace();
        }

        return liveTrafficSegments;
    }
}
