package lordario.interfaces;

import lordario.structures.app.LSFollower;

public interface onItemDeleteClickListner {
    //Custom callback for click events in adapter for follower items
    void onItemClick(int position, LSFollower view);
}
