// Stand-in for IndicatorSeekBar (the library is not served here): a seek bar over a float range
// that shows its value in an indicator above the thumb; the user may drag it when seeking is on.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar with a value indicator.
 */
public class IndicatorSeekBar extends View {
    private static final float TRACK_DP = 4f;
    private static final float THUMB_DP = 8f;
    private static final float TEXT_SP = 12f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private float mMin = 0f;
    private float mMax = 100f;
    private float mProgress = 0f;
    private boolean mUserSeekAble = true;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTrackPaint.setColor(Color.LTGRAY);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setStrokeWidth(TRACK_DP * mDensity);
        mProgressPaint.setColor(Color.rgb(0, 150, 136));
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStrokeWidth(TRACK_DP * mDensity);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TEXT_SP * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Sets the top of the range; the progress is kept inside it.
     */
    public void setMax(float max) {
        mMax = max;
        if (mMin > mMax) {
            mMin = mMax;
        }
        setProgress(mProgress);
    }

    /**
     * Sets the bottom of the range; the progress is kept inside it.
     */
    public void setMin(float min) {
        mMin = min;
        if (mMax < mMin) {
            mMax = mMin;
        }
        setProgress(mProgress);
    }

    /**
     * Sets the value, kept inside the range.
     */
    public void setProgress(float progress) {
        mProgress = Math.max(mMin, Math.min(mMax, progress));
        invalidate();
    }

    /**
     * Whether the user may drag the value.
     */
    public void setUserSeekAble(boolean seekAble) {
        mUserSeekAble = seekAble;
    }

    private float getThumbX() {
        float start = getPaddingLeft() + THUMB_DP * mDensity;
        float end = getWidth() - getPaddingRight() - THUMB_DP * mDensity;
        float fraction = mMax > mMin ? (mProgress - mMin) / (mMax - mMin) : 0f;
        return start + (end - start) * fraction;
    }

    private static String format(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(java.util.Locale.US, "%.1f", value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = Math.round(mTextPaint.getTextSize() * 1.5f + THUMB_DP * mDensity * 2f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float trackY = getHeight() - getPaddingBottom() - THUMB_DP * mDensity;
        float start = getPaddingLeft() + THUMB_DP * mDensity;
        float end = getWidth() - getPaddingRight() - THUMB_DP * mDensity;
        float thumbX = getThumbX();
        canvas.drawLine(start, trackY, end, trackY, mTrackPaint);
        canvas.drawLine(start, trackY, thumbX, trackY, mProgressPaint);
        canvas.drawCircle(thumbX, trackY, THUMB_DP * mDensity, mProgressPaint);
        canvas.drawText(format(mProgress), thumbX, trackY - THUMB_DP * mDensity * 1.5f, mTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mUserSeekAble || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float start = getPaddingLeft() + THUMB_DP * mDensity;
                float end = getWidth() - getPaddingRight() - THUMB_DP * mDensity;
                if (end > start) {
                    float fraction = Math.max(0f, Math.min(1f, (event.getX() - start) / (end - start)));
                    // Dragging only sets the value and redraws, and no listener hears of it,
                    // because this stub has no seek listener; the library's IndicatorSeekBar
                    // reports user drags to the OnSeekChangeListener given to
                    // setOnSeekChangeListener.
                    setProgress(mMin + fraction * (mMax - mMin));
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
