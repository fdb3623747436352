// Stand-in for the Facebook SDK's FacebookSdk: the app id is hidden and no Facebook service is
// reachable here, so the SDK only keeps the application context that FacebookInitProvider hands
// it at process start, as the real SDK does before any of its services are used.
package com.facebook;

import android.content.Context;

/**
 * Holds the application context for the Facebook stand-ins.
 */
public final class FacebookSdk {
    private static volatile Context applicationContext;

    /**
     * Keeps the application context of the given context. Called once at process start by
     * {@link com.facebook.internal.FacebookInitProvider}.
     *
     * @param context any context of the app
     */
    public static synchronized void sdkInitialize(Context context) {
        Context appContext = context.getApplicationContext();
        applicationContext = appContext != null ? appContext : context;
    }

    /**
     * Returns the application context kept by {@link #sdkInitialize(Context)}.
     *
     * @return the application context
     * @throws IllegalStateException if the SDK has not been initialized yet
     */
    public static Context getApplicationContext() {
        Context context = applicationContext;
        if (context == null) {
            throw new IllegalStateException("The Facebook SDK has not been initialized: "
                    + "com.facebook.internal.FacebookInitProvider must be declared in the manifest");
        }
        return context;
    }
}
