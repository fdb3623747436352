// Stand-in for the Facebook SDK's FacebookCallback: the app id is hidden and no Facebook service is
// reachable here; this is the callback through which the stand-in LoginManager answers.
package com.facebook;

/**
 * Receives the outcome of a Facebook operation.
 *
 * @param <RESULT> the type of the result on success
 */
public interface FacebookCallback<RESULT> {

    /**
     * Called when the operation succeeded.
     */
    void onSuccess(RESULT result);

    /**
     * Called when the operation was cancelled.
     */
    void onCancel();

    /**
     * Called when the operation failed.
     */
    void onError(FacebookException error);
}
