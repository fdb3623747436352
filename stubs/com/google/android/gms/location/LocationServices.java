// Stand-in for Play services location's LocationServices (fused location needs Play services on a
// device): LocationServices.API is a real com.google.android.gms.common.api.Api for
// GoogleApiClient.Builder.addApi, whose client needs no Play services and takes locations from the
// platform's android.location.LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Entry points of the location APIs.
 */
public final class LocationServices {
    private static final Api.ClientKey<FusedLocationClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<>("LocationServices.API", new FusedLocationClient.Builder(), CLIENT_KEY);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }

    /**
     * The location client of a GoogleApiClient built with API.
     */
    static FusedLocationClient getClient(GoogleApiClient client) {
        return client.getClient(CLIENT_KEY);
    }
}
