package lordario.services;

import android.annotation.SuppressLint;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import java.util.Date;

import lordario.databases.DatabaseHandler;
import lordario.helper.AdNotificationsHelper;
import lordario.helper.PendingImageHelper;
import lordario.utils.ConnectionUtils;

/**
 *   This class is used to run the GCM network service task for every pre-defined interval.
 */

@SuppressLint("Registered")
public class MyNetworkGCMTaskService extends GcmTaskService {

    public static final String TAG_TASK_PERIODIC_LOG = "tag_task_periodic_log";
    private Date lastRequestDateTime;

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        switch (taskParams.getTag()) {
            case TAG_TASK_PERIODIC_LOG:

                // check for active internet connectivity
                if (ConnectionUtils.isInternetConnectionAvailable(this, false)) {
                    // attempt uploading pending images
                    PendingImageHelper.uploadPendingImages(this);
                }

                // run this portion at most once per second
                if (lastRequestDateTime == null
                        || lastRequestDateTime.getTime() +
                        (1000) <= System.currentTimeMillis()) {

                    lastRequestDateTime = new Date();

                    // send stats for ads
                    new AdNotificationsHelper(this).postNotificationStatDataToSync(DatabaseHandler.getInstance(this).getAllAdNotificationsStatDataToSync());
                }

                return GcmNetworkManager.RESULT_SUCCESS;
        }
        return GcmNetworkManager.RESULT_FAILURE;
    }
}
