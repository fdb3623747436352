// Stand-in for the speech service's Recognizer (which streams audio to a remote recognition
// server): hands speech on to the platform's android.speech.SpeechRecognizer and reports its
// partial and final text, and its states, to the Listener.
package jp.dalrerex.ahclab.speechkit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;

import java.util.ArrayList;

/**
 * One speech input session after another, on the main thread.
 */
public class Recognizer {
    private static final String TAG = Recognizer.class.getSimpleName();

    private final Listener listener;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeechRecognizer speechRecognizer;
    private boolean recording = false;
    private boolean connected = false;

    Recognizer(Listener listener) {
        this.listener = listener;
        if (listener instanceof Context) {
            context = (Context) listener;
        } else if (listener instanceof Dialog) {
            context = ((Dialog) listener).getContext();
        } else if (listener instanceof View) {
            context = ((View) listener).getContext();
        } else {
            context = null;
        }
    }

    /**
     * Checks for the platform recognizer. The listener then hears onReady, or onNotReady with the
     * reason when the device has no speech recognition.
     */
    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    listener.onNotReady("no context to run speech recognition in");
                    return;
                }
                if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                    listener.onNotReady("speech recognition is not available on this device");
                    return;
                }
                connected = true;
                listener.onUpdateStatus(SpeechKit.Status.IDLE);
                listener.onReady(TAG);
            }
        });
    }

    /**
     * Starts listening, in the language of the context's configuration.
     */
    public void start() {
        if (!connected) {
            listener.onError(new IllegalStateException("Recognizer is not connected"));
            return;
        }
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
            speechRecognizer.setRecognitionListener(new PlatformListener());
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                context.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        recording = true;
        speechRecognizer.startListening(intent);
    }

    /**
     * Stops recording; the text heard so far still arrives as the final result. Without a
     * recording the platform recognizer is released.
     */
    public void stopRecording() {
        if (speechRecognizer != null && recording) {
            recording = false;
            speechRecognizer.stopListening();
        } else {
            release();
        }
    }

    /**
     * Frees the platform recognizer; start() makes a new one.
     */
    private void release() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    private static String firstResult(Bundle results) {
        ArrayList<String> texts = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return texts == null || texts.isEmpty() || texts.get(0) == null ? "" : texts.get(0);
    }

    /**
     * Receives the recognition events of one session.
     */
    public interface Listener {
        void onReady(String tag);

        void onNotReady(String reason);

        void onUpdateStatus(SpeechKit.Status status);

        void onRecordingBegin();

        void onRecordingDone();

        void onPartialResult(String result);

        void onFinalResult(String result);

        /**
         * The session ended, with its final text ("" when nothing was recognised).
         */
        void onFinish(String result);

        void onError(Exception e);
    }

    /**
     * Passes the platform recognizer's events on to the listener.
     */
    private class PlatformListener implements RecognitionListener {

        @Override
        public void onReadyForSpeech(Bundle params) {
            listener.onUpdateStatus(SpeechKit.Status.LISTENING);
            listener.onRecordingBegin();
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
            recording = false;
            listener.onUpdateStatus(SpeechKit.Status.PROCESSING);
            listener.onRecordingDone();
        }

        @Override
        public void onError(int error) {
            recording = false;
            listener.onError(new Exception("Speech recognition failed with error " + error));
            listener.onUpdateStatus(SpeechKit.Status.IDLE);
            listener.onFinish("");
            release();
        }

        @Override
        public void onResults(Bundle results) {
            recording = false;
            String text = firstResult(results);
            if (!text.isEmpty()) {
                listener.onFinalResult(text);
            }
            listener.onUpdateStatus(SpeechKit.Status.IDLE);
            listener.onFinish(text);
            release();
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            String text = firstResult(partialResults);
            if (!text.isEmpty()) {
                listener.onPartialResult(text);
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
