/*
 * Lazily created singleton that holds one listener for lists of IftarPoint updates.
 */
package lordario.interfaces;

import java.util.ArrayList;

import lordario.structures.app.IftarPoint;

public class ClassIIftarPoints {

    private static ClassIIftarPoints mInstance = null;
    /**
     * Only one listener is kept; a later setter call overwrites it, and passing null clears it.
     */
    private IIftarPointsDataUpdate mListenerIftarPointsDataUpdate;

    public static ClassIIftarPoints getInstance(){
        if (mInstance == null) {
            mInstance = new ClassIIftarPoints();
        }
        return mInstance;
    }

    public void setListenerIftarPointsDataUpdate(IIftarPointsDataUpdate listenerIftarPointsDataUpdate) {
        mListenerIftarPointsDataUpdate = listenerIftarPointsDataUpdate;
    }

    public interface IIftarPointsDataUpdate {
        void onIftarPointsDataUpdate(ArrayList<IftarPoint> data);
    }
}
