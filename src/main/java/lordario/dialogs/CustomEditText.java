/*
 * Provides an EditText that, when the back, unknown or end-call key reaches it before the input
 * method, hides the soft keyboard and resets FragmentMap's drop-pin layout to wrap its content in
 * height and fill the width.
 */
package lordario.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;

public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme is called for both press and release without checking the action, so the
        // reset can run twice per key press. Returning false lets the key continue its normal
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_ENDCALL) {
            // Hide the keyboard and restore the drop pin layout size
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
            // The map fragment is looked up through ActivityMain by tag, and it must exist for the
            // layout change to apply.
            FragmentMap fragmentMapFavs = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
            fragmentMapFavs.drop_pin_layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            fragmentMapFavs.drop_pin_layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            // Changing the LayoutParams fields in place does not start a layout pass, so one is
            // requested explicitly.
            fragmentMapFavs.drop_pin_layout.requestLayout();

        }
        return false;
    }
}
