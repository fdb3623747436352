// Stand-in for AndroidTopSheet's TopSheetBehavior (the library is not served here): a sheet that
// hangs from the top of the screen and is expanded (fully shown), collapsed (only its bottom
// peek height shown) or hidden. It moves the sheet by its vertical translation, animated between
// states; the user drags it between them when it lies in a CoordinatorLayout. State numbers
// follow the platform BottomSheetBehavior's (1 dragging ... 5 hidden).
package com.github.techisfun.android.topsheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Behavior of a sheet at the top of the screen.
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private static final long SETTLE_MILLIS = 250;
    /**
     * Behaviors of sheets that do not lie in a CoordinatorLayout.
     */
    private static final Map<View, TopSheetBehavior<?>> sDetached = new WeakHashMap<>();

    private View mSheet;
    private int mState = STATE_EXPANDED;
    private int mPeekHeight = 0;
    private boolean mHideable = false;
    private TopSheetCallback mCallback;
    private ValueAnimator mSettleAnimator;
    private float mDownY;
    private float mLastY;
    private boolean mTouchOnSheet;

    public TopSheetBehavior() {
    }

    public TopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The behavior of the sheet: the one in its CoordinatorLayout params (set there when missing),
     * or one kept for it when it lies elsewhere.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> TopSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        TopSheetBehavior<V> behavior;
        if (params instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) params;
            if (coordinatorParams.getBehavior() instanceof TopSheetBehavior) {
                behavior = (TopSheetBehavior<V>) coordinatorParams.getBehavior();
            } else if (coordinatorParams.getBehavior() == null) {
                behavior = new TopSheetBehavior<>();
                coordinatorParams.setBehavior(behavior);
            } else {
                throw new IllegalArgumentException("The view has another behavior");
            }
        } else {
            behavior = (TopSheetBehavior<V>) sDetached.get(view);
            if (behavior == null) {
                behavior = new TopSheetBehavior<>();
                sDetached.put(view, behavior);
            }
        }
        behavior.attach(view);
        return behavior;
    }

    /**
     * Keeps the sheet at its state's place whenever it is laid out anew.
     */
    private void attach(View sheet) {
        if (mSheet == sheet) {
            return;
        }
        mSheet = sheet;
        sheet.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v == mSheet && mState != STATE_DRAGGING && mState != STATE_SETTLING
                        && bottom - top != oldBottom - oldTop) {
                    v.setTranslationY(getOffsetForState(mState));
                }
            }
        });
        sheet.setTranslationY(getOffsetForState(mState));
    }

    /**
     * Height of the sheet's bottom part that stays in view when collapsed, in pixels.
     */
    public void setPeekHeight(int peekHeight) {
        mPeekHeight = Math.max(0, peekHeight);
        if (mSheet != null && mState == STATE_COLLAPSED) {
            mSheet.setTranslationY(getOffsetForState(mState));
        }
    }

    public void setHideable(boolean hideable) {
        mHideable = hideable;
    }

    public void setTopSheetCallback(TopSheetCallback callback) {
        mCallback = callback;
    }

    /**
     * Moves the sheet to STATE_EXPANDED, STATE_COLLAPSED or (when hideable) STATE_HIDDEN.
     */
    public void setState(int state) {
        if (state != STATE_EXPANDED && state != STATE_COLLAPSED && (state != STATE_HIDDEN || !mHideable)) {
            throw new IllegalArgumentException("Illegal state argument: " + state);
        }
        if (mSheet == null) {
            mState = state;
            return;
        }
        settleTo(state);
    }

    /**
     * Vertical translation of the sheet in a state: 0 expanded, up to the peek collapsed, fully up
     * hidden.
     */
    private float getOffsetForState(int state) {
        int height = mSheet != null ? mSheet.getHeight() : 0;
        if (state == STATE_COLLAPSED) {
            return -Math.max(0, height - mPeekHeight);
        } else if (state == STATE_HIDDEN) {
            return -height;
        }
        return 0f;
    }

    private void settleTo(final int state) {
        if (mSettleAnimator != null) {
            ValueAnimator running = mSettleAnimator;
            mSettleAnimator = null;
            running.removeAllListeners();
            running.cancel();
        }
        float target = getOffsetForState(state);
        if (mSheet.getTranslationY() == target) {
            setStateInternal(state);
            return;
        }
        setStateInternal(STATE_SETTLING);
        final ValueAnimator animator = ValueAnimator.ofFloat(mSheet.getTranslationY(), target);
        animator.setDuration(SETTLE_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSheet.setTranslationY((Float) animation.getAnimatedValue());
                dispatchSlide();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSettleAnimator == animator) {
                    mSettleAnimator = null;
                    setStateInternal(state);
                }
            }
        });
        mSettleAnimator = animator;
        animator.start();
    }

    private void setStateInternal(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        if (mCallback != null && mSheet != null) {
            mCallback.onStateChanged(mSheet, state);
        }
    }

    /**
     * Reports how far the sheet is shown: 1 expanded, 0 collapsed, below 0 towards hidden.
     */
    private void dispatchSlide() {
        if (mCallback == null || mSheet == null) {
            return;
        }
        float collapsed = getOffsetForState(STATE_COLLAPSED);
        float translation = mSheet.getTranslationY();
        float offset;
        if (translation >= collapsed) {
            offset = collapsed == 0f ? 1f : 1f - translation / collapsed;
        } else {
            float hidden = getOffsetForState(STATE_HIDDEN);
            offset = hidden == collapsed ? 0f : -(translation - collapsed) / (hidden - collapsed);
        }
        mCallback.onSlide(mSheet, offset);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (child != mSheet) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchOnSheet = parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY());
                mDownY = mLastY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // A vertical drag beyond the touch slop on the sheet becomes the sheet's.
                return mTouchOnSheet && Math.abs(event.getY() - mDownY)
                        > ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (child != mSheet || !mTouchOnSheet) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mState != STATE_DRAGGING) {
                    setStateInternal(STATE_DRAGGING);
                    if (mState != STATE_DRAGGING) {
                        // The callback moved the sheet elsewhere.
                        mTouchOnSheet = false;
                        return true;
                    }
                }
                float lowest = getOffsetForState(mHideable ? STATE_HIDDEN : STATE_COLLAPSED);
                float translation = Math.max(lowest, Math.min(0f, child.getTranslationY() + event.getY() - mLastY));
                child.setTranslationY(translation);
                mLastY = event.getY();
                dispatchSlide();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchOnSheet = false;
                if (mState == STATE_DRAGGING) {
                    settleTo(nearestState(child.getTranslationY()));
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The resting state whose place is nearest to the translation.
     */
    private int nearestState(float translation) {
        int[] states = mHideable ? new int[]{STATE_EXPANDED, STATE_COLLAPSED, STATE_HIDDEN}
                : new int[]{STATE_EXPANDED, STATE_COLLAPSED};
        int nearest = STATE_EXPANDED;
        float nearestDistance = Float.MAX_VALUE;
        for (int state : states) {
            float distance = Math.abs(getOffsetForState(state) - translation);
            if (distance < nearestDistance) {
                nearest = state;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Told of the sheet's state changes and movement.
     */
    public abstract static class TopSheetCallback {

        public abstract void onStateChanged(@NonNull View topSheet, int newState);

        /**
         * @param slideOffset 1 expanded, 0 collapsed, down to -1 hidden
         */
        public abstract void onSlide(@NonNull View topSheet, float slideOffset);
    }
}
