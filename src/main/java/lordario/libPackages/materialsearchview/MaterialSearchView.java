package lordario.libPackages.materialsearchview;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;

import lordario.utils.CommonUtilities;

/**
 * The search bar of the main screen: a single-line search field in a frame. It is either open
 * (shown, the search screen is in use) or closed (hidden). Focus requests on the bar go to its
 * field, so the keyboard opens for the field.
 */
public class MaterialSearchView extends FrameLayout {

    private static final String TAG = MaterialSearchView.class.getSimpleName();

    private EditText mSearchSrcTextView;
    private boolean mIsSearchOpen = false;
    /**
     * Set while clearFocus runs, so the focus the framework hands back to the first focusable
     * view does not land in the field again.
     */
    private boolean mClearingFocus = false;

    public MaterialSearchView(Context context) {
        super(context);
        initView();
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mSearchSrcTextView = new AppCompatEditText(getContext());
        mSearchSrcTextView.setId(generateViewId());
        mSearchSrcTextView.setSingleLine(true);
        mSearchSrcTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        mSearchSrcTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchSrcTextView.setBackground(null);
        addView(mSearchSrcTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    /**
     * @return true between showSearch and closeSearch
     */
    public boolean isSearchOpen() {
        return mIsSearchOpen;
    }

    /**
     * Shows the bar and puts the focus and the keyboard in its field. Showing an open bar again
     * only moves the focus.
     */
    public void showSearch() {
        setVisibility(VISIBLE);
        mIsSearchOpen = true;
        mSearchSrcTextView.requestFocus();
        CommonUtilities.hideShowSoftKeyboardFromView(getContext(), mSearchSrcTextView, false);
    }

    /**
     * Empties the field, hides the keyboard and the bar. Closing a closed bar does nothing.
     */
    public void closeSearch() {
        if (!mIsSearchOpen) {
            return;
        }
        mSearchSrcTextView.setText(null);
        clearFocus();
        CommonUtilities.hideShowSoftKeyboardFromView(getContext(), mSearchSrcTextView, true);
        setVisibility(GONE);
        mIsSearchOpen = false;
    }

    /**
     * Hands the focus to the search field.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (mClearingFocus) {
            return false;
        }
        return mSearchSrcTextView.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Takes the focus off the search field. The keyboard is left to the caller.
     */
    @Override
    public void clearFocus() {
        mClearingFocus = true;
        super.clearFocus();
        mSearchSrcTextView.clearFocus();
        mClearingFocus = false;
    }
}
