/*
 * Listens for DownloadManager broadcasts about offline map downloads. On completion it reads the
 * finished download's status and compares its id with the id stored for the map the database
 * reports as in progress. A successful match enqueues OfflineMapsWorker with MapStatus 2; a failed
 * match resets that map's download id and status. A tap on the download notification opens
 * ActivityMain with an action extra.
 */
package lordario.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.MyApplication;

import lordario.services.OfflineMapsWorker;
import lordario.structures.app.OfflineMap;
import lordario.utils.DateTimeUtils;

public class OfflineMapDownloadListener extends BroadcastReceiver {
    /**
     * Assigned at the start of each onReceive so startWorker can reach WorkManager.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        final String action = intent.getAction();

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager.Query query = new DownloadManager.Query();
            // Filtered to this single id, so the cursor holds at most one row.
            query.setFilterById(downloadId);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = null;
            if (manager != null) {
                c = manager.query(query);
            }
            // moveToFirst is false for an empty cursor, for example when the download entry no
            // longer exists, and then nothing is updated; the cursor is still closed below.
            if (c != null && c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                // Fetched before the status check because both the success and the failure paths
                // compare against this map.
                OfflineMap downloadingMap = MyApplication.getInstance().getDatabaseHandler().getMapInProgressByLanguage(context);
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                    // Stays -1 unless the in-progress map has status 2. Example: a finished id of
                    // 42 with a stored id of 42 starts the worker, while 43 does not.
                    long mapDownloadId = -1;

                    if (downloadingMap != null) {
                        // Status 2: download of this map is in progress
                        if (downloadingMap.getStatus() == 2) {
                            mapDownloadId = MyApplication.getInstance().getDatabaseHandler().getMapDownloadId(downloadingMap);
                        }
                    }

                    if (downloadId == mapDownloadId) {
                        startWorker("MapStatus", 2);
                    }
                } else if (DownloadManager.STATUS_FAILED == (c.getInt(columnIndex))) {
                    // On failure, the in-progress map gets download id -1 and status 0 with a
                    // fresh timestamp. This happens only when the failed id is the one recorded
                    // for that map.
                    if (downloadingMap != null
                            && MyApplication.getInstance().getDatabaseHandler().getMapDownloadId(downloadingMap) == downloadId) {
                        MyApplication.getInstance().getDatabaseHandler().updateMapDownloadId(downloadingMap.getId(), -1);
                        MyApplication.getInstance().getDatabaseHandler().updateMapStatus(downloadingMap.getId(), 0, DateTimeUtils.getCurrentTimeStamp());
                    }
                }
            }
            // Closed whenever a cursor was returned, including the empty-cursor case.
            if (c != null) {
                c.close();
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Intent mainActivity = new Intent(context, ActivityMain.class);
            mainActivity.putExtra("key_action", "action_download_notification_clicked");
            // The receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainActivity);
        }
    }

    /**
     * Enqueues a single OfflineMapsWorker run, tagged offline_service_unzip, whose input holds one
     * int under key. It uses the context stored by onReceive, so it works only after that
     * assignment.
     */
    private void startWorker(String key, int data) {

        Data inputData = new Data.Builder().putInt(key, data).build();

        OneTimeWorkRequest uploadWorkRequest =
                new OneTimeWorkRequest.Builder(OfflineMapsWorker.class)
                        .addTag("offline_service_unzip")
                        .setInputData(inputData)
                        .build();
        WorkManager.getInstance(context).enqueue(uploadWorkRequest);
    }
}
