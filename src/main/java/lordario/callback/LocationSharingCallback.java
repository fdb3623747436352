package lordario.callback;

/**
 * Choices made in the map layer and selection sheets, handed back to the screen that opened
 * them.
 */
public interface LocationSharingCallback {

    /**
     * Called with the id of the option picked in the sheet.
     */
    void mapType(int id);

    /**
     * Called when the traffic switch of the sheet changes.
     */
    void startTrafficUpdate(boolean is_check);

    /**
     * Called when the sheet is to be closed.
     */
    void closeSheet();
}
