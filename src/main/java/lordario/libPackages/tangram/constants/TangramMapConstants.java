/*
 * Shared string and number constants for the Tangram map layer: scene file and icon asset names,
 * scene style names, feature-type property keys, URL placeholder keys, the downloaded-resource
 * folder name, background colors, light levels and zoom limits.
 */
package lordario.libPackages.tangram.constants;

public class TangramMapConstants
{
    // Map Style Resource File Name
    public static final String SCENE_FILE_NAME = "tplscene_mobile.yaml";
    public static final String REST_ICONS_NAME = "rest_icons.png";
    public static final String MAP_ICONS_NAME = "map_icons.png";
    public static final String SEARCH_ICONS_NAME = "map_icons_search.png";
    // Map Styles
    public static final String SCENE_SATELLITE = "vibrant";
    public static final String SCENE_MAPS = "walkabout";

    public static final String SCENE_DARK = "dark";
    public static final String SCENE_NIGHT = "night";
    public static final String SCENE_DAY = "day";
    // Different Types of Feature
    public static final String FEATURE_TYPE = "featureType";
    public static final String FEATURE_TYPE_POLYGON = "featureTypePolygon";
    public static final String FEATURE_TYPE_SEARCH_MARKER = "featureTypeSearchMarker";
    public static final String FEATURE_TYPE_ROUTE_LAYER = "featureTypeRouteLayer";
    public static final String FEATURE_KEY_STREET_VIEW = "streetview";
    // Different Types of Urls
    public static final String URL_KEY_MAPBOX_ACCESS_TOKEN= "accessTokenValue";
    public static final String URL_KEY_BASEURL = "baseurl";

    /**
     * TangramHttpHandler cuts URLs at this 13-character name plus one more character, so changing
     * its length changes where that cut falls.
     */
    public static final String DOWNLOAD_FILES_FOLDER_NAME = "/YamlResource";
    /**
     * The single quotes are part of each color string.
     */
    public static final String COLOR_SATELLITE = "'#fffbf5'";
    public static final String COLOR_DAY = "'#FFFCF7'";
    public static final String COLOR_DAY_NEW = "'#fbf8f3'";
    public static final String COLOR_DARK = "'#0A395A'";
    public static final String COLOR_NIGHT = "'#242f3e'";
    /**
     * Light levels are stored as strings, not numbers.
     */
    public static final String LIGHT_DAY = "0.55";
    public static final String LIGHT_DARK = "0.25";
    public static final String LIGHT_NIGHT = "0.25";
    public static final float MAX_ZOOM_LEVEL = 20.5f;
    public static int ZOOM_LEVEL_FOR_POLYGON = 11;
}
