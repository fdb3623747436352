/*
 * Host callbacks that ImageGallery fires when a photo is flagged or removed.
 */
package com.privovia.library;

public interface OnPhotoListener {
    void onPhotoInAppropriate(int mPhotoPosition);
    void onRemovePhoto(int photoPosition, Object tag);
}
