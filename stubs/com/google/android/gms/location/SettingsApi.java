// Stand-in for Play services location's SettingsApi (fused location needs Play services on a
// device): checks the platform's location providers against location requests.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

/**
 * Check of the device's location settings.
 */
public class SettingsApi {

    SettingsApi() {
    }

    /**
     * SUCCESS when each request can get locations from a switched-on provider; otherwise
     * RESOLUTION_REQUIRED, whose resolution opens the platform's location settings, or
     * SETTINGS_CHANGE_UNAVAILABLE when the device lacks the providers. The result reaches its
     * callback on the main thread.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        FusedLocationClient locationClient = LocationServices.getClient(client);
        Status status = new Status(LocationSettingsStatusCodes.SUCCESS);
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            if (locationClient.getProviders(locationRequest.getPriority()).isEmpty()
                    && locationRequest.getPriority() != LocationRequest.PRIORITY_NO_POWER) {
                status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
                break;
            }
            if (!locationClient.isAnyProviderEnabled(locationRequest.getPriority())) {
                Context context = locationClient.getContext();
                Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PendingIntent resolution = PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE);
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is switched off", resolution);
            }
        }
        return PendingResults.immediatePendingResult(new LocationSettingsResult(status));
    }
}
