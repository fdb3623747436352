// Stand-in for the image cropper's CropImageView (the library is not served here): shows a bitmap
// fitted to the view with a crop window over it, which the user moves by dragging inside it and
// resizes by dragging a corner, and cuts the window out of the bitmap. Also holds CropResult, the
// result that CropImage.getActivityResult reads.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * View that crops a bitmap.
 */
public class CropImageView extends View {
    /**
     * How near a touch must be to a corner of the window to resize it, in dp.
     */
    private static final float CORNER_TOUCH_DP = 24f;
    /**
     * Smallest side of the window, in bitmap pixels.
     */
    private static final float MIN_WINDOW_PX = 16f;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadePaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mWindow = new RectF();
    private final RectF mDrawRect = new RectF();
    private Bitmap mBitmap;
    private float mScale;
    private float mOffsetX;
    private float mOffsetY;
    private int mDragCorner = -1;
    private boolean mDragMove;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadePaint.setColor(Color.argb(140, 0, 0, 0));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the bitmap with the crop window on its largest centred square.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float left = (bitmap.getWidth() - side) / 2f;
            float top = (bitmap.getHeight() - side) / 2f;
            mWindow.set(left, top, left + side, top + side);
        }
        invalidate();
    }

    /**
     * The window, in bitmap pixels.
     */
    public Rect getCropRect() {
        Rect rect = new Rect();
        mWindow.round(rect);
        return rect;
    }

    /**
     * The part of the bitmap inside the window, or null when no bitmap is shown.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        Rect rect = getCropRect();
        rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        return Bitmap.createBitmap(mBitmap, rect.left, rect.top, Math.max(1, rect.width()), Math.max(1, rect.height()));
    }

    /**
     * Fits the bitmap inside the view, centred.
     */
    private void updateFit() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            mScale = 0f;
            return;
        }
        mScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        mOffsetX = (getWidth() - mBitmap.getWidth() * mScale) / 2f;
        mOffsetY = (getHeight() - mBitmap.getHeight() * mScale) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateFit();
        if (mBitmap == null || mScale == 0f) {
            return;
        }
        mDrawRect.set(mOffsetX, mOffsetY, mOffsetX + mBitmap.getWidth() * mScale, mOffsetY + mBitmap.getHeight() * mScale);
        canvas.drawBitmap(mBitmap, null, mDrawRect, mBitmapPaint);
        float left = mOffsetX + mWindow.left * mScale;
        float top = mOffsetY + mWindow.top * mScale;
        float right = mOffsetX + mWindow.right * mScale;
        float bottom = mOffsetY + mWindow.bottom * mScale;
        // Shade the bitmap outside the window.
        canvas.drawRect(mDrawRect.left, mDrawRect.top, mDrawRect.right, top, mShadePaint);
        canvas.drawRect(mDrawRect.left, bottom, mDrawRect.right, mDrawRect.bottom, mShadePaint);
        canvas.drawRect(mDrawRect.left, top, left, bottom, mShadePaint);
        canvas.drawRect(right, top, mDrawRect.right, bottom, mShadePaint);
        canvas.drawRect(left, top, right, bottom, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || mScale == 0f) {
            return super.onTouchEvent(event);
        }
        float x = (event.getX() - mOffsetX) / mScale;
        float y = (event.getY() - mOffsetY) / mScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragCorner = findCorner(x, y);
                mDragMove = mDragCorner < 0 && mWindow.contains(x, y);
                mLastX = x;
                mLastY = y;
                return mDragCorner >= 0 || mDragMove;
            case MotionEvent.ACTION_MOVE:
                if (mDragCorner >= 0) {
                    resizeWindow(mDragCorner, x, y);
                } else if (mDragMove) {
                    moveWindow(x - mLastX, y - mLastY);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragCorner = -1;
                mDragMove = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The window corner near the point (0 top left, 1 top right, 2 bottom right, 3 bottom left),
     * or -1.
     */
    private int findCorner(float x, float y) {
        float reach = CORNER_TOUCH_DP * getResources().getDisplayMetrics().density / mScale;
        float[][] corners = {{mWindow.left, mWindow.top}, {mWindow.right, mWindow.top},
                {mWindow.right, mWindow.bottom}, {mWindow.left, mWindow.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(corners[i][0] - x) <= reach && Math.abs(corners[i][1] - y) <= reach) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the window by the distance, keeping it inside the bitmap.
     */
    private void moveWindow(float dx, float dy) {
        dx = Math.max(-mWindow.left, Math.min(mBitmap.getWidth() - mWindow.right, dx));
        dy = Math.max(-mWindow.top, Math.min(mBitmap.getHeight() - mWindow.bottom, dy));
        mWindow.offset(dx, dy);
    }

    /**
     * Puts the corner at the point, inside the bitmap and keeping the smallest window size.
     */
    private void resizeWindow(int corner, float x, float y) {
        x = Math.max(0f, Math.min(mBitmap.getWidth(), x));
        y = Math.max(0f, Math.min(mBitmap.getHeight(), y));
        if (corner == 0 || corner == 3) {
            mWindow.left = Math.min(x, mWindow.right - MIN_WINDOW_PX);
        } else {
            mWindow.right = Math.max(x, mWindow.left + MIN_WINDOW_PX);
        }
        if (corner == 0 || corner == 1) {
            mWindow.top = Math.min(y, mWindow.bottom - MIN_WINDOW_PX);
        } else {
            mWindow.bottom = Math.max(y, mWindow.top + MIN_WINDOW_PX);
        }
    }

    /**
     * Outcome of a crop: the cropped image's uri, or the error that stopped it.
     */
    public static class CropResult {
        private final Uri mUri;
        private final Exception mError;

        public CropResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        /**
         * The cropped image (a file uri), or null when the crop failed.
         */
        public Uri getUri() {
            return mUri;
        }

        /**
         * What stopped the crop, or null when it succeeded.
         */
        public Exception getError() {
            return mError;
        }
    }
}
