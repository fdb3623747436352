// Stand-in for the Facebook SDK's LoginManager: the app id is hidden and no Facebook service is
// reachable here, so sign-in answers through the registered callback that Facebook sign-in is
// unavailable, and logging out has no session to end.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Signs the user in to and out of Facebook.
 */
public class LoginManager {
    private static final String TAG = LoginManager.class.getSimpleName();

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    /**
     * Returns the one login manager.
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Sets the callback that receives the outcome of the next logins, in place of any earlier one.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Starts a login asking for the given read permissions. No account can sign in here: the
     * registered callback gets an error on the main thread.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "logInWithReadPermissions(): Facebook sign-in is unavailable, asked for " + permissions);
        final FacebookCallback<LoginResult> answer = callback;
        if (answer == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.onError(new FacebookException("Facebook sign-in is unavailable: no Facebook service is reachable"));
            }
        });
    }

    /**
     * Ends the Facebook session. No session is ever opened here, so there is nothing to clear.
     */
    public void logOut() {
    }
}
