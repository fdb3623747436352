// Stand-in for the map engine's MapRenderer (a native OpenGL renderer that cannot run here): holds
// the camera-change listeners that the controller reports to.
package com.telvino;

/**
 * Reports camera changes: once when the camera starts to move, on every change, and once when it
 * comes to rest. Listeners run on the main thread.
 */
public class MapRenderer {

    public interface OnCameraChangeStartedListener {
        void onCameraChangeStarted(CameraPosition cameraPosition);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public interface OnCameraChangeEndListener {
        void onCameraChangeEnd(CameraPosition cameraPosition);
    }

    private OnCameraChangeStartedListener startedListener;
    private OnCameraChangeListener changeListener;
    private OnCameraChangeEndListener endListener;

    MapRenderer() {
    }

    public void setOnCameraChangeStartedListener(OnCameraChangeStartedListener listener) {
        startedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        changeListener = listener;
    }

    public void setOnCameraChangeEndListener(OnCameraChangeEndListener listener) {
        endListener = listener;
    }

    void cameraChangeStarted(CameraPosition position) {
        if (startedListener != null) startedListener.onCameraChangeStarted(position);
    }

    void cameraChanged(CameraPosition position) {
        if (changeListener != null) changeListener.onCameraChange(position);
    }

    void cameraChangeEnded(CameraPosition position) {
        if (endListener != null) endListener.onCameraChangeEnd(position);
    }
}
