package lordario.callback;

import lordario.structures.app.LSFollower;
import lordario.structures.app.LSSharer;

/**
 * Removal of live location sharing entries from the sharer and follower lists.
 */
public interface LocatioDeleteCallbacks {

    /**
     * Called when a sharer row is tapped to stop following that sharer.
     */
    void onItemClickListener(LSSharer info);

    /**
     * Called when a follower row is tapped to unlink that follower.
     */
    void onItemDeleteListener(LSFollower followerInfo);
}
