// Stand-in for ExpandableLayout's ExpandableLinearLayout (the library is not served here): a
// LinearLayout that opens to the height of its content and closes to no height, animated with the
// given interpolator, and tells its listener before each change.
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * LinearLayout that expands and collapses.
 */
public class ExpandableLinearLayout extends LinearLayout {
    private static final long DURATION_MILLIS = 300;

    private boolean mExpanded = true;
    private TimeInterpolator mInterpolator = new LinearInterpolator();
    private ExpandableLayoutListenerAdapter mListener;
    private ValueAnimator mAnimator;
    private int mAnimatedHeight;
    private boolean mMeasuringContent = false;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marks the layout as a RecyclerView row, whose content changes when it is rebound. This
     * layout measures its content afresh on every expand and drops a running change on
     * setExpanded, which is what such a row needs, so nothing more is done here.
     */
    public void setInRecyclerView(boolean inRecyclerView) {
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setListener(ExpandableLayoutListenerAdapter listener) {
        mListener = listener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * Opens or closes at once, without telling the listener.
     */
    public void setExpanded(boolean expanded) {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.removeAllListeners();
            animator.cancel();
        }
        mExpanded = expanded;
        requestLayout();
    }

    public void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * Opens to the height of the content.
     */
    public void expand() {
        if (mExpanded && mAnimator == null) {
            return;
        }
        if (mListener != null) {
            mListener.onPreOpen();
        }
        mExpanded = true;
        animateHeight(measureContentHeight());
    }

    /**
     * Closes to no height.
     */
    public void collapse() {
        if (!mExpanded && mAnimator == null) {
            return;
        }
        if (mListener != null) {
            mListener.onPreClose();
        }
        mExpanded = false;
        animateHeight(0);
    }

    /**
     * Measures as a LinearLayout, then takes the animated height while changing and no height
     * while closed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mMeasuringContent) {
            return;
        }
        if (mAnimator != null) {
            setMeasuredDimension(getMeasuredWidth(), mAnimatedHeight);
        } else if (!mExpanded) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    /**
     * Height of the content at the layout's width.
     */
    private int measureContentHeight() {
        int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mMeasuringContent = true;
        try {
            measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        } finally {
            mMeasuringContent = false;
        }
        return getMeasuredHeight();
    }

    /**
     * Animates from the current height to the target.
     */
    private void animateHeight(int target) {
        if (mAnimator != null) {
            ValueAnimator running = mAnimator;
            mAnimator = null;
            running.removeAllListeners();
            running.cancel();
        }
        mAnimatedHeight = getHeight();
        final ValueAnimator animator = ValueAnimator.ofInt(getHeight(), target);
        animator.setDuration(DURATION_MILLIS);
        animator.setInterpolator(mInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAnimatedHeight = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animator) {
                    mAnimator = null;
                }
                requestLayout();
            }
        });
        mAnimator = animator;
        animator.start();
    }
}
