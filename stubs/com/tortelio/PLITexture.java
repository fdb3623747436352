// Stand-in for the panorama viewer's PLITexture: a panorama tile's texture.
package com.tortelio;

import javax.microedition.khronos.opengles.GL10;

/**
 * Texture of one panorama tile.
 */
public interface PLITexture {

    /**
     * The texture's id, or 0 when it holds no image (not loaded or recycled).
     */
    int getTextureId(GL10 gl);

    /**
     * The image the texture shows, or null once recycled.
     */
    PLIImage getImage();

    void recycle();
}
