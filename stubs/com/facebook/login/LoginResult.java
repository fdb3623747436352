// Stand-in for the Facebook SDK's LoginResult: the app id is hidden and no Facebook service is
// reachable here, so no login succeeds; this only carries the token of a signed-in account.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The result of a successful Facebook login.
 */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns the token of the signed-in account.
     */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
