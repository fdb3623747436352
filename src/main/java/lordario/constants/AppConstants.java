package lordario.constants;

import lordario.structures.app.Place;

/**
 * App-wide constants and the shared state of the search, routing and add-stop screens. The
 * state fields are plain statics: every screen reads and writes the same values, and nothing
 * resets them except the screens themselves.
 */
public class AppConstants {

    /**
     * Deep-link path marking a live location share; the share id follows it, as in
     * ".../live-share/abc123". No other link kind contains it.
     */
    public static final String URL_SHARE_LL = "live-share/";

    /**
     * Deep-link path marking a multi-waypoint route; the waypoint text follows it, as in
     * ".../waypoint-share/lat,lng;lat,lng&address=a;b". No other link kind contains it.
     */
    public static final String URL_MULTI_WAYPOINT = "waypoint-share/";

    /**
     * Start, destination and added stop of the route being planned. Null while unset.
     */
    public static Place mPlaceFrom = null;
    public static Place mPlaceTo = null;
    public static Place mPlaceStop = null;

    /**
     * The last place of type "poi" opened in the place detail sheet.
     */
    public static Place selectedPoi = null;

    /**
     * Subcategory name of the favourite being picked: "Home", "Work" or "" for none. Never null,
     * since callers compare it with equals.
     */
    public static String SUB_CAT_NAME = "";

    /**
     * Name of the bottom bar screen last opened, e.g. "saved". "" until one is opened.
     */
    public static String WHICH_BOTTOM_SCREEN = "";

    /**
     * True while a stop is being added to the planned route.
     */
    public static boolean ADD_STOPS = false;

    /**
     * True when the start point was changed away from the current location.
     */
    public static boolean IS_CURRENT_LOC_CHANGE = false;

    /**
     * True until the map has finished loading for the first time.
     */
    public static boolean IS_MAP_LOADING = true;

    /**
     * True while turn-by-turn navigation has been started from the route overview.
     */
    public static boolean IS_NAVIGATION = false;

    /**
     * True when back from the search screen should return to the route overview.
     */
    public static boolean checkBack = false;

    /**
     * True when the search screen was opened from the route's "from" field.
     */
    public static boolean from_fromtext = false;

    /**
     * True while the search screen picks a home or work place.
     */
    public static boolean home_work = false;

    /**
     * True once the search screen has been opened from the search menu, until the map closes it.
     */
    public static boolean searchMenuClicked = false;
}
