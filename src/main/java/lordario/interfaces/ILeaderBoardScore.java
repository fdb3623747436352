/*
 * Callback that delivers a parsed RootLeaderboard response to a listener.
 */
package lordario.interfaces;

import lordario.structures.app.leaderboard.RootLeaderboard;

public interface ILeaderBoardScore {
    void onLeaderBoardJsonResponse(RootLeaderboard leaderboardScore);
}
