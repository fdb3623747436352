// Stand-in for the panorama viewer's PLTexture (an OpenGL texture, which cannot be made here): it
// keeps the image and a unique id while the image holds pixels; the stand-in's PLView draws the
// image itself.
package com.tortelio;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Texture made from an image.
 */
public class PLTexture implements PLITexture {
    private static final AtomicInteger sNextTextureId = new AtomicInteger(1);

    private final int mTextureId;
    private PLIImage mImage;

    public PLTexture(PLIImage image) {
        mImage = image;
        mTextureId = sNextTextureId.getAndIncrement();
    }

    @Override
    public int getTextureId(GL10 gl) {
        return (mImage == null || mImage.isRecycled()) ? 0 : mTextureId;
    }

    @Override
    public PLIImage getImage() {
        return (mImage == null || mImage.isRecycled()) ? null : mImage;
    }

    @Override
    public void recycle() {
        if (mImage != null) {
            mImage.recycle();
            mImage = null;
        }
    }
}
