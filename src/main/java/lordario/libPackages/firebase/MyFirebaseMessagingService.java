/*
 * Turns each incoming Firebase Cloud Messaging message into an app Notification and passes it to
 * the shared NotificationManager for processing.
 */
package lordario.libPackages.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import lordario.managers.NotificationManager;
import lordario.structures.app.Notification;

/**
 * TPLMaps messaging service to handle receiving the messages
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Notification notificationObject = Notification.getNotificationObject(this,remoteMessage,"0");
        // Passes the application context rather than the service instance to the manager's
        // getInstance.
        NotificationManager.getInstance(this.getApplicationContext()).processNotification(notificationObject , true , null);
    }
}
