/*
 * Keeps an unbound started service running for the app's task: it returns START_STICKY so the
 * system may recreate it after killing it, and when the user removes the task it clears
 * notification 10 and stops itself.
 */
package lordario.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import lordario.utils.NotificationUtils;

public class NavigationNotificationService extends Service {
    public NavigationNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // 10 is the navigation notification id
        new NotificationUtils(NavigationNotificationService.this).clearNotification(10);
        stopSelf();
    }
}
