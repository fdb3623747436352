/*
 * Animates views: fades them with the platform fade animations, builds configured rotations, and
 * hides or shows views by scaling and fading them. hide and show post their work to the main
 * looper. There they cancel the view's running property animation and record in mAnimState whether
 * a hide or a show is under way. Each animation's end callback sets that state back to none. The
 * state belongs to the instance, not the view, so every view animated through one instance shares
 * it. Views not yet laid out, or in edit mode, change visibility at once without animating.
 */
package lordario.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.core.view.ViewCompat;

public class AnimateUtils
{
    /**
     * Durations are in milliseconds: hiding takes 300 and showing 800, both at a linear rate.
     */
    private static final long HIDE_ANIM_DURATION = 300;
    private static final long SHOW_ANIM_DURATION = 800;
    private final static Interpolator ANIM_INTERPOLATOR = new LinearInterpolator();

    private static final int ANIM_STATE_NONE    = 0;
    private static final int ANIM_STATE_HIDING  = 1;
    private static final int ANIM_STATE_SHOWING = 2;

    /**
     * Shared by every view this instance hides or shows, so calls on two different views overwrite
     * each other's state.
     */
    private int mAnimState = ANIM_STATE_NONE;
    private final Animation animFadeIn;
    private final Animation animFadeOut;

    /**
     * Each fade Animation is loaded once here and reused by every fadeIn or fadeOut call on this
     * instance.
     */
    public AnimateUtils(Context context)
    {
        animFadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        animFadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    }

    public static RotateAnimation getRotateAnimation(float from_degrees, float to_degrees,
                                                     int pivot_x_type, float pivot_x_value,
                                                     int pivot_y_type, float pivot_y_value,
                                                     Interpolator interpolator,
                                                     int num_of_repetitions,
                                                     long time_to_repeat_ms)
    {
        // With Animation.RELATIVE_TO_SELF and 0.5f for both pivots, the view turns about its own
        // centre.
        RotateAnimation rotate = new RotateAnimation(from_degrees, to_degrees, pivot_x_type,
                                                     pivot_x_value, pivot_y_type, pivot_y_value);
        rotate.setInterpolator(interpolator);
        // The repeat count adds runs after the first, so 2 plays three rotations, each lasting
        // time_to_repeat_ms.
        rotate.setRepeatCount(num_of_repetitions);
        rotate.setDuration(time_to_repeat_ms);

        return rotate;
    }

    /**
     * A visible view counts as hidden only while a hide runs; a non-visible view counts as hidden
     * unless a show runs.
     */
    private boolean isOrWillBeHidden(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return mAnimState == ANIM_STATE_HIDING;
        } else {
            return mAnimState != ANIM_STATE_SHOWING;
        }
    }

    /**
     * A non-visible view counts as shown only while a show runs; a visible view counts as shown
     * unless a hide runs.
     */
    private boolean isOrWillBeShown(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return mAnimState == ANIM_STATE_SHOWING;
        } else {
            return mAnimState != ANIM_STATE_HIDING;
        }
    }

    /**
     * Animation is skipped when the view has not been through layout yet or is drawn in the layout
     * editor.
     */
    private boolean shouldAnimateVisibilityChange(View view) {
        return ViewCompat.isLaidOut(view) && !view.isInEditMode();
    }

    public void fadeIn(View view) {
        view.startAnimation(animFadeIn);
    }

    public void fadeOut(View view) {
        view.startAnimation(animFadeOut);
    }

    public void hide(View mView) {
        final View view = mView;
        // Posting lets hide be called from any thread, but the visibility change happens later,
        // not before hide returns.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stops any running hide or show, so the new animation starts from the view's
                // current scale and alpha.
                view.animate().cancel();

                if (shouldAnimateVisibilityChange(view)) {
                    mAnimState = ANIM_STATE_HIDING;
                    view.animate()
                            .scaleX(0f).scaleY(0f).alpha(0f)
                            .setDuration(HIDE_ANIM_DURATION)
                            .setInterpolator(ANIM_INTERPOLATOR)
                            .setListener(new AnimatorListenerAdapter() {
                                private boolean mCancelled;

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // Keeps the view on screen while it shrinks, even if it was
                                    // not visible when hide began.
                                    view.setVisibility(View.VISIBLE);
                                    mCancelled = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    // A hide cut short, for example by show, must not leave the
                                    // view INVISIBLE, so onAnimationEnd checks this flag.
                                    mCancelled = true;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The state is reset even when the hide was cancelled.
                                    mAnimState = ANIM_STATE_NONE;
                                    if (!mCancelled) {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                } else {
                    // INVISIBLE keeps the view's layout space; scale and alpha are left as they
                    // are.
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void show(View mView) {
        final View view = mView;
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                view.animate().cancel();

                if (shouldAnimateVisibilityChange(view)) {
                    mAnimState = ANIM_STATE_SHOWING;

                    // Only a non-visible view starts from zero. A visible view grows from where it
                    // is: halfway through a cancelled hide, at 0.5, it animates from 0.5 to 1.
                    if (view.getVisibility() != View.VISIBLE) {
                        view.setAlpha(0f);
                        view.setScaleY(0f);
                        view.setScaleX(0f);
                    }

                    view.animate()
                            .scaleX(1f).scaleY(1f).alpha(1f)
                            .setDuration(SHOW_ANIM_DURATION)
                            .setInterpolator(ANIM_INTERPOLATOR)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mAnimState = ANIM_STATE_NONE;
                                    // Set again at the end so the view stays visible even if its
                                    // visibility was changed during the animation.
                                    view.setVisibility(View.VISIBLE);
                                }
                            });
                } else {
                    // Full alpha and scale are restored too, because an earlier hide may have left
                    // them at 0.
                    view.setVisibility(View.VISIBLE);
                    view.setAlpha(1f);
                    view.setScaleY(1f);
                    view.setScaleX(1f);
                }
            }
        });
    }
}
