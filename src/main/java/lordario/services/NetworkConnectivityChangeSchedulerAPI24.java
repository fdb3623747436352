/*
 * Uploads pending images each time the scheduler starts this job, on API 24 and later; returning
 * false tells the scheduler the job is finished once that call returns.
 */
package lordario.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

import lordario.helper.PendingImageHelper;

@RequiresApi(api = Build.VERSION_CODES.N)
public class NetworkConnectivityChangeSchedulerAPI24 extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        PendingImageHelper.uploadPendingImages(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
