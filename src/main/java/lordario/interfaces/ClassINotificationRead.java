/*
 * Singleton relay that tells a single listener the id of a notification that was read. A new
 * listener replaces the old one, and with none set the call does nothing.
 */
package lordario.interfaces;

public class ClassINotificationRead {
    private static ClassINotificationRead mInstance = null;
    private INotificationRead mListener;

    private ClassINotificationRead() {
    }

    public static ClassINotificationRead getInstance() {
        if (mInstance == null) {
            mInstance = new ClassINotificationRead();
        }
        return mInstance;
    }

    /**
     * The id is forwarded as given; null is not filtered out.
     */
    public void onNotificationRead(String notificationId) {
        if (mListener != null) {
            mListener.onNotificationRead(notificationId);
        }
    }

    public void setListener(INotificationRead listener) {
        this.mListener = listener;
    }

    public interface INotificationRead {
        void onNotificationRead(String notificationId);
    }
}
