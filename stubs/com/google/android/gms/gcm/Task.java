// Stand-in for GCM Network Manager's Task (the library is not served here): a task for a
// GcmTaskService, named by its tag, with the conditions it runs under.
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Task scheduled through GcmNetworkManager.
 */
public abstract class Task {
    /** Runs only on a connected network. */
    public static final int NETWORK_STATE_CONNECTED = 0;
    /** Runs only on an unmetered network. */
    public static final int NETWORK_STATE_UNMETERED = 1;
    /** Runs with or without a network. */
    public static final int NETWORK_STATE_ANY = 2;

    private final String serviceName;
    private final String tag;
    private final int requiredNetwork;
    private final boolean requiresCharging;
    private final boolean updateCurrent;
    private final Bundle extras;

    protected Task(Builder builder) {
        if (builder.serviceName == null || builder.tag == null) {
            throw new IllegalArgumentException("A task needs a service and a tag");
        }
        serviceName = builder.serviceName;
        tag = builder.tag;
        requiredNetwork = builder.requiredNetwork;
        requiresCharging = builder.requiresCharging;
        updateCurrent = builder.updateCurrent;
        extras = builder.extras;
    }

    /**
     * Class name of the GcmTaskService that runs the task.
     */
    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }

    public int getRequiredNetwork() {
        return requiredNetwork;
    }

    public boolean getRequiresCharging() {
        return requiresCharging;
    }

    /**
     * Whether the task replaces one already scheduled with the same tag and service.
     */
    public boolean isUpdateCurrent() {
        return updateCurrent;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Common settings of the task builders.
     */
    public abstract static class Builder {
        protected String serviceName;
        protected String tag;
        protected int requiredNetwork = NETWORK_STATE_CONNECTED;
        protected boolean requiresCharging = false;
        protected boolean updateCurrent = false;
        protected boolean persisted = false;
        protected Bundle extras;

        public abstract Builder setService(Class<? extends GcmTaskService> service);

        public abstract Builder setTag(String tag);

        public abstract Builder setRequiredNetwork(int requiredNetwork);

        public abstract Builder setRequiresCharging(boolean requiresCharging);

        public abstract Builder setUpdateCurrent(boolean updateCurrent);

        /**
         * Whether the task survives a reboot. Tasks are kept by WorkManager, which always keeps
         * them, so both values schedule alike.
         */
        public abstract Builder setPersisted(boolean persisted);

        public abstract Builder setExtras(Bundle extras);

        public abstract Task build();
    }
}
