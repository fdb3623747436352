/*
 * Callback that delivers a UserProfile score response to a listener.
 */
package lordario.interfaces;

import lordario.structures.app.UserProfile;

public interface IUserProfileScore {
    void onUserProfileScoreResponse(UserProfile userProfileScore);
}
