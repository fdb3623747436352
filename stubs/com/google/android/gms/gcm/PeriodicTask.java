// Stand-in for GCM Network Manager's PeriodicTask (the library is not served here): a task run
// again every period, within a flex window at the end of each period.
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Task that repeats.
 */
public class PeriodicTask extends Task {
    private final long periodSeconds;
    private final long flexSeconds;

    private PeriodicTask(Builder builder) {
        super(builder);
        if (builder.periodSeconds <= 0) {
            throw new IllegalArgumentException("A periodic task needs a period");
        }
        periodSeconds = builder.periodSeconds;
        flexSeconds = builder.flexSeconds >= 0 ? Math.min(builder.flexSeconds, builder.periodSeconds) : builder.periodSeconds;
    }

    public long getPeriod() {
        return periodSeconds;
    }

    public long getFlex() {
        return flexSeconds;
    }

    /**
     * Builds a PeriodicTask.
     */
    public static class Builder extends Task.Builder {
        private long periodSeconds = -1;
        private long flexSeconds = -1;

        /**
         * Time between runs, in seconds.
         */
        public Builder setPeriod(long periodSeconds) {
            this.periodSeconds = periodSeconds;
            return this;
        }

        /**
         * Window at the end of each period in which the task may run, in seconds; by default the
         * whole period.
         */
        public Builder setFlex(long flexSeconds) {
            this.flexSeconds = flexSeconds;
            return this;
        }

        @Override
        public Builder setService(Class<? extends GcmTaskService> service) {
            this.serviceName = service.getName();
            return this;
        }

        @Override
        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        @Override
        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        @Override
        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        @Override
        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        @Override
        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        @Override
        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        @Override
        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
