// Stand-in for GCM Network Manager's GcmTaskService (the library is not served here): the service
// whose onRunTask runs a scheduled task. GcmNetworkManager schedules tasks through WorkManager,
// whose GcmTaskWorker makes an instance of the service on the app's context and runs onRunTask
// on WorkManager's background thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that runs tasks scheduled through GcmNetworkManager.
 */
public abstract class GcmTaskService extends Service {

    /**
     * Called to schedule tasks again after they were lost. WorkManager keeps scheduled tasks across
     * updates and reboots, so nothing calls it here; a subclass may still call it itself.
     */
    public void onInitializeTasks() {
    }

    /**
     * Runs the task, on a background thread.
     *
     * @return GcmNetworkManager.RESULT_SUCCESS, RESULT_RESCHEDULE or RESULT_FAILURE
     */
    public abstract int onRunTask(TaskParams params);

    /**
     * Tasks reach the service through GcmTaskWorker, not through binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Gives an instance made by GcmTaskWorker its context.
     */
    final void attachContext(Context context) {
        attachBaseContext(context);
    }
}
