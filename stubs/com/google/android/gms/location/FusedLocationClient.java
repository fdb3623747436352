// Part of the stand-in for Play services location (fused location needs Play services on a
// device): the Api.Client that GoogleApiClient builds for LocationServices.API. It needs no Play
// services, so the real GoogleApiClient connects it at once, and it takes locations from the
// platform's android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Location client over the platform's LocationManager.
 */
final class FusedLocationClient implements Api.Client {
    private final Context mContext;
    private final Handler mHandler;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final LocationManager mLocationManager;
    private final Map<LocationListener, android.location.LocationListener> mRegistrations = new HashMap<>();
    private boolean mConnected = false;
    private boolean mConnecting = false;
    private String mLastDisconnectMessage;

    FusedLocationClient(Context context, Looper looper, ConnectionCallbacks connectionCallbacks) {
        mContext = context;
        mHandler = new Handler(looper);
        mConnectionCallbacks = connectionCallbacks;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Connects on the client's looper: nothing has to be bound.
     */
    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
                callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                mConnectionCallbacks.onConnected(null);
            }
        });
    }

    /**
     * Disconnects and stops every location request of this client.
     */
    @Override
    public synchronized void disconnect() {
        mConnecting = false;
        mConnected = false;
        for (android.location.LocationListener platformListener : mRegistrations.values()) {
            mLocationManager.removeUpdates(platformListener);
        }
        mRegistrations.clear();
    }

    @Override
    public void disconnect(String reason) {
        mLastDisconnectMessage = reason;
        disconnect();
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * Sends the listener the locations of the providers that the request's priority calls for:
     * GPS, network and the platform's fused provider for high and balanced accuracy, network and
     * fused for low power, passive for no power. The platform spaces them by the fastest interval
     * and the smallest displacement. A request for a listener already registered replaces it.
     *
     * @throws SecurityException without location permission, as the platform does
     */
    synchronized void requestLocationUpdates(LocationRequest request, final LocationListener listener, Looper looper) {
        removeLocationUpdates(listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        List<String> providers = getProviders(request.getPriority());
        for (String provider : providers) {
            mLocationManager.requestLocationUpdates(provider, request.getFastestInterval(),
                    request.getSmallestDisplacement(), platformListener, looper);
        }
        mRegistrations.put(listener, platformListener);
    }

    synchronized void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener platformListener = mRegistrations.remove(listener);
        if (platformListener != null) {
            mLocationManager.removeUpdates(platformListener);
        }
    }

    /**
     * The newest last known location of all providers, or null when none has one (or there is no
     * location permission).
     */
    Location getLastLocation() {
        Location newest = null;
        for (String provider : mLocationManager.getAllProviders()) {
            Location location;
            try {
                location = mLocationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                continue;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * The providers of this device that a request of the priority uses.
     */
    List<String> getProviders(int priority) {
        List<String> wanted = new ArrayList<>();
        switch (priority) {
            case LocationRequest.PRIORITY_NO_POWER:
                wanted.add(LocationManager.PASSIVE_PROVIDER);
                break;
            case LocationRequest.PRIORITY_LOW_POWER:
                wanted.add(LocationManager.NETWORK_PROVIDER);
                wanted.add(LocationManager.FUSED_PROVIDER);
                break;
            default:
                wanted.add(LocationManager.GPS_PROVIDER);
                wanted.add(LocationManager.NETWORK_PROVIDER);
                wanted.add(LocationManager.FUSED_PROVIDER);
                break;
        }
        wanted.retainAll(mLocationManager.getAllProviders());
        return wanted;
    }

    /**
     * Whether one of the providers that the priority uses is switched on.
     */
    boolean isAnyProviderEnabled(int priority) {
        if (priority == LocationRequest.PRIORITY_NO_POWER) {
            return true;
        }
        for (String provider : getProviders(priority)) {
            if (mLocationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    Context getContext() {
        return mContext;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        callbacks.onSignOutComplete();
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public String getEndpointPackageName() {
        return mContext.getPackageName();
    }

    @Override
    public String getLastDisconnectMessage() {
        return mLastDisconnectMessage;
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + "FusedLocationClient connected=" + mConnected + " requests=" + mRegistrations.size());
    }

    /**
     * Builds the client for GoogleApiClient.
     */
    static final class Builder extends Api.AbstractClientBuilder<FusedLocationClient, Api.ApiOptions.NoOptions> {

        @Override
        public FusedLocationClient buildClient(Context context, Looper looper,
                                               com.google.android.gms.common.internal.ClientSettings clientSettings,
                                               Api.ApiOptions.NoOptions options,
                                               ConnectionCallbacks connectionCallbacks,
                                               com.google.android.gms.common.api.internal.OnConnectionFailedListener connectionFailedListener) {
            return new FusedLocationClient(context, looper, connectionCallbacks);
        }
    }
}
