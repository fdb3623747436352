// Stand-in for the Facebook SDK's CallbackManager: the app id is hidden and no Facebook service is
// reachable here, so no Facebook login screen is ever started and no activity result belongs to it.
package com.facebook;

import android.content.Intent;

/**
 * Passes activity results on to the Facebook callbacks.
 */
public interface CallbackManager {

    /**
     * Handles an activity result meant for a Facebook screen.
     *
     * @return true if the result was handled; always false here, as no Facebook screen is started
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Creates callback managers.
     */
    class Factory {

        /**
         * Returns a new callback manager.
         */
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
