// Stand-in for HImagePicker's ClassIImagesPick (the library is not served here): holds the
// interface through which HImagePicker hands picked images back.
package com.example.himagepickerlibrary.hImagePicker;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;

/**
 * Callback of HImagePicker.
 */
public final class ClassIImagesPick {

    private ClassIImagesPick() {
    }

    /**
     * Receives the outcome of a pick, on the main thread.
     */
    public interface ImagePick {

        /**
         * @param requestCode    HImagePicker's request code, 553
         * @param resultCode     Activity.RESULT_OK
         * @param images         the images
         * @param wholeSelection true when the images are the whole selection (the included images
         *                       followed by the picked ones), false when they are one new camera
         *                       shot to add to it
         */
        void onImagesPicked(int requestCode, int resultCode, ArrayList<Image> images, boolean wholeSelection);

        /**
         * The picker's screen went away.
         *
         * @param closedByUser true when the user closed it without picking, false when it closed
         *                     because images were picked
         */
        void onDismissed(boolean closedByUser);

        /**
         * Nothing was picked.
         */
        void onCancelled();
    }
}
