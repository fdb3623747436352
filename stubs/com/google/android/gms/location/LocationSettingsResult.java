// Stand-in for Play services location's LocationSettingsResult (fused location needs Play
// services on a device): the outcome of a settings check, as a real Play services Result.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Outcome of SettingsApi.checkLocationSettings.
 */
public final class LocationSettingsResult implements Result {
    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    /**
     * LocationSettingsStatusCodes.SUCCESS, or RESOLUTION_REQUIRED with a resolution that opens the
     * location settings, or SETTINGS_CHANGE_UNAVAILABLE.
     */
    @Override
    public Status getStatus() {
        return status;
    }
}
