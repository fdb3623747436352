// Stand-in for the panorama viewer's PLView (an Activity whose OpenGL view renders a cube panorama
// and cannot run here): an Activity that holds the panorama, its camera (yaw, pitch, field of view)
// and hotspots. It loads panoramas through a PLILoader and fades them in, turns drags into camera
// turns and taps on hotspots into PLViewListener calls, and draws the cube face the camera looks at
// as a plain bitmap, with the hotspots as circles.
package com.tortelio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tortelio.enumerations.PLCubeFaceOrientation;
import com.tortelio.hotspots.PLIHotspot;
import com.tortelio.ios.structs.CGPoint;
import com.tortelio.loaders.PLILoader;
import com.tortelio.structs.PLPosition;
import com.tortelio.transitions.PLITransition;

import java.util.List;

/**
 * Activity showing one panorama at a time.
 */
public class PLView extends Activity implements PLIView {
    /**
     * Horizontal field of view of the camera, in degrees.
     */
    private static final float kFieldOfView = 90f;
    /**
     * How near a tap must be to a hotspot's centre to hit it, in dp.
     */
    private static final float kHotspotTouchRadiusDp = 32f;

    private PLViewListener mListener;
    private PLPanoramaBase mPanorama;
    private PLILoader mLoader;
    private String mSceneId;
    private double mLatitude;
    private double mLongitude;
    private float mCameraYaw;
    private float mCameraPitch;
    private PLITransition mTransition;
    private ValueAnimator mTransitionAnimator;
    private float mBlend = 1f;
    private PanoramaView mPanoramaView;

    /**
     * Builds the panorama view and shows what onContentViewCreated returns for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPanoramaView = new PanoramaView(this);
        setContentView(onContentViewCreated(mPanoramaView));
    }

    /**
     * Lets a subclass wrap the panorama view in its own layout.
     *
     * @param contentView the panorama view
     * @return the view to show as the content
     */
    public View onContentViewCreated(View contentView) {
        return contentView;
    }

    @Override
    protected void onDestroy() {
        if (mLoader != null) {
            mLoader.cancel();
            mLoader = null;
        }
        if (mTransitionAnimator != null) {
            mTransitionAnimator.removeAllListeners();
            mTransitionAnimator.cancel();
            mTransitionAnimator = null;
        }
        if (mPanorama != null) {
            mPanorama.clear();
            mPanorama = null;
        }
        super.onDestroy();
    }

    public void setListener(PLViewListener listener) {
        mListener = listener;
    }

    /**
     * Loads a panorama. A load still running is cancelled first.
     *
     * @param loader      the loader to run
     * @param clearBefore whether the panorama shown now is removed at once rather than when the new
     *                    one arrives
     * @param transition  how the new panorama comes in, or null to show it at once
     */
    public void load(PLILoader loader, boolean clearBefore, PLITransition transition) {
        if (loader == null) {
            return;
        }
        if (mLoader != null) {
            mLoader.cancel();
        }
        mLoader = loader;
        if (clearBefore && mPanorama != null) {
            mPanorama.clear();
            mPanorama = null;
            invalidatePanorama();
        }
        if (mListener != null) {
            mListener.onDidBeginLoader(this, loader);
        }
        loader.load(this, transition);
    }

    @Override
    public void didCompleteLoader(PLILoader loader, PLPanoramaBase panorama, String sceneId,
                                  double latitude, double longitude, PLITransition transition) {
        if (loader != mLoader || isFinishing()) {
            // A load that was replaced or outlived the screen is dropped.
            if (panorama != null) {
                panorama.clear();
            }
            return;
        }
        mLoader = null;
        if (mPanorama != null && mPanorama != panorama) {
            mPanorama.clear();
        }
        mPanorama = panorama;
        mSceneId = sceneId;
        mLatitude = latitude;
        mLongitude = longitude;
        mCameraYaw = 0f;
        mCameraPitch = 0f;
        if (mListener != null) {
            mListener.onDidCompleteLoader(this, loader);
        }
        startTransition(transition);
    }

    @Override
    public void didErrorLoader(PLILoader loader, String message) {
        if (loader != mLoader || isFinishing()) {
            return;
        }
        mLoader = null;
        if (mListener != null) {
            mListener.onDidErrorLoader(this, loader, message);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public PLPanoramaBase getPanorama() {
        return mPanorama;
    }

    /**
     * Id of the panorama shown, or null before the first load.
     */
    public String getSceneId() {
        return mSceneId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Fades the panorama in over the transition's duration. A fade still running is stopped first
     * and reported with the percent it reached.
     */
    private void startTransition(PLITransition transition) {
        if (mTransitionAnimator != null) {
            ValueAnimator running = mTransitionAnimator;
            PLITransition runningTransition = mTransition;
            mTransitionAnimator = null;
            running.removeAllListeners();
            running.cancel();
            if (mListener != null) {
                mListener.onDidStopTransition(this, runningTransition, Math.round(mBlend * 100f));
            }
        }
        mTransition = transition;
        if (transition == null || transition.getDuration() <= 0f) {
            mBlend = 1f;
            invalidatePanorama();
            return;
        }
        mBlend = 0f;
        if (mListener != null) {
            mListener.onDidBeginTransition(this, transition);
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration((long) (transition.getDuration() * 1000f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mBlend = (Float) animation.getAnimatedValue();
                invalidatePanorama();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mTransitionAnimator != animator) {
                    return;
                }
                mTransitionAnimator = null;
                mBlend = 1f;
                invalidatePanorama();
                if (mListener != null) {
                    mListener.onDidEndTransition(PLView.this, mTransition);
                }
            }
        });
        mTransitionAnimator = animator;
        animator.start();
    }

    private void invalidatePanorama() {
        if (mPanoramaView != null) {
            mPanoramaView.invalidate();
        }
    }

    /**
     * The cube face in the camera's direction: up or down beyond 45 degrees of pitch, otherwise
     * front (north), right (east), back (south) or left (west).
     */
    private PLCubeFaceOrientation getFaceInView() {
        if (mCameraPitch > 45f) {
            return PLCubeFaceOrientation.PLCubeFaceOrientationUp;
        } else if (mCameraPitch < -45f) {
            return PLCubeFaceOrientation.PLCubeFaceOrientationDown;
        }
        int quadrant = Math.round(normalizeYaw(mCameraYaw) / 90f) & 3;
        switch (quadrant) {
            case 1:
                return PLCubeFaceOrientation.PLCubeFaceOrientationRight;
            case 2:
                return PLCubeFaceOrientation.PLCubeFaceOrientationBack;
            case 3:
                return PLCubeFaceOrientation.PLCubeFaceOrientationLeft;
            default:
                return PLCubeFaceOrientation.PLCubeFaceOrientationFront;
        }
    }

    /**
     * The bitmap of a face: its full texture, or else its preview texture.
     */
    private Bitmap getFaceBitmap(PLCubeFaceOrientation face) {
        if (mPanorama == null) {
            return null;
        }
        int index = face.ordinal();
        PLITexture[] textures = mPanorama.getTextures();
        PLITexture texture = index < textures.length ? textures[index] : null;
        if (texture == null || texture.getTextureId(null) == 0) {
            PLITexture[] previews = mPanorama.getPreviewTextures();
            texture = index < previews.length ? previews[index] : null;
        }
        if (texture == null || texture.getImage() == null) {
            return null;
        }
        return texture.getImage().getBitmap();
    }

    /**
     * Angle in [0, 360).
     */
    private static float normalizeYaw(float yaw) {
        float result = yaw % 360f;
        return result < 0f ? result + 360f : result;
    }

    /**
     * Signed difference b - a in (-180, 180].
     */
    private static float yawDifference(float a, float b) {
        float difference = normalizeYaw(b - a);
        return difference > 180f ? difference - 360f : difference;
    }

    /**
     * The hotspot's position on the unit sphere, on the cube's axes: +z north (front face), -x east
     * (right face), +y up.
     */
    private static PLPosition getHotspotPosition(PLIHotspot hotspot) {
        double yaw = Math.toRadians(hotspot.getYaw());
        double pitch = Math.toRadians(hotspot.getPitch());
        return new PLPosition((float) (-Math.cos(pitch) * Math.sin(yaw)), (float) Math.sin(pitch),
                (float) (Math.cos(pitch) * Math.cos(yaw)));
    }

    /**
     * Plain view that draws the face in view and the hotspots, and turns the camera on drags.
     */
    private class PanoramaView extends View {
        private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint mHotspotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mFaceRect = new RectF();
        private final int mTouchSlop;
        private float mDownX;
        private float mDownY;
        private float mLastX;
        private float mLastY;
        private boolean mDragging;

        PanoramaView(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setClickable(true);
        }

        private float getVerticalFieldOfView() {
            return getWidth() > 0 ? kFieldOfView * getHeight() / getWidth() : kFieldOfView;
        }

        /**
         * Screen point of a hotspot, or null when it is behind the camera.
         */
        private float[] project(PLIHotspot hotspot) {
            float yawOffset = yawDifference(mCameraYaw, hotspot.getYaw());
            if (Math.abs(yawOffset) >= 90f) {
                return null;
            }
            float x = getWidth() / 2f + yawOffset / kFieldOfView * getWidth();
            float y = getHeight() / 2f - (hotspot.getPitch() - mCameraPitch) / getVerticalFieldOfView() * getHeight();
            return new float[]{x, y};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.DKGRAY);
            if (mPanorama == null) {
                return;
            }
            PLCubeFaceOrientation face = getFaceInView();
            Bitmap bitmap = getFaceBitmap(face);
            if (bitmap != null) {
                // A face spans 90 degrees; it is shifted by the camera's angle from its centre.
                float faceSize = getWidth() * 90f / kFieldOfView;
                float dx = 0f;
                float dy = 0f;
                if (face == PLCubeFaceOrientation.PLCubeFaceOrientationUp) {
                    dy = (90f - mCameraPitch) / kFieldOfView * getWidth();
                } else if (face == PLCubeFaceOrientation.PLCubeFaceOrientationDown) {
                    dy = (-90f - mCameraPitch) / kFieldOfView * getWidth();
                } else {
                    float faceYaw = Math.round(normalizeYaw(mCameraYaw) / 90f) * 90f;
                    dx = yawDifference(mCameraYaw, faceYaw) / kFieldOfView * getWidth();
                    dy = mCameraPitch / kFieldOfView * getWidth();
                }
                float left = (getWidth() - faceSize) / 2f + dx;
                float top = (getHeight() - faceSize) / 2f + dy;
                mFaceRect.set(left, top, left + faceSize, top + faceSize);
                mBitmapPaint.setAlpha(Math.round(mBlend * 255f));
                canvas.drawBitmap(bitmap, null, mFaceRect, mBitmapPaint);
            }
            float radius = kHotspotTouchRadiusDp * getResources().getDisplayMetrics().density / 2f;
            List<PLIHotspot> hotspots = mPanorama.getHotspots();
            for (PLIHotspot hotspot : hotspots) {
                float[] point = project(hotspot);
                if (point == null) {
                    continue;
                }
                mHotspotPaint.setStyle(Paint.Style.FILL);
                mHotspotPaint.setColor(Color.argb(Math.round(mBlend * 160f), 255, 255, 255));
                canvas.drawCircle(point[0], point[1], radius, mHotspotPaint);
                mHotspotPaint.setStyle(Paint.Style.STROKE);
                mHotspotPaint.setStrokeWidth(radius / 4f);
                mHotspotPaint.setColor(Color.argb(Math.round(mBlend * 255f), 255, 255, 255));
                canvas.drawCircle(point[0], point[1], radius, mHotspotPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = mLastX = event.getX();
                    mDownY = mLastY = event.getY();
                    mDragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                        mDragging = true;
                    }
                    if (mDragging && getWidth() > 0 && getHeight() > 0) {
                        // Dragging moves the panorama with the finger, so the camera turns the
                        // other way.
                        mCameraYaw = normalizeYaw(mCameraYaw - (event.getX() - mLastX) / getWidth() * kFieldOfView);
                        mCameraPitch = Math.max(-90f, Math.min(90f,
                                mCameraPitch + (event.getY() - mLastY) / getHeight() * getVerticalFieldOfView()));
                        invalidate();
                    }
                    mLastX = event.getX();
                    mLastY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!mDragging) {
                        performClick();
                        onTap(event.getX(), event.getY());
                    }
                    mDragging = false;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }

        /**
         * Reports the hotspot nearest to the tap, if one lies within the touch radius.
         */
        private void onTap(float x, float y) {
            if (mPanorama == null || mListener == null) {
                return;
            }
            float maxDistance = kHotspotTouchRadiusDp * getResources().getDisplayMetrics().density;
            PLIHotspot nearest = null;
            float nearestDistance = Float.MAX_VALUE;
            for (PLIHotspot hotspot : mPanorama.getHotspots()) {
                float[] point = project(hotspot);
                if (point == null) {
                    continue;
                }
                float distance = (float) Math.hypot(point[0] - x, point[1] - y);
                if (distance <= maxDistance && distance < nearestDistance) {
                    nearest = hotspot;
                    nearestDistance = distance;
                }
            }
            if (nearest != null) {
                mListener.onDidClickHotspot(PLView.this, nearest, new CGPoint(x, y), getHotspotPosition(nearest));
            }
        }
    }
}
