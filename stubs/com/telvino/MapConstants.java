// Stand-in for the map engine's MapConstants (a native OpenGL renderer that cannot run here):
// settings shared by the engine and the app.
package com.telvino;

/**
 * Shared map settings.
 */
public class MapConstants {
    /**
     * The server set that map requests go to: 0 until a status check or a failed request picks 1
     * or 2.
     */
    public static byte apiSet = 0;
}
