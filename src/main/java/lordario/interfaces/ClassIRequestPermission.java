/*
 * Singleton relay that hands permission request results to one listener, with the same request
 * code, permission names and grant results it receives. Only the most recently set listener
 * receives them.
 */
package lordario.interfaces;

public class ClassIRequestPermission {
    private static ClassIRequestPermission mInstance = null;
    private IRequestPermission mListener;

    private ClassIRequestPermission() {
    }

    public static ClassIRequestPermission getInstance() {
        if (mInstance == null) {
            mInstance = new ClassIRequestPermission();
        }
        return mInstance;
    }

    /**
     * Both arrays are passed by reference and unchanged; under Android's convention,
     * grantResults[i] is the result for permissions[i].
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mListener != null) {
            mListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setListener(IRequestPermission listener) {
        this.mListener = listener;
    }

    public interface IRequestPermission {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
