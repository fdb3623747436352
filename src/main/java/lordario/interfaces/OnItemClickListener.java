package lordario.interfaces;

import lordario.structures.app.Place;

public interface OnItemClickListener {

    //Custom callback for click events in adapter for Place items
    void onItemClick(int position, Place view);

}
