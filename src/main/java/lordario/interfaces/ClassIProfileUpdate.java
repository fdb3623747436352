/*
 * Singleton relay that signals a single listener that the profile changed. The signal carries no
 * data, so the listener must reload what it needs.
 */
package lordario.interfaces;

public class ClassIProfileUpdate {
    private static ClassIProfileUpdate mInstance = null;
    private IProfileUpdate mListener;

    private ClassIProfileUpdate() {
    }

    public static ClassIProfileUpdate getInstance() {
        if (mInstance == null) {
            mInstance = new ClassIProfileUpdate();
        }
        return mInstance;
    }

    public void onProfileUpdate() {
        if (mListener != null) {
            mListener.onProfileUpdate();
        }
    }

    public void setListener(IProfileUpdate listener) {
        this.mListener = listener;
    }

    public interface IProfileUpdate {
        void onProfileUpdate();
    }
}
