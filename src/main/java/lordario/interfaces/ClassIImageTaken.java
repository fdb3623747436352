/*
 * Lazily created singleton that passes a taken Bitmap to every listener added to it, in the order
 * they were added. onDestroy empties the list and drops the instance, so the next getInstance call
 * builds a fresh, empty object and listeners must be added again.
 */
package lordario.interfaces;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Notifies registered listeners when a bitmap has been taken
 */
public class ClassIImageTaken {
    private static ClassIImageTaken mInstance = null;
    private final ArrayList<IImageTaken> mListeners;

    private ClassIImageTaken() {
        mListeners=new ArrayList<>();
    }

    public static ClassIImageTaken getInstance(){
        if (mInstance == null) {
            mInstance = new ClassIImageTaken();
        }
        return mInstance;
    }

    /**
     * There is no duplicate check, so a listener added twice is called twice per image.
     */
    public void addListener(IImageTaken listener){
        mListeners.add(listener);
    }

    public void onDestroy(){
        mListeners.clear();
        mInstance = null;
    }

    /**
     * The same Bitmap object goes to each listener in turn.
     */
    public void onImageTaken(Bitmap bitmap){
        if(!mListeners.isEmpty())
        {
            for(IImageTaken listener : mListeners)
            {
                listener.onImageTaken(bitmap);
            }
        }
    }

    public interface IImageTaken {
        void onImageTaken(Bitmap bitmap);
    }
}
