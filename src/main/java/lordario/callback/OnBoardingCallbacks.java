package lordario.callback;

/**
 * Onboarding pages and the saved-places sign-in dialog report here when the user is done with
 * them.
 */
public interface OnBoardingCallbacks {

    /**
     * Called when the user leaves the onboarding, e.g. "get started" on the last page or the
     * sign-in dialog being dismissed.
     */
    void getStarted();
}
