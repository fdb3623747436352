// Stand-in for the Facebook SDK's AccessToken: the app id is hidden and no Facebook service is
// reachable here, so no account signs in and no token is ever issued; this only carries one.
package com.facebook;

/**
 * The token of a signed-in Facebook account.
 */
public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /**
     * Returns the token string.
     */
    public String getToken() {
        return token;
    }
}
