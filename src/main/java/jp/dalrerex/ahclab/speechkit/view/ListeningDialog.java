/*
 * Shows a bottom-anchored dialog that runs a speech Recognizer from a mic button and passes
 * recognized text to an OnDecodedTextReceived listener. The constructor builds the view, disables
 * the button through the NOT_READY state, wires the click handler, then calls init_speechkit to
 * configure ServerInfo from string resources and connect. Recognizer callbacks move the dialog
 * between states through onReady(State), which sets the label, button enablement and ripple
 * animation. Partial results go straight to the listener, and the final result is forwarded before
 * the dialog dismisses. setListener must be called before results arrive, since mListener is used
 * without a null check.
 */
package jp.dalrerex.ahclab.speechkit.view;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.skyfishjy.library.RippleBackground;

import jp.dalrerex.ahclab.speechkit.R;
import jp.dalrerex.ahclab.speechkit.Recognizer;
import jp.dalrerex.ahclab.speechkit.ServerInfo;
import jp.dalrerex.ahclab.speechkit.SpeechKit;

public class ListeningDialog extends Dialog implements Recognizer.Listener {
    private final String TAG = ListeningDialog.class.getSimpleName();
    public State mState;
    private String textSpeakNow;
    private String textTapAndSpeak;
    private String textStatus;
    private TextView tvListening;
    private TextView tvStatus;
    private ImageButton btn_mic;
    private Recognizer _currentRecognizer;
    private boolean recording = false;
    private ServerInfo serverInfo = new ServerInfo();
    private Toast toast;
    private Context context;
    private OnDecodedTextReceived mListener;
    private RippleBackground rippleBackgroundRouteOverview;
    private Handler _handler_status;

    public ListeningDialog(final Context context) {
        super(context, R.style.free_floating_dialog);
        // If the dialog has no window, the constructor stops here, so no view, button, handler or
        // recognizer is set up.
        if (getWindow() == null) {
            return;

        }
        getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.listening);
        this.context = context;
        getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        tvListening = (TextView) findViewById(R.id.text_listening);
        tvStatus = (TextView) findViewById(R.id.text_Status);
        rippleBackgroundRouteOverview = (RippleBackground) findViewById(R.id.ripple_background_route_overview);

        btn_mic = (ImageButton) findViewById(R.id.ib_mic);

        // This Handler binds to the constructing thread's looper, so text posted through setText
        // reaches the listener on that thread. The prompt check is case-insensitive: "SPEAK NOW"
        // is dropped just like "Speak now".
        _handler_status = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String txt_ = (String) msg.obj;
                // the "speak now" prompt is not passed on as recognized text
                if (!txt_.equalsIgnoreCase(isValidString(textSpeakNow) ? textSpeakNow
                        : context.getString(R.string.speak_now))) {
                    ListeningDialog.this.mListener
                            .onTextReceived(txt_);
                }
            }
        };

        // The mic stays disabled until the recognizer reports readiness through onReady(String).
        onReady(State.NOT_READY);

        btn_mic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In READY, a tap checks connectivity, showing a centered toast when offline, and
                // then starts the recognizer. In STOPPABLE, a tap goes to STOP, which stops
                // recording. Taps in other states do nothing.
                if (mState == null || mState == State.READY) {
                    if (!isInternetConnectionAvailable(context, true,
                            Gravity.CENTER))
                        return;
                    // start recording
                    _currentRecognizer.start();
                    onReady(State.STOPPABLE);
                } else if (mState == State.STOPPABLE) {
                    // stop recording
                    onReady(State.STOP);
                }
            }
        });
        init_speechkit();
    }

    /**
     * Reports connected only when a ConnectivityManager exists and its active network is
     * connected. Any earlier toast is cancelled first, so repeated taps while offline replace the
     * message rather than queue it.
     */
    private boolean isInternetConnectionAvailable(Context context,
                                                  boolean showToast, int toastGravity) {
        ConnectivityManager _conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean _connected = true;
        if (_conMgr != null) {
            NetworkInfo _activeNetwork = _conMgr.getActiveNetworkInfo();
            if (_activeNetwork != null && _activeNetwork.isConnected())
                _connected = true;
            else
                _connected = false;
        } else
            _connected = false;

        if (!_connected && showToast) {
            if (toast != null)
                toast.cancel();
            toast = Toast.makeText(context,
                    context.getString(R.string.str_no_internet),
                    Toast.LENGTH_LONG);
            toast.setGravity(toastGravity, 0, 0);
            toast.show();
        }
        return _connected;
    }

    /**
     * Rejects null, blank and the literal text "null" after trimming, so a custom text of "  " or
     * "null" falls back to the resource string.
     */
    private boolean isValidString(String str) {
        return str != null && !TextUtils.isEmpty(str.trim())
                && !str.trim().equals("") && !str.trim().equals("null");
    }

    /**
     * Clears the status text on every transition. Only READY and STOPPABLE change the label, and
     * only STOPPABLE leaves the ripple running.
     */
    private void onReady(State state) {
        mState = state;
        tvStatus.setText("");
        switch (state) {
            case READY:
                tvListening.setText(isValidString(textTapAndSpeak) ? textTapAndSpeak : context.getString(R.string.tap_and_speak));
                btn_mic.setEnabled(true);
                btn_mic.setClickable(true);
                rippleBackgroundRouteOverview.stopRippleAnimation();
                break;
            case INIT:
                btn_mic.setEnabled(true);
                btn_mic.setClickable(true);
                rippleBackgroundRouteOverview.stopRippleAnimation();
                break;
            case NOT_READY:
                btn_mic.setEnabled(false);
                btn_mic.setClickable(false);
                rippleBackgroundRouteOverview.stopRippleAnimation();
                break;
            case STOPPABLE:
                tvListening.setText(isValidString(textSpeakNow) ? textSpeakNow : context.getString(R.string.speak_now));
                btn_mic.setEnabled(true);
                btn_mic.setClickable(true);
                rippleBackgroundRouteOverview.startRippleAnimation();
                break;
            // STOP passes quickly: stopRecording calls onReady(READY), so mState ends as READY
            // with the button enabled and the status showing the closing message.
            case STOP:
                btn_mic.setEnabled(false);
                btn_mic.setClickable(false);

                rippleBackgroundRouteOverview.stopRippleAnimation();
                rippleBackgroundRouteOverview.startRippleAnimation();
                rippleBackgroundRouteOverview.stopRippleAnimation();
                stopRecording();
                break;
            default:
                break;
        }
    }

    /**
     * Stops the recognizer and resets to READY, so the next show starts from a clean state. mState
     * must be non-null here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        String state = "State=" + mState.toString();
        stopRecording();
        onReady(State.READY);
        tvStatus.setText("");
    }

    /**
     * Integer.parseInt throws NumberFormatException if the port resource is not numeric. The
     * recognizer is created with this dialog as its listener, so its callbacks land in the methods
     * below.
     */
    public void init_speechkit() {
        serverInfo.setAddr(context.getString(R.string.default_server_addr));
        serverInfo.setPort(Integer.parseInt(context
                .getString(R.string.default_server_port)));
        serverInfo.setAppSpeech(context
                .getString(R.string.default_server_app_speech));
        serverInfo.setAppStatus(context
                .getString(R.string.default_server_app_status));

        _currentRecognizer = SpeechKit.initialize(serverInfo).createRecognizer(
                this);
        _currentRecognizer.connect();
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public void onError(Exception e) {
    }

    /**
     * Forwards the result directly, bypassing the handler's prompt filter, then dismisses, which
     * also stops recording.
     */
    @Override
    public void onFinalResult(String result) {
        String state = "State=" + mState.toString();
        ListeningDialog.this.mListener
                .onTextReceived(result);
        dismiss();
    }

    @Override
    public void onFinish(final String result) {
        onReady(State.READY);
        tvStatus.setText("");
    }

    @Override
    public void onNotReady(String reason) {
        onReady(State.NOT_READY);
        Toast.makeText(
                context,
                "Server connected, but not ready, reason: " + reason,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Called from whatever thread the recognizer uses, not through the handler.
     */
    @Override
    public void onPartialResult(final String result) {
        String state = "State=" + mState.toString();
        ListeningDialog.this.mListener
                .onTextReceived(result);
    }

    /**
     * The tag is ignored. Any readiness report enables the mic.
     */
    @Override
    public void onReady(String tag) {
        onReady(State.READY);
    }

    /**
     * The text sent here equals the speak-now prompt, so the handler drops it and the listener
     * never receives it.
     */
    @Override
    public void onRecordingBegin() {
        setText(isValidString(textSpeakNow) ? textSpeakNow : context.getString(R.string.speak_now));
    }

    @Override
    public void onRecordingDone() {
        onReady(State.READY);
    }

    public void setListener(
            ListeningDialog.OnDecodedTextReceived listener) {
        mListener = listener;
    }

    /**
     * Only stores the flag that isRecording returns. Nothing else in this class reads it.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * Posts through the handler so the listener runs on the handler's thread.
     */
    public void setText(String txt) {
        Message msg_ = new Message();
        msg_.obj = txt;
        _handler_status.sendMessage(msg_);
    }

    /**
     * Custom texts are read on the next state change or stopRecording call. A blank value falls
     * back to the resource string.
     */
    public void setTextSpeakNow(String text) {
        this.textSpeakNow = text;
    }

    public void setTextStatus(String text) {
        this.textStatus = text;
    }

    public void setTextTapAndSpeak(String text) {
        this.textTapAndSpeak = text;
    }

    /**
     * Ignores a repeat call while the dialog is visible. Each fresh show sets READY, which enables
     * the mic whether or not the recognizer has reported ready.
     */
    @Override
    public void show() {
        if (isShowing())
            return;
        super.show();
        onReady(State.READY);
    }

    /**
     * The order matters: onReady(READY) clears the status, so the closing message has to be set
     * after it or it would be wiped.
     */
    public void stopRecording() {
        _currentRecognizer.stopRecording();
        onReady(State.READY);
        tvStatus.setText(isValidString(textStatus) ? textStatus : context.getString(R.string.please_wait_closing_connection));
    }

    @Override
    public void onUpdateStatus(final SpeechKit.Status status) {
    }

    /**
     * Receives partial results, the final result, and any text posted through setText other than
     * the speak-now prompt.
     */
    public interface OnDecodedTextReceived {
        public void onTextReceived(String txt);
    }

    /**
     * Drives the mic button's enablement, the label and the ripple animation through
     * onReady(State).
     */
    public static enum State {
        INIT, READY, NOT_READY, STOPPABLE, STOP,
    }
}
