package lordario.interfaces;

/**
 * A swipe reports one position; a move reports both its start and end positions.
 */
public interface IItemTouchHelperCallback {

    /**
     * Call when item is swiped
     *
     * @param position    position of swiped item
     */
    void onItemSwiped(int position);


    /**
     * Call when item is moved from old position to new position
     *
     * @param oldPosition    stating position of item
     * @param newPosition    ending position of item
     */
    void onItemMove(int oldPosition, int newPosition);
}
