/*
 * Singleton that holds one ImagePick listener for an image pick result, given as request code,
 * result code and Intent.
 */
package lordario.interfaces;

import android.content.Intent;

public class ClassIImagesPick {
    private static ClassIImagesPick mInstance = null;
    private ImagePick mListener;

    private ClassIImagesPick(){}

    public static ClassIImagesPick getInstance(){
        if (mInstance == null) {
            mInstance = new ClassIImagesPick();
        }
        return mInstance;
    }

    /**
     * After this, getInstance returns a new object with no listener.
     */
    public void onDestroy(){
        mInstance = null;
        mListener = null;
    }

    public void setListener(ImagePick listener) {
        mListener = listener;
    }

    public interface ImagePick {
        /**
         * The parameters have the same shape as Android's activity result callback.
         */
        void onImagesPicked(int requestCode, int resultCode, Intent data);

    }
}
