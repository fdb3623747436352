/*
 * String constants for deep links: query keys, parameter prefixes and share-type values. The
 * parameter prefixes end in "=", so a value can be appended straight after them.
 */
package lordario.modules.deeplink;

public class DLConstants
{
	// Query constants
	public static final String QUERY_LOCATION = "loc";
	public static final String QUERY_SEARCH = "q";
	public static final String QUERY_PLACE = "place";
	public static final String QUERY_SHARE = "maps_share.php";
	
	// Query parameter constants
	public static final String PARAM_PLACE_TYPE = "type=";
	public static final String PARAM_LAT = "lat=";
	public static final String PARAM_LNG = "lng=";
	public static final String PARAM_NAME = "name=";
	public static final String PARAM_ADDRESS = "address=";
	
	public static final String PARAM_PID = "pid=";
	
	public static final String PARAM_SV_SCENE_ID = "scene_id=";

	public static final String PARAM_ROUTE_LOCS = "locs=";
	
	/**
	 * Unlike the other parameter prefixes, this one starts with "&" and has no trailing "=".
	 */
	public static final String PARAM_TARGET_URL = "&target_url";
	
	/**
	 * The two share-type values, kept separate from the parameter prefixes above.
	 */
	public static final String SHARE_TYPE_STREET_VISION = "sv-share";
	public static final String SHARE_TYPE_ROUTE = "route-share";
}
