/*
 * Callback for a removed photo, given its position, thumbnail URL and tag.
 */
package com.privovia.library;

public interface OnRemovePhotoListener {
    void onRemovePhoto(int photoPositionInIndex, String thumblURL, Object tag);
}
