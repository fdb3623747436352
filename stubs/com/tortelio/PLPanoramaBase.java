// Stand-in for the panorama viewer's PLPanoramaBase (the base of its OpenGL-drawn panoramas): it
// holds a panorama's textures, preview textures and hotspots; a subclass says how many tiles it
// has and how it draws them.
package com.tortelio;

import com.tortelio.hotspots.PLIHotspot;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Textures, preview textures and hotspots of one panorama.
 */
public abstract class PLPanoramaBase {
    protected PLITexture[] mTextures;
    protected PLITexture[] mPreviewTextures;
    protected List<PLIHotspot> mHotspots;

    public PLPanoramaBase() {
        initializeValues();
    }

    /**
     * Resets the panorama to empty texture slots (as many as getTilesNumber and
     * getPreviewTilesNumber give) and no hotspots.
     */
    protected void initializeValues() {
        mTextures = new PLITexture[Math.max(0, getTilesNumber())];
        mPreviewTextures = new PLITexture[Math.max(0, getPreviewTilesNumber())];
        mHotspots = new ArrayList<PLIHotspot>();
    }

    /**
     * Order in which the preview tiles are loaded.
     */
    public abstract int[] getPreviewTilesOrder();

    public abstract int getPreviewTilesNumber();

    public abstract int getTilesNumber();

    /**
     * Draws the panorama with OpenGL. The stand-in's PLView draws on a Canvas and never calls it.
     */
    public abstract void internalRender(GL10 gl10, PLIRenderer renderer);

    public PLITexture[] getTextures() {
        return mTextures;
    }

    public PLITexture[] getPreviewTextures() {
        return mPreviewTextures;
    }

    /**
     * Puts the texture at the index, recycling the one it replaces.
     *
     * @return false when the texture is null or the index is outside the panorama's tiles
     */
    public boolean setTexture(PLITexture texture, int index) {
        if (texture == null || index < 0 || index >= mTextures.length) {
            return false;
        }
        if (mTextures[index] != null && mTextures[index] != texture) {
            mTextures[index].recycle();
        }
        mTextures[index] = texture;
        return true;
    }

    /**
     * Removes the preview texture at the index, recycling its image when asked.
     */
    public void removePreviewTextureAtIndex(int index, boolean recycleTexture) {
        if (index < 0 || index >= mPreviewTextures.length) {
            return;
        }
        PLITexture texture = mPreviewTextures[index];
        mPreviewTextures[index] = null;
        if (texture != null && recycleTexture) {
            texture.recycle();
        }
    }

    public void addHotspot(PLIHotspot hotspot) {
        if (hotspot != null) {
            mHotspots.add(hotspot);
        }
    }

    public List<PLIHotspot> getHotspots() {
        return mHotspots;
    }

    /**
     * Recycles every texture and preview texture.
     */
    public void clear() {
        for (int i = 0; i < mTextures.length; i++) {
            if (mTextures[i] != null) {
                mTextures[i].recycle();
                mTextures[i] = null;
            }
        }
        for (int i = 0; i < mPreviewTextures.length; i++) {
            removePreviewTextureAtIndex(i, true);
        }
    }
}
