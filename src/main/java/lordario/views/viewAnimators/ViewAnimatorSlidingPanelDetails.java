/*
 * Animates the place-detail bottom sheet's header and shows or hides the map toolbar as the sheet
 * is dragged or changes state. Four 500 ms ArgbEvaluator animators are built once from the
 * greenish and white resource colours. Each one writes either the header background or the
 * short-address texts and navigation button tint. Each state change picks one of two routines,
 * which ends the opposite routine's animators before starting its own pair and skips the run when
 * the header already has the colour that routine checks against. Slide callbacks compare each
 * offset with the previous one, kept in lastSlideOffset, to decide the toolbar's visibility.
 */
package lordario.views.viewAnimators;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.miratix.tplmaps.ActivityMain;
import com.telvino.R;

import lordario.managers.BottomSheetPlaceDetailManager;
import lordario.managers.ToolbarManager;
import lordario.utils.CommonUtilities;
import lordario.utils.ResourceUtils;
import lordario.views.viewHelpers.ViewHelperSlidingPanelDetails;

public class ViewAnimatorSlidingPanelDetails
{
    private static final String TAG = "ViewAnimatorSlidingPanelDetails";
    private final ViewHelperSlidingPanelDetails mViewHelper;
    private final Context mContext;

    /**
     * Content animators drive the two address TextViews and the navigation button tint, and
     * LayoutBg animators drive the llHeaderMain background. As set up in initAnimators, the W2G
     * animators run from green to white and the G2W ones from white to green.
     */
    private ValueAnimator colorAnimationContentW2G, colorAnimationContentG2W, colorAnimationLayoutBgW2G, colorAnimationLayoutBgG2W;
    /**
     * Offset from the previous slide callback; it starts at 0, so the first positive offset counts
     * as moving down.
     */
    private float lastSlideOffset = 0;

    public ViewAnimatorSlidingPanelDetails(Context context, ViewHelperSlidingPanelDetails viewHelper,
                                           BottomSheetPlaceDetailManager bottomSheetPlaceDetailManager)
    {
        mViewHelper = viewHelper;
        this.lastSlideOffset = 0;
        // mContext must be set before initAnimators runs, because that method reads the colour
        // resources through it.
        this.mContext = context;
        initAnimators(viewHelper);
    }

    /**
     * Starts colorAnimationLayoutBgW2G (header background, green to white) and
     * colorAnimationContentG2W (texts and button tint, white to green), and swaps in the green
     * navigation icon. The animation is skipped when the header's solid background is already
     * white.
     */
    private void animationToGreen(Context context, int previousState, int newState)
    {
        if (mViewHelper != null && mViewHelper.llHeaderMain != null)
        {
            // Ending the opposite pair jumps those animators to their final colours and stops
            // their listeners, so they cannot keep overwriting the same views while the new pair
            // runs.
            if (colorAnimationContentW2G.isRunning()) colorAnimationContentW2G.end();
            if (colorAnimationLayoutBgG2W.isRunning()) colorAnimationLayoutBgG2W.end();
            // A background that is not a ColorDrawable reads as 0 here, so the animation still
            // runs unless the white resource is itself 0.
            int color = getColor(mViewHelper.llHeaderMain);
            int color2 = ContextCompat.getColor(context, R.color.white);
            if (color != color2)
            {
                mViewHelper.mFabnavigation.setImageResource(com.miratix.tplmaps.R.drawable.ic_near_me_green);
                mViewHelper.changeProgressBarColor(newState);
                // The isRunning guards stop a repeated state callback from restarting an animation
                // that is already in progress from its first colour.
                if (!colorAnimationLayoutBgW2G.isRunning())
                    colorAnimationLayoutBgW2G.start();
                if (!colorAnimationContentG2W.isRunning())
                    colorAnimationContentG2W.start();
            }
        }
    }

    /**
     * Mirror of animationToGreen with the animator pairs and the skip colour swapped.
     */
    private void animationToWhite(Context context, int previousState, int newState)
    {
        if (mViewHelper != null && mViewHelper.llHeaderMain != null)
        {
            if (colorAnimationLayoutBgW2G.isRunning()) colorAnimationLayoutBgW2G.end();
            if (colorAnimationContentG2W.isRunning()) colorAnimationContentG2W.end();
            int color = getColor(mViewHelper.llHeaderMain);
            // Skipped when the header is already green, where colorAnimationLayoutBgG2W leaves it.
            int color2 = ContextCompat.getColor(context, R.color.app_color_greenish);
            if (color != color2)
            {
                // The black icon goes with the white button tint that colorAnimationContentW2G
                // ends on.
                mViewHelper.mFabnavigation.setImageResource(com.miratix.tplmaps.R.drawable.ic_near_me_black);
                mViewHelper.changeProgressBarColor(newState);

                if (!colorAnimationContentW2G.isRunning())
                    colorAnimationContentW2G.start();
                if (!colorAnimationLayoutBgG2W.isRunning())
                    colorAnimationLayoutBgG2W.start();
            }
        }
    }

    /**
     * Reads the solid colour of a view's background; a missing background or any other drawable
     * type gives 0.
     */
    private int getColor(View view)
    {
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable)
        {
            return ((ColorDrawable) background).getColor();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Builds the four animators once, and their listeners capture viewHelper so that each frame
     * writes straight to its views. ValueAnimator.ofObject with ArgbEvaluator interpolates each
     * ARGB channel separately over 500 ms, and getAnimatedValue returns the Integer colour for the
     * current frame.
     */
    private void initAnimators(final ViewHelperSlidingPanelDetails viewHelper)
    {
        int colorGreen = ResourceUtils.getColor(mContext, R.color.app_color_greenish);
        int colorWhite = ResourceUtils.getColor(mContext, R.color.white);

        colorAnimationContentW2G = ValueAnimator.ofObject(new ArgbEvaluator(), colorGreen, colorWhite);
        colorAnimationContentW2G.setDuration(500);
        colorAnimationContentW2G.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                viewHelper.tvAddressShort.setTextColor((Integer) animator.getAnimatedValue());
                viewHelper.tvAddressShortUr.setTextColor((Integer) animator.getAnimatedValue());
                viewHelper.mFabnavigation.setBackgroundTintList(ColorStateList.valueOf((Integer) animator.getAnimatedValue()));
            }
        });


        colorAnimationContentG2W = ValueAnimator.ofObject(new ArgbEvaluator(), colorWhite, colorGreen);
        colorAnimationContentG2W.setDuration(500);
        colorAnimationContentG2W.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                viewHelper.tvAddressShort.setTextColor((Integer) animator.getAnimatedValue());

                viewHelper.tvAddressShortUr.setTextColor((Integer) animator.getAnimatedValue());
                viewHelper.mFabnavigation.setBackgroundTintList(ColorStateList.valueOf((Integer) animator.getAnimatedValue()));
            }
        });

        colorAnimationLayoutBgW2G = ValueAnimator.ofObject(new ArgbEvaluator(), colorGreen, colorWhite);
        colorAnimationLayoutBgW2G.setDuration(500);
        colorAnimationLayoutBgW2G.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                viewHelper.llHeaderMain.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });

        colorAnimationLayoutBgG2W = ValueAnimator.ofObject(new ArgbEvaluator(), colorWhite, colorGreen);
        colorAnimationLayoutBgG2W.setDuration(500);
        colorAnimationLayoutBgG2W.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                viewHelper.llHeaderMain.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
    }

    /**
     * Hides the map toolbar while the offset grows and shows it when the offset shrinks below 0.3,
     * in both cases over 100 ms. For example, 0.5 after 0.4 hides it, 0.2 after 0.4 shows it, and
     * 0.5 after 0.6 leaves it as it is. An unchanged offset counts as not moving down.
     */
    @SuppressLint("PrivateResource")
    public void callSlideChangeForDetailActivity(Context context, float slideOffsetCurrent)
    {
        if (mViewHelper == null)
        {
            CommonUtilities.log_e(TAG, "callSlideChangeForDetailActivity() : " + context.getString(com.miratix.tplmaps.R.string.str_object_is_null));
            return;
        }

        boolean directionDown = slideOffsetCurrent - lastSlideOffset > 0 ? true : false;

        if (directionDown)
        {
            showToolbarMap(false, 100);
        }
        else if ( slideOffsetCurrent < 0.3 )
        {
            showToolbarMap(true, 100);
        }

        // Stored after the comparison, so the next callback measures its direction against this
        // offset.
        lastSlideOffset = slideOffsetCurrent;
    }

    /**
     * Collapsing runs animationToWhite whatever the previous state was, because that branch is
     * tested first. Expanding, and dragging that starts from collapsed or expanded, run
     * animationToGreen. Other transitions, such as dragging that starts from settling, change
     * nothing.
     */
    @SuppressLint("PrivateResource")
    public void callStateChangeForDetailActivity(Context context, int previousState, int newState)
    {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED)
        {
            animationToWhite(context, previousState, newState);
            // Scrolling back only when scrollY is non-zero skips the call when the content is
            // already at the top.
            if (mViewHelper.scrollView != null &&
                mViewHelper.scrollView.getScrollY() != 0 )
                // any direction other than down scrolls to the top
                mViewHelper.scrollView.fullScroll(0);
        }
        else if (previousState == BottomSheetBehavior.STATE_COLLAPSED && newState == BottomSheetBehavior.STATE_DRAGGING)
        {
            animationToGreen(context, previousState, newState);
        }
        else if (newState == BottomSheetBehavior.STATE_EXPANDED)
        {
            animationToGreen(context, previousState, newState);
        }
        else if (previousState == BottomSheetBehavior.STATE_EXPANDED && newState == BottomSheetBehavior.STATE_DRAGGING)
        {
            animationToGreen(context, previousState, newState);
        }
    }

    /**
     * Goes through the static ActivityMain.mToolbarManager and does nothing while it or mContext
     * is null; duration is passed unchanged to the manager.
     */
    public void showToolbarMap(boolean show, int duration)
    {
        if( ActivityMain.mToolbarManager!=null && mContext != null )
        {
            if( show )
                ActivityMain.mToolbarManager.showToolBar(ToolbarManager.ToolBarType.MAP_TOOLBAR, duration);
            else
                ActivityMain.mToolbarManager.hideToolBar(ToolbarManager.ToolBarType.MAP_TOOLBAR, duration);
        }
    }
}
