// Stand-in for the Facebook SDK's FacebookException: the app id is hidden and no Facebook service
// is reachable here; the stand-in LoginManager reports with it that sign-in is unavailable.
package com.facebook;

/**
 * A failure of a Facebook operation.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
