// Part of the stand-in for GCM Network Manager (the library is not served here): the WorkManager
// worker through which a task scheduled with GcmNetworkManager reaches its GcmTaskService's
// onRunTask.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Map;

/**
 * Runs one scheduled task in its GcmTaskService.
 */
public class GcmTaskWorker extends Worker {
    private static final String TAG = GcmTaskWorker.class.getSimpleName();
    static final String KEY_SERVICE = "gcm.service";
    static final String KEY_TAG = "gcm.tag";

    public GcmTaskWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Makes the service on the app's context, runs the task and maps its result: success, retry
     * for RESULT_RESCHEDULE, failure otherwise.
     */
    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        String serviceName = input.getString(KEY_SERVICE);
        String tag = input.getString(KEY_TAG);
        GcmTaskService service;
        try {
            service = (GcmTaskService) Class.forName(serviceName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException | NullPointerException e) {
            Log.e(TAG, "No task service " + serviceName, e);
            return Result.failure();
        }
        service.attachContext(getApplicationContext());
        service.onCreate();
        int result;
        try {
            result = service.onRunTask(new TaskParams(tag, toBundle(input)));
        } finally {
            service.onDestroy();
        }
        if (result == GcmNetworkManager.RESULT_SUCCESS) {
            return Result.success();
        } else if (result == GcmNetworkManager.RESULT_RESCHEDULE) {
            return Result.retry();
        }
        return Result.failure();
    }

    /**
     * The task's extras, from the input data without the worker's own keys.
     */
    private static Bundle toBundle(Data input) {
        Bundle extras = new Bundle();
        for (Map.Entry<String, Object> entry : input.getKeyValueMap().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (KEY_SERVICE.equals(key) || KEY_TAG.equals(key)) {
                continue;
            }
            if (value instanceof String) {
                extras.putString(key, (String) value);
            } else if (value instanceof Integer) {
                extras.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                extras.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                extras.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                extras.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                extras.putFloat(key, (Float) value);
            }
        }
        return extras;
    }
}
