// Stand-in for the panorama viewer's PLIImage: an image that a texture is made from.
package com.tortelio;

import android.graphics.Bitmap;

/**
 * Image that a panorama texture is made from.
 */
public interface PLIImage {

    int getWidth();

    int getHeight();

    /**
     * The pixels, or null once recycled.
     */
    Bitmap getBitmap();

    boolean isRecycled();

    void recycle();
}
