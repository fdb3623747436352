// Stand-in for the speech service's SpeechKit (a client of a remote recognition server): makes
// Recognizers that hand speech on to the platform's android.speech.SpeechRecognizer.
package jp.dalrerex.ahclab.speechkit;

/**
 * Entry point of speech input.
 */
public class SpeechKit {
    private final ServerInfo serverInfo;

    private SpeechKit(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public static SpeechKit initialize(ServerInfo serverInfo) {
        return new SpeechKit(serverInfo);
    }

    /**
     * Makes a recognizer that reports to the listener. The listener must be a Context, a Dialog or
     * a View, in whose context the platform recognizer runs.
     */
    public Recognizer createRecognizer(Recognizer.Listener listener) {
        return new Recognizer(listener);
    }

    /**
     * State of a recognizer, reported through Recognizer.Listener.onUpdateStatus.
     */
    public enum Status {
        /** Ready and waiting for start(). */
        IDLE,
        /** Recording the user's speech. */
        LISTENING,
        /** Speech ended; waiting for the final text. */
        PROCESSING
    }
}
