/*
 * Runs as a WorkManager worker that finishes installing an offline map: a MapStatus input of 2
 * first checks the map's DownloadManager entry and moves on to extraction once that download
 * succeeded, while 3 goes straight to extraction. Extraction unpacks the map's zip into the
 * offline maps data directory, updating an ongoing notification and sending local progress
 * broadcasts as entries are written. The map record's status and download id, together with
 * MapUpdateEvent broadcasts, keep the database and listeners in step. The static shouldContinue
 * flag is shared by all instances and lets the entry loop stop early.
 */
package lordario.services;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import lordario.structures.app.OfflineMap;
import lordario.utils.DateTimeUtils;
import lordario.utils.FileUtils;

public class OfflineMapsWorker extends Worker {

    private static final String TAG = "OfflineMapsWorker";
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Fixed id used for both notify and cancel, so each progress update replaces the same
     * notification rather than adding one.
     */
    private final int notificationId = 100;
    private Context mContext;
    private DownloadManager downloadManager;

    /**
     * Static and volatile, so every instance and thread sees one value; performServiceTask sets it
     * true, stopServiceAndCancelUnzipNotification sets it false, and the entry loop stops once it
     * is false.
     */
    public static volatile boolean shouldContinue = true;

    public OfflineMapsWorker(@NonNull Context mContext, @NonNull WorkerParameters workerParams) {
        super(mContext, workerParams);
        this.mContext = mContext;

        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Data inputData = getInputData();
            // A missing MapStatus gives -1, which performServiceTask treats as nothing to do; any
            // exception thrown during the task is printed and turned into Result.failure.
            int mapStatus = inputData.getInt("MapStatus", -1);

            String action = "doWork() Called " + mapStatus;
            performServiceTask(mapStatus);

            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }
    }

    private void performServiceTask(int mapStatus) {
        shouldContinue = true;

        if (mapStatus >= 0) {

            OfflineMap offlineMap = MyApplication.getInstance().getDatabaseHandler().getMapInProgressByLanguage(mContext);

            if (mapStatus == 2) { // downloaded
                performPostDownloadTask(offlineMap);
            } else if (mapStatus == 3) { // ready to unzip
                performUnzipTask(offlineMap);
            }
        }
    }

    private void performPostDownloadTask(OfflineMap offlineMap) {
        checkDownloadStatus(offlineMap);
    }

    private void checkDownloadStatus(OfflineMap offlineMap) {

        if (offlineMap == null) {
            return;
        } else {

            // Looks up the DownloadManager entry by the download id stored on the map; if no row
            // matches or the status is anything but successful, nothing happens and the map keeps
            // its current status.
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(offlineMap.getDownloadId());
            Cursor cursor = downloadManager.query(query);

            if (cursor.moveToFirst()) {

                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);

                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // On success the map moves to status 3 after clearAllMapsStatus runs,
                    // MapUpdateEvent is broadcast, and extraction starts in this same run instead
                    // of waiting for a run with status 3.
                    MyApplication.getInstance().getDatabaseHandler().clearAllMapsStatus(mContext);
                    MyApplication.getInstance().getDatabaseHandler().updateMapStatus(offlineMap.getId(), 3, DateTimeUtils.getCurrentTimeStamp());

                    Intent intntUpdate = new Intent("MapUpdateEvent");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intntUpdate);

                    performUnzipTask(offlineMap);
                }
            }
            cursor.close();
        }
    }

    private void performUnzipTask(OfflineMap offlineMap) {

        if (offlineMap == null) {
            return;
        }
        String description = mContext.getString(R.string.unzipping) + " " + offlineMap.getAreaName() + " data";

        createChannel();

        // Assigned here as well because createChannel returns below Android 8.0 without setting
        // it, and later progress updates and the cancel rely on this field.
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(mContext, mContext.getString(R.string.notification_channel_id_offline_maps));
        notificationBuilder.setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(description)
                .setSmallIcon(R.drawable.notification_statusbar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notifications_sender01))
                .setProgress(100, 0, false)
                .setOnlyAlertOnce(true) // so when data is updated don't make sound and alert in android 8.0+
                .setOngoing(true);

        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationId /* ID of notification */ , notification);

        // Emptied before extracting so files from an earlier map or a partial extraction are not
        // mixed with the new contents.
        FileUtils.clearOfflineMapsDataDirectory(getApplicationContext());

        File file = new File(FileUtils.getOfflineMapsZipDirectory(getApplicationContext()) + File.separator + offlineMap.getFileName());
        // A missing zip counts as a failed extraction: the map goes to status 0 and the
        // notification and tagged work are cancelled.
        if (file.exists()) {
            unZipFolder(getApplicationContext(), offlineMap);
        } else {
            onUnzipFailed(offlineMap);
            stopServiceAndCancelUnzipNotification();
        }
    }

    private void createChannel() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(mContext.getString(R.string.notification_channel_id_offline_maps), mContext.getString(R.string.str_offline_maps), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(false);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private void onUnzipFailed(OfflineMap offlineMap) {
        // Status 0 is written, listeners are told through MapUpdateEvent, and the data directory
        // is emptied so no partially extracted files remain.
        MyApplication.getInstance().getDatabaseHandler().updateMapStatus(offlineMap.getId(), 0, DateTimeUtils.getCurrentTimeStamp());

        Intent intntUpdate = new Intent("MapUpdateEvent");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intntUpdate);

        FileUtils.clearOfflineMapsDataDirectory(getApplicationContext());
    }

    private void stopWorker() {
        WorkManager workManager = WorkManager.getInstance(mContext);
        // Cancels every WorkManager job carrying this tag, not just the current one.
        workManager.cancelAllWorkByTag("offline_service_unzip");

        return;
    }

    private void stopServiceAndCancelUnzipNotification() {
        notificationManager.cancel(notificationId);
        // The flag stays false until the next performServiceTask resets it.
        shouldContinue = false;
        stopWorker();
    }

    private void unZipFolder(Context context, OfflineMap offlineMap) {
        InputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        ZipFile zip = null;

        try {

            String zipFile = FileUtils.getOfflineMapsZipDirectory(context).getAbsolutePath() + File.separator + offlineMap.getFileName();
            String destinationPath = FileUtils.getOfflineMapsDataDirectory(context).getAbsolutePath();

            inputStream = new FileInputStream(new File(zipFile));
            zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry zipEntry = null;
            int counter = 0;
            byte[] buff = new byte[8192];
            int progress = 0;
            int oldProgress = 0;

            // A second handle on the same archive, used only for size(), the entry total that
            // drives the progress percentage and the completeness check after the loop.
            zip = new ZipFile(zipFile);
            String canonicalDestination = new File(destinationPath).getCanonicalPath();

            // Entries are read in order from the stream; if shouldContinue turns false the loop
            // ends early, leaving counter below the entry total.
            while ((zipEntry = zipInputStream.getNextEntry()) != null && shouldContinue) {

                File entryFile = new File(destinationPath, zipEntry.getName());
                // reject entries that would be written outside the destination directory
                String entryPath = entryFile.getCanonicalPath();
                // The separator is appended so a sibling path sharing the prefix fails: with
                // destination /x/data, an entry resolving to /x/data2/f starts with /x/data but
                // not with /x/data/.
                if (!entryPath.equals(canonicalDestination) && !entryPath.startsWith(canonicalDestination + File.separator))
                    throw new FileNotFoundException("Entry is outside of the target directory: " + zipEntry.getName());

                File dir = (zipEntry.isDirectory()) ? entryFile : entryFile.getParentFile();

                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());

                // Counted before the directory skip, so directory entries count toward the total
                // just as zip.size() counts them.
                counter++;

                if (zipEntry.isDirectory()) continue;

                FileOutputStream fos = new FileOutputStream(entryFile);
                int size = 0;

                try {
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // this copies exactly one entry into entryFile.
                    while (((size = zipInputStream.read(buff)) != -1)) {
                        fos.write(buff, 0, size);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Rethrown after logging so the outer handlers mark the map failed; the
                    // finally still closes the output file.
                    throw ex;
                } finally {
                    fos.close();
                }

                // Share of entries handled, truncated: with 200 entries and counter 5 this is
                // 5/200*100 = 2.5, stored as 2.
                progress = (int) (((double)counter/(double)zip.size()) * 100);

                // Updates go out only when progress has grown by more than one point: from
                // oldProgress 2, progress 3 is skipped and 4 triggers the notification and
                // broadcast.
                if ((progress-oldProgress) > 1 ) {
                    oldProgress = progress;

                    String text = "Unzipping file "+counter+" of "+zip.size();
                    String info = progress + "%";

                    notificationBuilder.setContentText(text).setContentInfo(info);
                    notificationBuilder.setProgress(100, progress, false);

                    Notification notification = notificationBuilder.build();
                    notificationManager.notify(notificationId, notification);

                    Intent intntUpdate = new Intent("MapUpdateProgressEvent");
                    intntUpdate.putExtra("IntentUnzipUpdateProgress", progress);
                    intntUpdate.putExtra("IntentUnzipFileCounter", counter);
                    intntUpdate.putExtra("IntentUnzipFileSize", zip.size());
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intntUpdate);
                }
            }

            // Equal only when every entry, directories included, was reached without the loop
            // being stopped; otherwise the map is marked failed.
            if (counter == zip.size()) {

                // The download is removed from DownloadManager only when a positive id is stored,
                // and the stored id is then reset to -1.
                if (offlineMap.getDownloadId() > 0) {
                    downloadManager.remove(offlineMap.getDownloadId());
                }

                MyApplication.getInstance().getDatabaseHandler().updateMapDownloadId(offlineMap.getId(), -1L);
                MyApplication.getInstance().getDatabaseHandler().clearAllMapsStatus(context);
                // Status 1 marks the map as extracted after clearAllMapsStatus, followed by
                // MapUpdateEvent and UpdateOfflineSwitchEvent broadcasts.
                MyApplication.getInstance().getDatabaseHandler().updateMapStatus(offlineMap.getId(), 1, DateTimeUtils.getCurrentTimeStamp());

                Intent intntUpdate = new Intent("MapUpdateEvent");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intntUpdate);

                Intent intntUpdateSwitch1 = new Intent("UpdateOfflineSwitchEvent");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intntUpdateSwitch1);

            } else {
                onUnzipFailed(offlineMap);
            }

        } catch (FileNotFoundException fne) {
            fne.printStackTrace();
            onUnzipFailed(offlineMap);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            onUnzipFailed(offlineMap);
        } finally {
            try {
                if (zip != null)
                    zip.close();
                if (zipInputStream != null)
                    zipInputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException io) {
                io.printStackTrace();
            }

            // Runs after success and failure alike, removing the progress notification and
            // cancelling the tagged work.
            stopServiceAndCancelUnzipNotification();
        }
    }

}
