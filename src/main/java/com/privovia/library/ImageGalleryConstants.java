/*
 * Bundle and intent extra keys shared by the gallery screens and the image fragment.
 */
package com.privovia.library;

public class ImageGalleryConstants {
    // FIELDS
    public static final String KEY_BUNDLE_IMAGE_POSITION = "bundle_image_index";
    public static final String KEY_BUNDLE_PREVIEW_SCREEN_TITLE = "bundle_preview_screen_title";
}
