// Stand-in for Instacapture's ScreenCaptureListener (the library is not served here): told how a
// screen capture went.
package com.tarek360.instacapture.listener;

import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the outcome of a screen capture, on the main thread.
 */
public interface ScreenCaptureListener {

    void onCaptureStarted();

    void onCaptureComplete(@NotNull Bitmap bitmap);

    void onCaptureFailed(@NotNull Throwable throwable);
}
