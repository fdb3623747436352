/*
 * Singleton that broadcasts the street view toggle state to a list of listeners. The list is
 * static but is created by the private constructor, so getInstance must run before any method that
 * uses it. setListener ignores null and adds each listener at most once. clearAll drops both the
 * instance and the list, and the next getInstance call creates new ones.
 */
package lordario.interfaces;

import java.util.ArrayList;

public class ClassIStreetView {

    private static ClassIStreetView mInstance = null;
    private static ArrayList<IStreetView> mListeners;

    /**
     * References obtained before this call should not be used afterwards, because their list is
     * gone. Get a fresh instance from getInstance instead.
     */
    public static void clearAll(){
        mInstance = null;
        mListeners = null;
    }

    private ClassIStreetView()
    {
        mListeners = new ArrayList<IStreetView>();
    }

    public static ClassIStreetView getInstance(){
        if (mInstance == null) {
            mInstance = new ClassIStreetView();
        }
        return mInstance;
    }

    private boolean isRegistered(IStreetView listener){
        return mListeners.contains(listener);
    }

    public void onStreetViewCheckChanged(boolean isChecked)
    {
        // The null check covers a broadcast made through an instance kept from before clearAll.
        if(mListeners != null && mListeners.size() > 0) {
            for (IStreetView listener : mListeners) {
                listener.onStreetViewCheckChanged(isChecked);
            }
        }
    }

    public void removeListener(IStreetView listener){
        if(listener == null)
        {
            return;
        }
        mListeners.remove(listener);
    }

    /**
     * Despite the name, this adds to the list rather than replacing. The check for duplicates uses
     * contains, and so equals.
     */
    public void setListener(IStreetView listener){
        if(listener != null) {
            if (!isRegistered(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public interface IStreetView {
        void onStreetViewCheckChanged(boolean isChecked);
    }
}
