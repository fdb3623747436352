// Stand-in for the map engine's SceneUpdate (a native OpenGL renderer that cannot run here): one
// value to set in the scene when it is loaded.
package com.telvino;

/**
 * Sets the scene value at a dotted path, e.g. "scene.background.color", to a YAML value.
 */
public class SceneUpdate {
    public final String path;
    public final String value;

    public SceneUpdate(String path, String value) {
        this.path = path;
        this.value = value;
    }
}
