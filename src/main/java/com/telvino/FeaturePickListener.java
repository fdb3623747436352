/*
 * Receives a picked feature's string properties plus the x and y position given.
 */
package com.telvino;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public interface FeaturePickListener {
    void onFeaturePick(Map<String, String> properties, float positionX, float positionY);
}
