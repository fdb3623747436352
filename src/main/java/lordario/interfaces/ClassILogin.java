/*
 * Singleton that fans login results and profile data out to every registered ILogin listener, in
 * the order they were added. Listeners are added and removed by reference. The list is never
 * cleared here, so each listener must remove itself to stop receiving calls.
 */
package lordario.interfaces;

import java.util.ArrayList;

import lordario.structures.app.Profile;

public class ClassILogin {
    private static ClassILogin mInstance = null;
    private final ArrayList<ILogin> mListeners;

    private ClassILogin() {
        mListeners = new ArrayList<>();
    }

    public static ClassILogin getInstance() {
        if (mInstance == null) {
            mInstance = new ClassILogin();
        }
        return mInstance;
    }

    /**
     * There is no duplicate check; a listener added twice receives each call twice.
     */
    public void addListener(ILogin listener) {
        mListeners.add(listener);
    }

    /**
     * Removes only the first matching entry, as ArrayList.remove(Object) does, so a listener added
     * twice stays in the list once.
     */
    public void removeListener(ILogin listener) {
        mListeners.remove(listener);
    }


    public void onLogin(String message, boolean is_success) {
        if (mListeners != null && !mListeners.isEmpty()) {
            // A listener that adds or removes listeners from inside this callback changes the list
            // during iteration, and the ArrayList iterator then throws
            // ConcurrentModificationException.
            for (ILogin listener : mListeners) {
                listener.onLogin(message, is_success);
            }
        }
    }


    public void setDrawerViewsForProfile(Profile mProfile) {
        if (mListeners != null && !mListeners.isEmpty()) {
            for (ILogin listener : mListeners) {
                listener.setDrawerViewsForProfile(mProfile);
            }
        }
    }


    public interface ILogin {
        void onLogin(String message, boolean is_success);

        void setDrawerViewsForProfile(Profile mProfile);
    }
}
