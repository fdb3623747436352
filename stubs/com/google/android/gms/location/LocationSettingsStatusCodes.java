// Stand-in for Play services location's LocationSettingsStatusCodes (fused location needs Play
// services on a device): the status codes of a settings check.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Status codes of LocationSettingsResult.
 */
public final class LocationSettingsStatusCodes {
    /** The settings allow the requests. */
    public static final int SUCCESS = CommonStatusCodes.SUCCESS;
    /** The settings do not allow the requests, but the user can change them. */
    public static final int RESOLUTION_REQUIRED = CommonStatusCodes.RESOLUTION_REQUIRED;
    /** The device cannot give the locations asked for. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
