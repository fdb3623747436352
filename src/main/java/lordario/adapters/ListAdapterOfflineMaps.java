/*
 * Shows the offline map areas as a RecyclerView list and drives each map through download, unzip
 * and delete. Each row's icon and visibility come from the map's status code. Status changes are
 * written through the app's database handler, and refreshList then reloads the shared offlineMaps
 * list from it. Downloads go through Android's DownloadManager, and a Timer started in the
 * constructor polls the first downloading or paused map every 2 seconds to fill the first half of
 * its progress bar. Unzipping is queued as an OfflineMapsWorker job, and progress pushed in
 * through updateUnzipStatus fills the second half. Rows register their progress bar and status
 * text by area id so the background threads can find and update them.
 */
package lordario.adapters;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.ActivityOfflineMaps;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import lordario.preferences.AppPreferences;
import lordario.services.OfflineMapsWorker;
import lordario.structures.app.OfflineMap;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.FileUtils;
import lordario.utils.PermissionUtils;

/**
 * The list passed to the constructor is changed in place by refreshList, so the caller's reference
 * always sees the reloaded contents rather than a copy.
 */
public class ListAdapterOfflineMaps extends RecyclerView.Adapter<ListAdapterOfflineMaps.OfflineMapViewHolder> {

    private static final String TAG = ListAdapterOfflineMaps.class.getSimpleName();

    /**
     * Key under which startWorker puts the status code into the worker's input Data.
     */
    public static final String MAP_STATUS = "MapStatus";
    /**
     * The five codes are the states a map can be in; onBindViewHolder picks icon and visibility
     * from them, and the click handlers and lookups branch on them.
     */
    public static final int MAP_STATUS_NOT_DOWNLOADED = 0;
    public static final int MAP_STATUS_DOWNLOADED = 1;
    public static final int MAP_STATUS_DOWNLOADING = 2;
    public static final int MAP_STATUS_UNZIPPING = 3;
    public static final int MAP_STATUS_PAUSED = 4;

    private final Context context;
    private final ArrayList<OfflineMap> offlineMaps;
    private final DownloadManager downloadManager;
    /**
     * Created anew by each clearOfflineMapsTask call and updated from the deletion thread through
     * runOnUiThread.
     */
    private ProgressDialog progress;
    /**
     * Total entry count from getFilesCount, used as the delete dialog's maximum; reset to zero
     * before each count because getFilesCount only adds to it.
     */
    private int filesCount;
    /**
     * Number of files deleted so far, written on the deletion thread and shown as the dialog's
     * current progress.
     */
    private int filesDeleteCount;
    /**
     * Must be set through setOnAllowStoragePermission before a download is started on API 23 or
     * later while storage permission is missing, because startDownload calls it in that case.
     */
    private IStoragePermission allowStoragePermission;
    /**
     * Keyed by String.valueOf(areaId) and overwritten on every bind, so each key points at the row
     * view most recently bound for that area; wrapped as synchronized because the Timer thread
     * reads it while the UI thread writes.
     */
    private final Map<String, ProgressBar> statusProgressBars = Collections.synchronizedMap(new WeakHashMap<String, ProgressBar>());
    private final Map<String, TextView> statusTextViews = Collections.synchronizedMap(new WeakHashMap<String, TextView>());

    /**
     * Null after stopMapDownloadStatusMonitor; replaced with a fresh Timer each time
     * monitorMapDownloadStatus runs.
     */
    private Timer timer;
    /**
     * Shared by both click listeners of every row, so a click on any row within 1000 ms of the
     * last accepted one is ignored.
     */
    private long mLastClickTime = 0;

    /**
     * Polling starts here, so the timer runs from the moment the adapter is built until
     * stopMapDownloadStatusMonitor is called.
     */
    public ListAdapterOfflineMaps(Context context, ArrayList<OfflineMap> offlineMaps) {
        this.context = context;
        this.offlineMaps = offlineMaps;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        monitorMapDownloadStatus();
    }

    public void setOnAllowStoragePermission (IStoragePermission permission)
    {
        this.allowStoragePermission=permission;
    }
    /**
     * Callers pass a value already scaled to 0..50: checkDownloadStatus halves the download
     * percent, and updateUnzipStatus halves the unzip percent, which is then shifted by 50. For
     * example, a download at 60% shows 30, and an unzip at 60% shows 80. Runs on the Timer thread
     * or the caller's thread, so text and bar updates are posted with runOnUiThread, and context
     * must be an Activity.
     */
    private void showProgress(final OfflineMap areaInProgress, final int downloadProgress, final boolean isUnzippingStatus) {
        final ProgressBar progressBar = getProgressBarViewOfMapObject(areaInProgress);
        final TextView textView = getTextViewOfMapObject(areaInProgress);

        // A map whose row has never been bound has no registered bar, so nothing is drawn and the
        // status text is skipped too.
        if (progressBar == null)
            return;

        if (isUnzippingStatus) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(50);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unzipping fills the second half of the bar
                    int progress = downloadProgress + 50;

                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(progress);
                    if (textView != null) {
                        String percentMessage = "" + context.getString(R.string.downloading) + " ..." + progress + "%";
                        textView.setText(percentMessage);
                    }
                }
            });
        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(downloadProgress);
                    if (textView != null) {
                        String percentMessage = "" + context.getString(R.string.downloading) + " ..." + downloadProgress + "%";
                        textView.setText(percentMessage);
                    }
                }
            });

        }

        // Reached from the running branch of checkDownloadStatus while the map is still marked
        // paused, meaning bytes are flowing again. The status goes back to downloading, and the
        // list reload swaps the row from the paused text to the progress bar.
        if (areaInProgress.getStatus() == MAP_STATUS_PAUSED) {
            CommonUtilities.log_i(TAG, "Called: RUNNING: " + "MAP_STATUS_PAUSED");
            MyApplication.getInstance().getDatabaseHandler().updateMapStatus(areaInProgress.getId(), MAP_STATUS_DOWNLOADING, DateTimeUtils.getCurrentTimeStamp());
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        }
    }

    /**
     * Looks up the map's DownloadManager entry by its stored download id and acts on the reported
     * status. Success stops polling, failure cancels the task and shows a toast, paused marks the
     * map paused once, and running updates the progress.
     */
    private void checkDownloadStatus(final OfflineMap areaInProgress) {

        if (areaInProgress == null)
            return;

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(areaInProgress.getDownloadId());

        Cursor cursor = downloadManager.query(query);
        // If the id is unknown to DownloadManager, no row comes back and nothing changes; the
        // cursor is still closed below.
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
            int reason = cursor.getInt(columnReason);

            switch (status) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Only the timer is stopped here; no status is written for the map in this
                    // branch.
                    stopMapDownloadStatusMonitor();
                    break;
                case DownloadManager.STATUS_FAILED:
                    // The reason code is turned into a name only for the log and the toast; a
                    // reason not listed leaves the empty string.
                    String statusText = "";
                    switch (reason) {
                        case DownloadManager.ERROR_CANNOT_RESUME:
                            statusText = "ERROR_CANNOT_RESUME";
                            break;
                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            statusText = "ERROR_DEVICE_NOT_FOUND";
                            break;
                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                            statusText = "ERROR_FILE_ALREADY_EXISTS";
                            break;
                        case DownloadManager.ERROR_FILE_ERROR:
                            statusText = "ERROR_FILE_ERROR";
                            break;
                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            statusText = "ERROR_HTTP_DATA_ERROR";
                            break;
                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            statusText = "ERROR_TOO_MANY_REDIRECTS";
                            break;
                        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                            statusText = "ERROR_UNHANDLED_HTTP_CODE";
                            break;
                        case DownloadManager.ERROR_UNKNOWN:
                            statusText = "ERROR_UNKNOWN";
                            break;
                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            statusText = "ERROR_INSUFFICIENT_SPACE";
                            break;
                    }
                    final String message = statusText;
                    CommonUtilities.log_i(TAG, "Called: DOWNLOAD FAILED: " + statusText);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelMapDownloadTask(areaInProgress);
                            CommonUtilities.toastLong(context, "DOWNLOAD FAILED " + message);
                        }
                    });


                    break;
                case DownloadManager.STATUS_PAUSED:
                    statusText = "";
                    switch (reason) {
                        case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                            statusText = "PAUSED_QUEUED_FOR_WIFI";
                            break;
                        case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                            statusText = "PAUSED_WAITING_FOR_NETWORK";
                            break;
                        case DownloadManager.PAUSED_WAITING_TO_RETRY:
                            statusText = "PAUSED_WAITING_TO_RETRY";
                            break;
                        case DownloadManager.PAUSED_UNKNOWN:
                            statusText = "PAUSED_UNKNOWN";
                            break;
                    }
                    CommonUtilities.log_i(TAG, "Called: PAUSED: " + statusText);

                    // The paused status is written and the list reloaded only on the first paused
                    // poll; after refreshList the map object carries the paused status, so later
                    // polls skip this.
                    if (areaInProgress.getStatus() != MAP_STATUS_PAUSED) {
                        MyApplication.getInstance().getDatabaseHandler().updateMapStatus(areaInProgress.getId(), MAP_STATUS_PAUSED, DateTimeUtils.getCurrentTimeStamp());
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshList();
                            }
                        });
                    }
                    break;
                case DownloadManager.STATUS_PENDING:
                    CommonUtilities.log_i(TAG, "Called: PENDING: ");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    CommonUtilities.log_i(TAG, "Called: RUNNING: ");

                    // Before the size is known, DownloadManager reports a total of -1. The
                    // totalSize > 0 guard then gives 0 instead of dividing by it.
                    int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int downloadedSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // Multiplying by 100L does the math in long, so the product cannot overflow
                    // int. Example: 30,000,000 of 120,000,000 bytes gives 25, and the bar shows
                    // 12.
                    int downloadProgress = totalSize > 0 ? (int) ((downloadedSoFar * 100L) / totalSize) : 0;

                    // Downloading fills the first half of the bar
                    showProgress(areaInProgress, (downloadProgress / 2), false);

                    break;

            }

        }
        if (cursor != null)
            cursor.close();

    }

    /**
     * Runs the poll on the Timer's own background thread, at once and then every 2000 ms. Each
     * tick checks only the first map found downloading or paused.
     */
    private void monitorMapDownloadStatus() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                OfflineMap offlineMapInProgress = getMapDownloadLoadInProgress();
                if (offlineMapInProgress != null) {

                    checkDownloadStatus(offlineMapInProgress);
                }
            }
        }, 0, 2000);
    }

    /**
     * Cancelling discards the Timer, so monitorMapDownloadStatus must be called again to resume
     * polling, as startDownload does.
     */
    public void stopMapDownloadStatusMonitor() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Takes the download id from the database rather than from the map object, removes it from
     * DownloadManager when positive, and ignores any exception. The status is reset to
     * not-downloaded even if removal failed. It reloads the list, so it must run on the UI thread.
     */
    private void cancelMapDownloadTask(OfflineMap offlineMap) {

        long mapDownloadId = MyApplication.getInstance().getDatabaseHandler().getMapDownloadId(offlineMap);

        if (mapDownloadId > 0) {
            try {
                downloadManager.remove(mapDownloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyApplication.getInstance().getDatabaseHandler().updateMapStatus(offlineMap.getId(), MAP_STATUS_NOT_DOWNLOADED, DateTimeUtils.getCurrentTimeStamp());
        refreshList();
    }

    /**
     * The only signal sent to the running worker is the static shouldContinue flag; the map's
     * status is reset and the list reloaded straight away.
     */
    private void cancelMapUnzipTask(OfflineMap offlineMap) {
        OfflineMapsWorker.shouldContinue = false;
        MyApplication.getInstance().getDatabaseHandler().updateMapStatus(offlineMap.getId(), MAP_STATUS_NOT_DOWNLOADED, DateTimeUtils.getCurrentTimeStamp());
        refreshList();
    }

    /**
     * On API 23 or later without storage permission, nothing is enqueued; the map is handed to the
     * permission callback and the caller has to start the flow again.
     */
    private void startDownload(OfflineMap offlineMap) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermissionStorage = PermissionUtils.isStoragePermissionGranted((Activity) context);

            if (!hasPermissionStorage) {

                allowStoragePermission.onAllowStoragePermission(offlineMap);
                return;
            }
        }

        Uri uri = Uri.parse(offlineMap.getServerPath());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Wi-Fi or mobile data is allowed, roaming is not, and the entry is hidden from the system
        // downloads UI.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setVisibleInDownloadsUi(false);
        request.setTitle(context.getString(R.string.app_name));
        request.setDescription(context.getString(R.string.downloading) + " " + offlineMap.getAreaName() + " map");
        // The subfolder follows the language setting; with Urdu enabled the file lands in
        // Maps/Offline/Zip/Urdu/<fileName> under the app's external files directory.
        String subPath = "Maps/Offline/Zip" + File.separator + (AppPreferences.getInstance(context).isUrduEnabled() ? "Urdu" : "English");
        request.setDestinationInExternalFilesDir(context, subPath, offlineMap.getFileName());
        Long downloadId = downloadManager.enqueue(request);

        // The status and download id are stored before the timer is restarted, so the first poll
        // finds the map in downloading state with its new id, even if an earlier success had
        // stopped polling.
        if (downloadId > 0) {
            MyApplication.getInstance().getDatabaseHandler().updateMapStatus(offlineMap.getId(), MAP_STATUS_DOWNLOADING, DateTimeUtils.getCurrentTimeStamp());
            MyApplication.getInstance().getDatabaseHandler().updateMapDownloadId(offlineMap.getId(), downloadId);
            refreshList();
            stopMapDownloadStatusMonitor();
            monitorMapDownloadStatus();

        }
    }

    /**
     * Returns the first map marked downloaded, or null; startMapLoadTask uses it to ask before a
     * new map replaces it.
     */
    private OfflineMap currentDownloadedMap() {
        OfflineMap map = null;
        for (int i = 0; i < offlineMaps.size(); i++) {
            if (offlineMaps.get(i).getStatus() == MAP_STATUS_DOWNLOADED) {
                map = offlineMaps.get(i);
                break;
            }
        }
        return map;
    }

    /**
     * Returns the first map downloading, unzipping or paused, or null. It is used to offer
     * switching tasks and to block deletion while anything is active.
     */
    private OfflineMap getMapLoadInProgress() {
        OfflineMap map = null;
        for (int i = 0; i < offlineMaps.size(); i++) {
            if (offlineMaps.get(i).getStatus() == MAP_STATUS_DOWNLOADING || offlineMaps.get(i).getStatus() == MAP_STATUS_UNZIPPING || offlineMaps.get(i).getStatus() == MAP_STATUS_PAUSED) {
                map = offlineMaps.get(i);
                break;
            }
        }
        return map;
    }

    /**
     * Variant for the Timer thread: it locks the list as refreshList does, so it never walks it
     * mid-swap. It leaves out unzipping maps because DownloadManager has nothing to report for
     * them.
     */
    private OfflineMap getMapDownloadLoadInProgress() {
        OfflineMap map = null;
        synchronized (offlineMaps) {
            for (int i = 0; i < offlineMaps.size(); i++) {
                if (offlineMaps.get(i).getStatus() == MAP_STATUS_DOWNLOADING || offlineMaps.get(i).getStatus() == MAP_STATUS_PAUSED) {
                    map = offlineMaps.get(i);
                    break;
                }
            }
        }
        return map;
    }

    /**
     * Returns null when no row has been bound for this area id.
     */
    private ProgressBar getProgressBarViewOfMapObject(OfflineMap offlineMap) {
        return statusProgressBars.get(String.valueOf(offlineMap.getAreaId()));
    }

    private TextView getTextViewOfMapObject(OfflineMap offlineMap) {
        return statusTextViews.get(String.valueOf(offlineMap.getAreaId()));
    }

    /**
     * Deletes depth first, so each directory is emptied before its own delete. Only files add to
     * filesDeleteCount, and each successful file delete posts a dialog update. The result of
     * deleting a directory is not checked.
     */
    private void deleteDirectory(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null)
                    for (File tempFile : files) {
                        if (tempFile.isDirectory()) {
                            deleteDirectory(tempFile);
                        } else {
                            boolean deleted = tempFile.delete();
                            if (deleted) {
                                filesDeleteCount++;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.setProgress(filesDeleteCount);
                                    }
                                });

                            }
                        }
                    }

            }
            file.delete();
        }
    }

    /**
     * Adds every entry, files and subdirectories alike, to filesCount while recursing. It never
     * resets the field, so the caller sets it to zero first; an unreadable or missing directory
     * adds nothing.
     */
    private void getFilesCount(String dirPath) {

        File[] files = new File(dirPath).listFiles();
        if (files != null)
            for (File file : files) {
                filesCount++;
                if (file.isDirectory()) {
                    getFilesCount(file.getAbsolutePath());
                }
            }
    }

    /**
     * Asks before loading a new map while another is already downloaded. The Urdu message starts
     * with the map word. Yes runs performMapLoadTask on the selected map, and No only closes.
     */
    private void showMapLoadAlertDialog(final OfflineMap selectedOfflineMap, final OfflineMap currentDownloadedAreaMap) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.alert_map));
        String msg = "'" + currentDownloadedAreaMap.getAreaName() + "' " + context.getString(R.string.alert_map_replace);
        String urdu = context.getString(R.string.map) + " '" + currentDownloadedAreaMap.getAreaName() + "' " + context.getString(R.string.alert_map_replace);
        alertDialogBuilder.setMessage(AppPreferences.getInstance(context).isUrduEnabled() ? urdu : msg);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                performMapLoadTask(selectedOfflineMap);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Yes first cancels the active task, as a download when it is downloading or paused and as an
     * unzip when unzipping, then starts the selected map. The message is built the same for both
     * languages.
     */
    private void showMapLoadInProgressAlertDialog(final OfflineMap mapInProgressLoadOfflineMap, final OfflineMap selectedOfflineMap) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.alert_map));
        alertDialogBuilder.setMessage(context.getString(R.string.downloading) + " '" + mapInProgressLoadOfflineMap.getAreaName() + "' " + context.getString(R.string.map) + " " + context.getString(R.string.map_load_in_progress_and_cancel) + " '" + selectedOfflineMap.getAreaName() + "' " + context.getString(R.string.map) + context.getString(R.string.question_mark));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (mapInProgressLoadOfflineMap.getStatus() == MAP_STATUS_DOWNLOADING || mapInProgressLoadOfflineMap.getStatus() == MAP_STATUS_PAUSED) {
                    cancelMapDownloadTask(mapInProgressLoadOfflineMap);
                } else if (mapInProgressLoadOfflineMap.getStatus() == MAP_STATUS_UNZIPPING) {
                    cancelMapUnzipTask(mapInProgressLoadOfflineMap);
                }
                performMapLoadTask(selectedOfflineMap);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Confirmation shown before cancelling a download or paused download; the Urdu and English
     * messages use different string order.
     */
    private void showMapCancelLoadAlertDialog(final OfflineMap mapInProgress) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.alert_title_download_cancel));
        String msg = context.getString(R.string.alert_map_download_cancel) + " '" + mapInProgress.getAreaName() + "' " + context.getString(R.string.of_map) + context.getString(R.string.question_mark);
        String urdu = context.getString(R.string.do_you) + " '" + mapInProgress.getAreaName() + "' " + context.getString(R.string.map) + " " + context.getString(R.string.cancel_download);
        alertDialogBuilder.setMessage(AppPreferences.getInstance(context).isUrduEnabled() ? urdu : msg);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                cancelMapDownloadTask(mapInProgress);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Although shown for one map, Delete runs clearOfflineMapsTask, which clears the whole offline
     * maps data directory and every map's status.
     */
    private void showMapDataDeleteDialog(final OfflineMap offlineMap) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.delete_map));
        alertDialogBuilder.setMessage(context.getString(R.string.alert_map_delete) + " '" + offlineMap.getAreaName() + "'?");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(context.getString(R.string.delete).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                clearOfflineMapsTask();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * When the zip for this map is already in the zip directory, the download is skipped. The map
     * is marked unzipping, the list reloaded, the zip directory passed through
     * clearOfflineMapsZipDirectoryByConstraint with this file's path, and the unzip worker queued.
     * Otherwise the zip directory is cleared and a fresh download started.
     */
    private void performMapLoadTask(OfflineMap offlineMap) {

        File file = new File(FileUtils.getOfflineMapsZipDirectory(context) + File.separator + offlineMap.getFileName());
        if (file.exists()) {
            MyApplication.getInstance().getDatabaseHandler().updateMapStatus(offlineMap.getId(), MAP_STATUS_UNZIPPING, DateTimeUtils.getCurrentTimeStamp());
            refreshList();
            FileUtils.clearOfflineMapsZipDirectoryByConstraint(context, file.getAbsolutePath());

            startWorker(MAP_STATUS, MAP_STATUS_UNZIPPING);

        } else {
            FileUtils.clearOfflineMapsZipDirectory(context);
            startDownload(offlineMap);
        }
    }

    /**
     * Queues one OfflineMapsWorker run tagged offline_service_unzip with a single int in its input
     * Data; here that is MAP_STATUS set to MAP_STATUS_UNZIPPING.
     */
    private void startWorker(String key, int value) {
        Data inputData = new Data.Builder().putInt(key, value).build();
        WorkRequest uploadRequest =
                new OneTimeWorkRequest.Builder(OfflineMapsWorker.class).addTag("offline_service_unzip").setInputData(inputData)
                        .build();
        WorkManager.getInstance(context).enqueue(uploadRequest);
    }

    /**
     * Fetches first, then swaps the contents under the list lock so the Timer thread never sees a
     * half-filled list. It notifies the whole data set, so it must be called on the UI thread.
     */
    private void refreshList() {
        ArrayList<OfflineMap> temp = MyApplication.getInstance().getDatabaseHandler().getOfflineMaps(context, 0);
        synchronized (offlineMaps) {
            offlineMaps.clear();
            offlineMaps.addAll(temp);
        }
        notifyDataSetChanged();
    }

    /**
     * Works in two phases on a new thread. It first counts entries with an indeterminate,
     * non-cancellable dialog, then deletes while the dialog shows count and percent. Finally it
     * resets statuses on the UI thread.
     */
    private void clearOfflineMapsTask() {

        progress = new ProgressDialog(context);
        progress.setMessage(context.getString(R.string.preparing_delete));
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        // Null formats hide the number and percent text while counting is still under way.
        progress.setProgressNumberFormat(null);
        progress.setProgressPercentFormat(null);
        progress.show();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                File offlineDirectory = FileUtils.getOfflineMapsDataDirectory(context);
                String parentDir = offlineDirectory.getAbsolutePath();
                filesCount = 0;
                getFilesCount(parentDir);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setMessage(context.getString(R.string.deleting_files));
                        // Shows progress as deleted/total, for example 12/40.
                        progress.setProgressNumberFormat("%1d/%2d");
                        progress.setProgressPercentFormat(NumberFormat.getPercentInstance());
                        progress.setIndeterminate(false);
                        progress.setCancelable(false);
                        progress.setMax(filesCount);
                    }
                });

                // Reset before deleting, because deleteDirectory only increments it.
                filesDeleteCount = 0;
                deleteDirectory(FileUtils.getOfflineMapsDataDirectory(context));

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After deletion, all map statuses are cleared and the list reloaded. The
                        // offline switch and notification text in the other activities are turned
                        // off through their static getters.
                        progress.dismiss();
                        MyApplication.getInstance().getDatabaseHandler().clearAllMapsStatus(context);
                        refreshList();
                        CommonUtilities.toastLong(context, context.getString(R.string.deleted));

                        ActivityOfflineMaps.getSwMapsOffline().setChecked(false);
                        ActivityOfflineMaps.getSwMapsOffline().setEnabled(false);
                        ActivityMain.getTvOfflineMapsNotif().setText(context.getString(R.string.off));

                    }
                });

            }
        });
        thread.start();

    }

    /**
     * Inflates one row from layout_item_offline_map without attaching it to the parent, as
     * RecyclerView requires.
     */
    @Override
    public OfflineMapViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_offline_map, parent, false);

        return new OfflineMapViewHolder(v);
    }

    /**
     * Registers this row's status text and progress bar under the map's area id before setting
     * state, so the Timer and unzip updates can reach the row. The icon and visibilities are then
     * chosen from the status code.
     */
    @Override
    public void onBindViewHolder(OfflineMapViewHolder holder, int position) {
        final OfflineMap offlineMap = offlineMaps.get(position);
        holder.tvMapName.setText(offlineMap.getAreaName());
        holder.tvMapSize.setText(offlineMap.getFileSize() + " MB");
        statusTextViews.put(String.valueOf(offlineMap.getAreaId()), holder.tvMapDownloadStatus);
        statusProgressBars.put(String.valueOf(offlineMap.getAreaId()), holder.pbMapDownload);
        int mapStatus = offlineMap.getStatus();
        // Clears any icon left by a recycled row, so a status outside the five codes shows no
        // icon.
        holder.ivDownloadAction.setImageResource(0);
        if (mapStatus == MAP_STATUS_NOT_DOWNLOADED) {
            holder.ivDownloadAction.setImageResource(R.drawable.offline_download);
            holder.tvMapSize.setVisibility(View.VISIBLE);
            holder.tvMapDownloadStatus.setVisibility(View.GONE);
            holder.pbMapDownload.setVisibility(View.GONE);
        } else if (mapStatus == MAP_STATUS_DOWNLOADED) {
            holder.ivDownloadAction.setImageResource(R.drawable.offline_check);
            holder.tvMapSize.setVisibility(View.VISIBLE);
            holder.tvMapDownloadStatus.setVisibility(View.GONE);
            holder.pbMapDownload.setVisibility(View.GONE);
        } else if (mapStatus == MAP_STATUS_DOWNLOADING) {
            holder.ivDownloadAction.setImageResource(R.drawable.offline_cancel);
            holder.tvMapSize.setVisibility(View.GONE);
            holder.tvMapDownloadStatus.setVisibility(View.VISIBLE);
            holder.pbMapDownload.setVisibility(View.VISIBLE);
        } else if (mapStatus == MAP_STATUS_UNZIPPING) {
            holder.ivDownloadAction.setImageResource(R.drawable.offline_cancel);
            holder.tvMapSize.setVisibility(View.GONE);
            holder.tvMapDownloadStatus.setVisibility(View.VISIBLE);
            holder.tvMapDownloadStatus.setText(context.getString(R.string.map_load_unzip));
            holder.pbMapDownload.setVisibility(View.VISIBLE);
            holder.pbMapDownload.setIndeterminate(false);
            // An unzipping row starts at the half-way mark, because the first half stands for the
            // finished download.
            holder.pbMapDownload.setProgress(50);
        } else if (mapStatus == MAP_STATUS_PAUSED) {
            holder.ivDownloadAction.setImageResource(R.drawable.offline_cancel);
            holder.tvMapSize.setVisibility(View.GONE);
            holder.tvMapDownloadStatus.setVisibility(View.VISIBLE);

            // A paused row shows the waiting text and hides the bar; showProgress marks the map
            // downloading again once bytes flow.
            holder.tvMapDownloadStatus.setText(context.getString(R.string.download_paused_waiting_for_network));
            holder.tvMapDownloadStatus.setVisibility(View.VISIBLE);
            holder.pbMapDownload.setVisibility(View.GONE);
        }

        holder.ivDownloadAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within one second of the last accepted tap on any row, so double
                // taps do not start or cancel twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The status is read from the database at click time, not from the bound object,
                // which may be older than the last reload.
                int status = MyApplication.getInstance().getDatabaseHandler().getMapStatus(offlineMap);

                // Not downloaded starts the load flow. Downloading or paused asks before
                // cancelling. Unzipping cancels at once without a dialog, and downloaded does
                // nothing.
                if (status == MAP_STATUS_NOT_DOWNLOADED) {

                    startMapLoadTask(offlineMap);

                } else if (status == MAP_STATUS_DOWNLOADING || status == MAP_STATUS_PAUSED) {
                    showMapCancelLoadAlertDialog(offlineMap);
                } else if (status == MAP_STATUS_UNZIPPING) {
                    cancelMapUnzipTask(offlineMap);
                }
            }
        });
        // A tap on the row itself only starts loading, and only when the map is not downloaded.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                int status = MyApplication.getInstance().getDatabaseHandler().getMapStatus(offlineMap);

                if (status == MAP_STATUS_NOT_DOWNLOADED) {
                    startMapLoadTask(offlineMap);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Deletion is refused while any map is downloading, unzipping or paused, and is
                // offered only for a downloaded map. Returning true consumes the long press so no
                // click follows.
                if (getMapLoadInProgress() != null)
                    CommonUtilities.toastLong(context, context.getString(R.string.map_load_in_progress));
                else {
                    if (offlineMap.getStatus() == MAP_STATUS_DOWNLOADED)
                        showMapDataDeleteDialog(offlineMap);
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return offlineMaps.size();
    }

    /**
     * Only progressPercent drives the display: it is halved and, for an unzipping map, shown in
     * the second half of the bar. Nothing is shown when no map is active or the active one is not
     * unzipping.
     */
    public void updateUnzipStatus(int progressPercent, int totalSize, int copiedSize) {
        OfflineMap areaInProgress = getMapLoadInProgress();
        if (areaInProgress != null) {
            if (areaInProgress.getStatus() == MAP_STATUS_UNZIPPING)
                showProgress(areaInProgress, progressPercent / 2, true);
        }
    }

    /**
     * Returns at once when ConnectionUtils reports no connection. Next, if a different map is
     * active, by object identity, the user is asked to switch; if the selected map is itself the
     * active one, this branch is skipped. Otherwise an existing downloaded map triggers the
     * replace prompt, and with none the load starts directly.
     */
    public void startMapLoadTask(OfflineMap selectedOfflineMap) {
        if (!ConnectionUtils.isInternetConnectionAvailable(context, true))
            return;
        OfflineMap mapInProgressLoad = getMapLoadInProgress();
        if (mapInProgressLoad != null && selectedOfflineMap != mapInProgressLoad) {
            showMapLoadInProgressAlertDialog(mapInProgressLoad, selectedOfflineMap);
        } else {
            OfflineMap currentDownloadedAreaMap = currentDownloadedMap();

            if (currentDownloadedAreaMap != null) {
                showMapLoadAlertDialog(selectedOfflineMap, currentDownloadedAreaMap);
            } else {
                performMapLoadTask(selectedOfflineMap);
            }
        }
    }

    /**
     * Lets the host handle a missing storage permission for the map that was about to be
     * downloaded.
     */
    public interface IStoragePermission {
        void onAllowStoragePermission(OfflineMap offlineMap);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder.
    public class OfflineMapViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvMapName;
        public final TextView tvMapSize;
        public final TextView tvMapDownloadStatus;
        public final ProgressBar pbMapDownload;
        public final ImageView ivDownloadAction;

        /**
         * Finds the five row views once per inflated row so binding only reads the fields.
         */
        public OfflineMapViewHolder(View itemView) {
            super(itemView);

            tvMapName = (TextView) itemView.findViewById(R.id.tv_map_name);
            tvMapSize = (TextView) itemView.findViewById(R.id.tv_map_size);
            tvMapDownloadStatus = (TextView) itemView.findViewById(R.id.tv_download_status);
            pbMapDownload = (ProgressBar) itemView.findViewById(R.id.progress_map_download);
            ivDownloadAction = (ImageView) itemView.findViewById(R.id.iv_download_action);
        }

    }
}
