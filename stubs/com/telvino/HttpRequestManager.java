// Stand-in for the map engine's HttpRequestManager (a native OpenGL renderer that cannot run here):
// the kinds of request that the engine's data sources make.
package com.telvino;

/**
 * Kinds of map data request.
 */
public class HttpRequestManager {

    /**
     * The data source a request is for.
     */
    public enum RequestType {
        NONE,
        MAP_COMPOSITE,
        MAP_COMPOSITE_UR,
        MAP_BUILDINGS,
        MAP_POIS,
        MAP_POIS_UR,
        MAP_SATELLITE,
        MAP_STREET_VIEW,
        TYPICAL_TRAFFIC,
        LIVE_TRAFFIC
    }
}
