/*
 * A text field with autocomplete suggestions that keeps one button in its right compound drawable:
 * a microphone icon while empty, a cancel icon once it holds text. A touch listener checks whether
 * a finger lift lands inside that icon strip and, by the current text length, either opens a
 * speech dialog (after a record permission check) or runs the clear listener. The icon swap only
 * happens through onTextChangedListener, which the class itself never calls, so callers must pass
 * it the current text; isClearBtnShown records which icon is in place.
 */
package lordario.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.miratix.tplmaps.R;

import jp.dalrerex.ahclab.speechkit.view.ListeningDialog;

import lordario.utils.PermissionUtils;

/**
 * A widget that shows a clear button and a voice search button inside of {@linkplain android.widget.AutoCompleteTextView}.
 * </br>This is achieved by setting a right drawable and handling clicks in a touch listener that checks if the user touched this button.
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /**
     * If the clear button is shown.
     */
    private boolean isClearBtnShown = false;

    private final OnClearListener defaultClearListener = new OnClearListener() {
        @Override
        public void onClear() {
            ClearableAutoCompleteTextView.this.setText("");
        }
    };

    /**
     * Adds the given result after any existing text instead of replacing it.
     */
    private final OnVoiceSearchListener onVoiceSearchListener = new OnVoiceSearchListener() {
        @Override
        public void onVoiceClicked(String bestResult) {
            ClearableAutoCompleteTextView.this.append(bestResult);
        }
    };

    /**
     * The context is cast to Activity, so the view must be hosted in an Activity or the cast
     * throws ClassCastException. Without permission it only asks for it, and the user has to tap
     * again once it is granted.
     */
    private final OnVoiceClickedListener onVoiceClickedListener = new OnVoiceClickedListener() {
        @Override
        public void onClicked() {
            if (PermissionUtils.isRecordPermissionGranted((Activity) getContext())) {
                ListeningDialog dialog = new ListeningDialog(getContext());
                dialog.setListener(new ListeningDialog.OnDecodedTextReceived() {
                    @Override
                    public void onTextReceived(String text) {
                        // Trims outer whitespace and removes every period, so " Main St. " becomes
                        // "Main St"; the result replaces the current text.
                        String trimmedText = text.trim().replace(".", "");
                        setText(trimmedText);
                    }
                });
                dialog.show();
            } else {
                PermissionUtils.requestRecordPermission((Activity) getContext());
            }
        }
    };

    private OnClearListener onClearListener = defaultClearListener;
    private OnVoiceSearchListener onVoiceListener = onVoiceSearchListener;

    private Drawable imgClearButton;
    private Drawable voiceButton;


    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both drawables must be loaded before init, which draws voiceButton at once, and the
        // touch listener reads both widths.
        imgClearButton = getResources().getDrawable(R.drawable.ic_cancel);
        voiceButton = getResources().getDrawable(R.drawable.ic_action_voice_search);
        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imgClearButton = getResources().getDrawable(R.drawable.ic_cancel);
        voiceButton = getResources().getDrawable(R.drawable.ic_action_voice_search);
        init();
    }

    public ClearableAutoCompleteTextView(Context context) {
        super(context);
        imgClearButton = getResources().getDrawable(R.drawable.ic_cancel);
        voiceButton = getResources().getDrawable(R.drawable.ic_action_voice_search);
        init();
    }

    /**
     * Hides the clear button.
     */
    private void hideClearButton() {
        // Skips the redraw when the clear icon is already gone; hiding puts the microphone back in
        // the right slot.
        if (this.isClearBtnShown) {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, voiceButton, null);
            this.isClearBtnShown = false;
        }
    }

    /**
     * Called to initialize the view.
     */
    private void init() {

        voiceButton.setVisible(true, false);

        this.setCompoundDrawablesWithIntrinsicBounds(null, null, voiceButton, null);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final AutoCompleteTextView eText = ClearableAutoCompleteTextView.this;
                // Index 2 of getCompoundDrawables is the right drawable; with none set there is
                // nothing to hit, so the touch is ignored.
                if (eText.getCompoundDrawables()[2] == null) {
                    return false;
                }
                // Acts only when the finger lifts, so a tap fires once rather than on down and
                // move as well.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The hit strip is as wide as the icon, just inside the right padding: with width
                // 600, padding 16 and a 48 pixel icon, x must exceed 536. The action is chosen by
                // text length, not by which icon is drawn.
                if (event.getX() > eText.getWidth() - eText.getPaddingRight()
                    - voiceButton.getIntrinsicWidth() && eText.getText().length() == 0) {
                    onVoiceClickedListener.onClicked();
                } else if (event.getX() > eText.getWidth() - eText.getPaddingRight()
                    - imgClearButton.getIntrinsicWidth()
                    && eText.getText().length() > 0) {
                    onClearListener.onClear();
                }
                // Returning false leaves focus, cursor and keyboard handling to the text view.
                return false;
            }

        });
    }

    /**
     * "a" shows the clear icon and "" brings back the microphone; repeating the same state does
     * nothing because of the isClearBtnShown guards.
     */
    public void onTextChangedListener(final CharSequence s) {
        if (s.length() != 0) {
            this.showClearButton();
        } else {
            this.hideClearButton();
        }
    }

    /**
     * Shows the clear button.
     */
    private void showClearButton() {
        if (!this.isClearBtnShown) {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);
            this.isClearBtnShown = true;
        }
    }

    public interface OnClearListener {
        /**
         * Called when the clear button is clicked.
         */
        void onClear();
    }

    public interface OnVoiceSearchListener {
        /**
         * Called when the voice button is clicked.
         */
        void onVoiceClicked(String bestResult);
    }

    public interface OnVoiceClickedListener {
        void onClicked();
    }
}
