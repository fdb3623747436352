/*
 * Singleton relay that passes map rotation events to a single listener, each with a rotation
 * angle, a camera position and a reason code. Calls made with no listener set are ignored.
 */
package lordario.interfaces;

import com.telvino.CameraPosition;

public class ClassIMapRotate {
    private static ClassIMapRotate mInstance = null;
    private IMapRotate mListener;

    private ClassIMapRotate() {
    }

    public static ClassIMapRotate getInstance() {
        if (mInstance == null) {
            mInstance = new ClassIMapRotate();
        }
        return mInstance;
    }

    /**
     * The reason code is passed on unchanged.
     */
    public void onMapRotate(float mapRotation, CameraPosition mapCameraPosition, int reason) {
        if (mListener != null) {
            mListener.onMapRotate(mapRotation, mapCameraPosition, reason);
        }
    }

    public void setListener(IMapRotate listener) {
        this.mListener = listener;
    }

    public interface IMapRotate {
        void onMapRotate(float mapRotation, CameraPosition mapCameraPosition, int reason);
    }
}
