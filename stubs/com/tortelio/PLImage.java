// Stand-in for the panorama viewer's PLImage: an image over an Android Bitmap, with the crop that
// PLMultiResPanorama uses to cut a strip of six cube faces into single faces.
package com.tortelio;

import android.graphics.Bitmap;

/**
 * Image backed by a Bitmap.
 */
public class PLImage implements PLIImage {
    private Bitmap mBitmap;

    public PLImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Returns a new image holding the given rectangle of the source image, or null when the source
     * holds no pixels or the rectangle does not lie inside it.
     */
    public static PLIImage crop(PLIImage image, int x, int y, int width, int height) {
        if (image == null || image.isRecycled() || width <= 0 || height <= 0 || x < 0 || y < 0
                || x + width > image.getWidth() || y + height > image.getHeight()) {
            return null;
        }
        return new PLImage(Bitmap.createBitmap(image.getBitmap(), x, y, width, height));
    }

    @Override
    public int getWidth() {
        return isRecycled() ? 0 : mBitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return isRecycled() ? 0 : mBitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap() {
        return isRecycled() ? null : mBitmap;
    }

    @Override
    public boolean isRecycled() {
        return mBitmap == null || mBitmap.isRecycled();
    }

    @Override
    public void recycle() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }
}
