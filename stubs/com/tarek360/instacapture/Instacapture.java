// Stand-in for Instacapture's Instacapture (the library is not served here): captures an
// activity's window to a bitmap by drawing its decor view, with the given views hidden meanwhile.
// Like the library's Kotlin object, its one instance is the INSTANCE field.
package com.tarek360.instacapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tarek360.instacapture.listener.ScreenCaptureListener;

/**
 * Screen capture.
 */
public final class Instacapture {
    public static final Instacapture INSTANCE = new Instacapture();

    private Instacapture() {
    }

    /**
     * Captures the activity's window on the main thread and reports to the listener.
     *
     * @param ignoredViews views left out of the capture (hidden while it is drawn); null entries
     *                     are skipped
     */
    public void capture(final Activity activity, final ScreenCaptureListener listener, final View... ignoredViews) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onCaptureStarted();
                Bitmap bitmap;
                try {
                    bitmap = drawWindow(activity, ignoredViews);
                } catch (Exception | OutOfMemoryError e) {
                    listener.onCaptureFailed(e);
                    return;
                }
                listener.onCaptureComplete(bitmap);
            }
        });
    }

    private static Bitmap drawWindow(Activity activity, View[] ignoredViews) {
        if (activity.isFinishing() || activity.getWindow() == null) {
            throw new IllegalStateException("The activity has no window to capture");
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            throw new IllegalStateException("The window is not laid out yet");
        }
        View[] views = ignoredViews != null ? ignoredViews : new View[0];
        int[] visibilities = new int[views.length];
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                visibilities[i] = views[i].getVisibility();
                views[i].setVisibility(View.INVISIBLE);
            }
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            return bitmap;
        } finally {
            for (int i = 0; i < views.length; i++) {
                if (views[i] != null) {
                    views[i].setVisibility(visibilities[i]);
                }
            }
        }
    }
}
