/*
 * Bottom-sheet behavior that can stop the user from dragging the sheet by refusing to intercept
 * touch events. Otherwise it hands everything to the Material library's behavior. Dragging is on
 * by default and is switched with setAllowUserDragging.
 */
package lordario.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class WABottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Starts as true, so a new behavior drags like the stock one until told otherwise.
     */
    private boolean mAllowUserDragging = true;
    public WABottomSheetBehavior() {
    }

    /**
     * Used when the behavior is created from layout attributes rather than in code.
     */
    public WABottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Allow user to drag bottom sheet
     */
    public void setAllowUserDragging(boolean allow) {
        mAllowUserDragging = allow;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (mAllowUserDragging) {
            return super.onInterceptTouchEvent(parent, child, event);
        } else {
            // Returning false means the parent never takes over the gesture here, so a drag is not
            // started from interception and touches reach the child.
            return false;
        }
    }
}
