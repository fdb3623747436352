// Stand-in for the map engine's LabelPickResult (a native OpenGL renderer that cannot run here).
package com.telvino;

import java.util.Map;

/**
 * A picked label: the properties of the point feature it labels.
 */
public class LabelPickResult {
    private final Map<String, String> properties;

    LabelPickResult(Map<String, String> properties) {
        this.properties = properties;
    }

    /**
     * Returns the properties of the labelled feature.
     */
    public Map<String, String> getProperties() {
        return properties;
    }
}
