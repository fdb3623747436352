// Stand-in for GCM Network Manager's GcmNetworkManager (the library is not served here):
// schedules tasks through WorkManager (androidx.work), each as unique work named by its service
// and tag, with the task's network and charging needs as constraints; GcmTaskWorker then runs the
// service's onRunTask.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Schedules tasks for GcmTaskServices.
 */
public class GcmNetworkManager {
    private static final String TAG = GcmNetworkManager.class.getSimpleName();
    /** onRunTask result: the task is done. */
    public static final int RESULT_SUCCESS = 0;
    /** onRunTask result: the task should run again later. */
    public static final int RESULT_RESCHEDULE = 1;
    /** onRunTask result: the task failed and is not retried. */
    public static final int RESULT_FAILURE = 2;

    private static GcmNetworkManager sInstance;
    private final Context mContext;

    private GcmNetworkManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GcmNetworkManager(context);
        }
        return sInstance;
    }

    /**
     * Schedules the task. A task with the same service and tag already scheduled stays, unless
     * the task asks to update it. WorkManager runs periodic work at most every 15 minutes.
     */
    public synchronized void schedule(Task task) {
        if (!(task instanceof PeriodicTask)) {
            throw new IllegalArgumentException("Only periodic tasks are scheduled here");
        }
        PeriodicTask periodicTask = (PeriodicTask) task;
        Data.Builder input = new Data.Builder()
                .putString(GcmTaskWorker.KEY_SERVICE, task.getServiceName())
                .putString(GcmTaskWorker.KEY_TAG, task.getTag());
        Bundle extras = task.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String || value instanceof Integer || value instanceof Long
                        || value instanceof Boolean || value instanceof Double || value instanceof Float) {
                    input.put(key, value);
                } else {
                    Log.w(TAG, "schedule(): extra " + key + " is not a plain value and is left out");
                }
            }
        }
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(toNetworkType(task.getRequiredNetwork()))
                .setRequiresCharging(task.getRequiresCharging())
                .build();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(GcmTaskWorker.class,
                periodicTask.getPeriod(), TimeUnit.SECONDS, periodicTask.getFlex(), TimeUnit.SECONDS)
                .setConstraints(constraints)
                .setInputData(input.build())
                .addTag(serviceTag(task.getServiceName()))
                .build();
        WorkManager.getInstance(mContext).enqueueUniquePeriodicWork(workName(task.getServiceName(), task.getTag()),
                task.isUpdateCurrent() ? ExistingPeriodicWorkPolicy.REPLACE : ExistingPeriodicWorkPolicy.KEEP,
                request);
    }

    /**
     * Cancels the service's task with the tag.
     */
    public void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        WorkManager.getInstance(mContext).cancelUniqueWork(workName(service.getName(), tag));
    }

    /**
     * Cancels every task of the service.
     */
    public void cancelAllTasks(Class<? extends GcmTaskService> service) {
        WorkManager.getInstance(mContext).cancelAllWorkByTag(serviceTag(service.getName()));
    }

    private static NetworkType toNetworkType(int requiredNetwork) {
        switch (requiredNetwork) {
            case Task.NETWORK_STATE_UNMETERED:
                return NetworkType.UNMETERED;
            case Task.NETWORK_STATE_ANY:
                return NetworkType.NOT_REQUIRED;
            default:
                return NetworkType.CONNECTED;
        }
    }

    private static String serviceTag(String serviceName) {
        return "gcm:" + serviceName;
    }

    private static String workName(String serviceName, String tag) {
        return "gcm:" + serviceName + ":" + tag;
    }
}
