package lordario.interfaces;

public interface IMapUpdateCurrentLocationButtonState {

    /**
     * Called when the current location button state changes
     */
    void onUpdateCurrentLocationButtonState(String state);
}
