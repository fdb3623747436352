// Stand-in for PageIndicatorView (the library is not served here): a row of dots, one per page,
// with the selected page's dot filled.
package com.rd;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dots showing which page is selected.
 */
public class PageIndicatorView extends View {
    private static final float RADIUS_DP = 4f;
    private static final float SPACING_DP = 8f;

    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private int mCount = 0;
    private int mSelection = 0;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mSelectedPaint.setColor(Color.DKGRAY);
        mUnselectedPaint.setColor(Color.LTGRAY);
    }

    /**
     * Sets the number of pages; the selection is kept among them.
     */
    public void setCount(int count) {
        mCount = Math.max(0, count);
        mSelection = Math.max(0, Math.min(mSelection, mCount - 1));
        requestLayout();
        invalidate();
    }

    /**
     * Selects a page; a position outside the pages is ignored.
     */
    public void setSelection(int position) {
        if (position < 0 || position >= mCount) {
            return;
        }
        mSelection = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float diameter = RADIUS_DP * 2f * mDensity;
        int width = Math.round(mCount * diameter + Math.max(0, mCount - 1) * SPACING_DP * mDensity) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(diameter) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = RADIUS_DP * mDensity;
        float step = radius * 2f + SPACING_DP * mDensity;
        float total = mCount * radius * 2f + Math.max(0, mCount - 1) * SPACING_DP * mDensity;
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            canvas.drawCircle(x + i * step, y, radius, i == mSelection ? mSelectedPaint : mUnselectedPaint);
        }
    }
}
