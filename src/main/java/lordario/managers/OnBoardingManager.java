/*
 * Runs one-time guided walkthroughs that spotlight parts of the map screen using the TapTargetView
 * library. Each public show method builds a list of tap targets from the views it is given, sets a
 * running flag, locks the activity orientation and starts a TapTargetSequence. A single shared
 * instance holds the context, and that context must be an ActivityMain because it is cast to one
 * for the sequence, the screen metrics and the orientation lock. The static running flag lets only
 * one walkthrough run at a time. A per-walkthrough preference flag, written when the sequence
 * finishes or its final target is cancelled, stops a finished walkthrough from being shown again.
 */
package lordario.managers;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.R;

import java.util.ArrayList;
import java.util.List;

import lordario.preferences.AppPreferences;
import lordario.utils.ActivityUtils;

/*
 * - Description : This class contains the logic about displaying "ON-BOARDING". In addition of
 * show the "ON-BOARDING", it locks the activity orientation to show it properly
 */

public class OnBoardingManager {

    /**
     * Title and description text sizes used by every target below; the library's titleTextSize and
     * descriptionTextSize take these values in sp.
     */
    public final static int TEXT_SIZE_TITLE = 15;
    public final static int TEXT_SIZE_DESC = 13;

    // The current instance of this manager "OnBoardingManager" .. Singleton
    private static OnBoardingManager mInstance;

    // The current context
    private Context mContext = null;

    // a private constructor of this class. Thereby, for New this manager.. We should initialize:
    // "OnBoardingManager.getInstance(context)"
    private OnBoardingManager(Context context) {
        this.mContext = context;
    }

    // This function is responsible for initializing the current instance of this "OnBoardingManager"
    public static OnBoardingManager getInstance(Context context) {
        // Only the first call creates the instance, so any context passed on later calls is
        // ignored until dispose clears the instance.
        if (mInstance == null) {
            mInstance = new OnBoardingManager(context);
        }
        return mInstance;
    }

    // a helper function used to produce a "rectangle" area around the "TapTarget.forBounds" ---> It's used in "Gestures" view
    private Rect getRectForViewWithFactor(View view, float factorX, float factorY) {
        // A null view gives a null rectangle, and the gesture walkthrough passes that straight to
        // forBounds.
        if (view == null) return null;
        // Display size is read through ActivityMain's window manager, so this only works while the
        // context is that activity.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((ActivityMain) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Measured sizes stay zero until the view has been through a measure pass, so the
        // rectangle has no area before that; doubling makes the spotlight box twice the view's
        // size.
        int width = view.getMeasuredWidth() * 2;
        int height = view.getMeasuredHeight() * 2;

        Rect viewRect = new Rect(0, 0, width, height);
        // The top-left corner goes to the screen centre shifted by the factors in dp. Example: a
        // 50x40 px view on a 1080x1920 screen at density 2.5, with factorX 80 and factorY 0, gives
        // width 100, height 80 and an offset of (540 + 200, 960 + 0), so the result is Rect(740,
        // 960, 840, 1040).
        viewRect.offset((displayMetrics.widthPixels / 2) + (int) (factorX * displayMetrics.density), (displayMetrics.heightPixels / 2) + (int) (factorY * (displayMetrics.density)));
        return viewRect;
    }

    // The current state of "OnBoarding".. Either it's running or not
    private static boolean isSequenceRunning = false;

    // This function is invoked to terminate of running "On-boarding"
    private void sequenceFinished() {
        // The flag is static, so a new instance made after dispose sees the same value; passing
        // false releases the orientation lock.
        isSequenceRunning = false;
        ActivityUtils.lockActivityOrientation((ActivityMain) mContext, false);
    }

    // This function is invoked when starting "On-Boarding"
    private void sequenceStarted() {
        isSequenceRunning = true;
        // The orientation stays locked from here until sequenceFinished runs, so the screen layout
        // the targets were placed against does not change while the sequence is shown.
        ActivityUtils.lockActivityOrientation((ActivityMain) mContext, true);
    }

    // This function is called to dispose the current instance
    public void dispose() {
        // Clearing mInstance makes the next getInstance build a new manager with the context it is
        // given; sequenceFinished also resets the running flag, so that new manager can start a
        // walkthrough.
        mContext = null;
        mInstance = null;
        sequenceFinished();
    }

    // Place Details view
    public void showOnBoardingBottomSheetPlaceDetails(final View[] views) {
        // Firstly, check the context
        if (mContext == null)
            return;

        // to show only once
        if (AppPreferences.getInstance(mContext).hasOBBottomSheetPlaceDetailsShown())
            return;

        // If the sequence is running.. skip
        if (isSequenceRunning)
            return;

        List<TapTarget> arrTapTargets = new ArrayList<>();

        // considerOuterCircleCanceled makes a tap outside a target's outer circle count as a
        // cancel, and continueOnCancel moves on to the next target after a cancel instead of
        // ending the sequence, so dismissing one step does not stop the walkthrough.
        TapTargetSequence tapTargetSequence = new TapTargetSequence((ActivityMain) mContext)
                .considerOuterCircleCanceled(true)
                .continueOnCancel(true)
                .targets(arrTapTargets)
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        // Marks the walkthrough as seen, so the preference check at the top
                        // returns early from now on, then unlocks the orientation.
                        AppPreferences.getInstance(mContext).setOBBottomSheetPlaceDetailsShown(true);
                        sequenceFinished();
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        // Only a cancel on the target whose id equals views.length counts as
                        // completing the walkthrough. A cancel on an earlier step leaves the
                        // preference unset and the running flag set.
                        if (lastTarget.id() == views.length) {
                            AppPreferences.getInstance(mContext).setOBBottomSheetPlaceDetailsShown(true);
                            sequenceFinished();
                        }
                    }
                });
        // The flag and the orientation lock are set before start, so a second show call made while
        // the first target is appearing is turned away by the running check.
        sequenceStarted();
        tapTargetSequence.start();
    }

    // Map components view
    public void showOnBoardingMapComponents(final View[] views) {
        // Firstly, check the context
        if (mContext == null)
            return;

        // to show only once
        if (AppPreferences.getInstance(mContext).hasOBMapComponentsShown())
            return;

        // If the sequence is running.. skip
        if (isSequenceRunning)
            return;

        FragmentMap fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);

        List<TapTarget> arrTapTargets = new ArrayList<>();

        // Location Button
        {
            // views[0] and views[1] must both be present; ids 1 and 2 follow the array order, and
            // the cancel check below depends on that.
            TapTarget target = TapTarget.forView(views[0], mContext.getString(R.string.ob_location_btn), mContext.getString(R.string.ob_location_btn_desc));
            // transparentTarget lets the real button show through the spotlight, tintTarget(false)
            // leaves its colours unchanged, and cancelable lets the user dismiss this step.
            target.id(1)
                    .cancelable(true)
                    .drawShadow(true)
                    .transparentTarget(true)
                    .tintTarget(false)
                    .outerCircleColor(com.telvino.R.color.app_color_greenish)
                    .dimColorInt(ContextCompat.getColor(mContext, R.color.dim_grey_background_color))
                    .titleTextSize(TEXT_SIZE_TITLE)
                    .descriptionTextSize(TEXT_SIZE_DESC);
            arrTapTargets.add(target);
        }
        // Navigate Button
        {
            TapTarget target = TapTarget.forView(views[1], mContext.getString(R.string.ob_navigate_btn), mContext.getString(R.string.ob_navigate_btn_desc));
            target.id(2)
                    .cancelable(true)
                    .drawShadow(true)
                    .transparentTarget(true)
                    .tintTarget(false)
                    .outerCircleColor(com.telvino.R.color.app_color_greenish)
                    .dimColorInt(ContextCompat.getColor(mContext, R.color.dim_grey_background_color))
                    .titleTextSize(TEXT_SIZE_TITLE)
                    .descriptionTextSize(TEXT_SIZE_DESC);
            arrTapTargets.add(target);
        }

        TapTargetSequence tapTargetSequence = new TapTargetSequence((ActivityMain) mContext)
                .considerOuterCircleCanceled(true)
                .continueOnCancel(true)
                .targets(arrTapTargets)
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        AppPreferences.getInstance(mContext).setOBMapComponentsShown(true);
                        sequenceFinished();
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        // With the two views this method reads, views.length is 2, so a cancel on
                        // the navigate target (id 2) records completion; the array is expected to
                        // hold exactly these two views.
                        if (lastTarget.id() == views.length) {
                            AppPreferences.getInstance(mContext).setOBMapComponentsShown(true);
                            sequenceFinished();
                        }
                    }
                });
        sequenceStarted();
        tapTargetSequence.start();
    }

    // Gestures view
    public void showOnBoardingMapGestures(final View[] views) {
        // Firstly, check the context
        if (mContext == null)
            return;

        // to show only once
        if (AppPreferences.getInstance(mContext).hasOBMapGesturesShown())
            return;

        // If the sequence is running.. skip
        if (isSequenceRunning)
            return;

        // The gesture overlay view is shown for the whole walkthrough and hidden again when it
        // ends.
        if (views[0] != null)
            views[0].setVisibility(View.VISIBLE);

        // The spotlight is placed from the screen centre shifted 80 dp to the right, not at the
        // overlay's own position. All three gesture targets share this one rectangle, so the
        // spotlight stays in place while only the icon and text change.
        Rect viewRect = getRectForViewWithFactor(views[0], 80, 0);

        List<TapTarget> arrTapTargets = new ArrayList<>();
        {
            TapTarget target = TapTarget.forBounds(viewRect, mContext.getString(R.string.ob_gesture_3d_map), mContext.getString(R.string.ob_gesture_3d_map_desc));
            // icon draws a gesture picture inside the spotlight, since these targets are bare
            // bounds with no view under them; targetRadius sets the circle size in dp.
            target.id(1)
                    .cancelable(true)
                    .drawShadow(true)
                    .transparentTarget(true)
                    .tintTarget(false)
                    .outerCircleColor(com.telvino.R.color.app_color_greenish)
                    .dimColorInt(ContextCompat.getColor(mContext, R.color.dim_grey_background_color))
                    .icon(ContextCompat.getDrawable(mContext, R.drawable.gesture_swipeup_twofingers))
                    .titleTextSize(TEXT_SIZE_TITLE)
                    .descriptionTextSize(TEXT_SIZE_DESC)
                    .targetRadius(70);
            arrTapTargets.add(target);
        }
        {
            TapTarget target = TapTarget.forBounds(viewRect, mContext.getString(R.string.ob_gesture_zoom), mContext.getString(R.string.ob_gesture_zoom_desc));
            target.id(2)
                    .cancelable(true)
                    .drawShadow(true)
                    .transparentTarget(true)
                    .tintTarget(false)
                    .outerCircleColor(com.telvino.R.color.app_color_greenish)
                    .dimColorInt(ContextCompat.getColor(mContext, R.color.dim_grey_background_color))
                    .icon(ContextCompat.getDrawable(mContext, R.drawable.gesture_zoom))
                    .titleTextSize(TEXT_SIZE_TITLE)
                    .descriptionTextSize(TEXT_SIZE_DESC)
                    .targetRadius(70);
            arrTapTargets.add(target);
        }
        {
            TapTarget target = TapTarget.forBounds(viewRect, mContext.getString(R.string.ob_gesture_rotate), mContext.getString(R.string.ob_gesture_rotate_desc));
            target.id(3)
                    .cancelable(true)
                    .drawShadow(true)
                    .transparentTarget(true)
                    .tintTarget(false)
                    .outerCircleColor(com.telvino.R.color.app_color_greenish)
                    .dimColorInt(ContextCompat.getColor(mContext, R.color.dim_grey_background_color))
                    .icon(ContextCompat.getDrawable(mContext, R.drawable.gesture_rotate))
                    .titleTextSize(TEXT_SIZE_TITLE)
                    .descriptionTextSize(TEXT_SIZE_DESC)
                    .targetRadius(70);
            arrTapTargets.add(target);
        }

        TapTargetSequence tapTargetSequence = new TapTargetSequence((ActivityMain) mContext)
                .considerOuterCircleCanceled(true)
                .continueOnCancel(true)
                .targets(arrTapTargets)
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        AppPreferences.getInstance(mContext).setOBMapGesturesShown(true);
                        sequenceFinished();

                        // The overlay is hidden after the flag is saved and the lock is released,
                        // and only when the view is not null.
                        if (views[0] != null)
                            views[0].setVisibility(View.GONE);
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        // Here completion on cancel is tied to the fixed id 3 of the last gesture
                        // target, not to views.length, and it also needs the overlay view to be
                        // non-null.
                        if (lastTarget.id() == 3 && views[0] != null) {
                            AppPreferences.getInstance(mContext).setOBMapGesturesShown(true);
                            sequenceFinished();

                            if (views[0] != null)
                                views[0].setVisibility(View.GONE);
                        }
                    }
                });
        sequenceStarted();
        tapTargetSequence.start();
    }

    // Route details view
    public void showOnBoardingRouteOverview(final View[] views) {
        // Firstly, check the context
        if (mContext == null)
            return;

        // to show only once
        if (AppPreferences.getInstance(mContext).hasOBRouteOverviewShown())
            return;

        // If the sequence is running.. skip
        if (isSequenceRunning)
            return;

        // views[1] is shown during the walkthrough and hidden when it finishes; views[0] and
        // views[3] are the spotlighted targets, so the array needs at least four entries.
        if (views[1] != null)
            views[1].setVisibility(View.VISIBLE);

        List<TapTarget> arrTapTargets = new ArrayList<>();
        {
            TapTarget target = TapTarget.forView(views[0], mContext.getString(R.string.ob_route_location_field), mContext.getString(R.string.ob_route_location_field_desc));
            // A 130 dp radius draws a circle large enough to cover the location field, much larger
            // than the 70 used for the gestures.
            target.id(1)
                    .cancelable(true)
                    .drawShadow(true)
                    .transparentTarget(true)
                    .tintTarget(false)
                    .outerCircleColor(com.telvino.R.color.app_color_greenish)
                    .dimColorInt(ContextCompat.getColor(mContext, R.color.dim_grey_background_color))
                    .titleTextSize(TEXT_SIZE_TITLE)
                    .descriptionTextSize(TEXT_SIZE_DESC)
                    .targetRadius(130);
            arrTapTargets.add(target);
        }
        {
            TapTarget target = TapTarget.forView(views[3], mContext.getString(R.string.ob_start_navigation), mContext.getString(R.string.ob_start_navigation_desc));
            // This target's id is 4, its index 3 plus one, so with a four-element array a cancel
            // on it meets the views.length check in the cancel handler.
            target.id(4)
                    .cancelable(true)
                    .drawShadow(true)
                    .transparentTarget(true)
                    .tintTarget(false)
                    .outerCircleColor(com.telvino.R.color.app_color_greenish)
                    .dimColorInt(ContextCompat.getColor(mContext, R.color.dim_grey_background_color))
                    .titleTextSize(TEXT_SIZE_TITLE)
                    .descriptionTextSize(TEXT_SIZE_DESC);
            arrTapTargets.add(target);
        }

        TapTargetSequence tapTargetSequence = new TapTargetSequence((ActivityMain) mContext)
                .considerOuterCircleCanceled(true)
                .continueOnCancel(true)
                .targets(arrTapTargets)
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        AppPreferences.getInstance(mContext).setOBRouteOverviewShown(true);
                        sequenceFinished();

                        if (views[1] != null)
                            views[1].setVisibility(View.GONE);
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        if (lastTarget.id() == 2 && views[1] != null) {
                            views[1].setVisibility(View.GONE);
                        }
                        if (lastTarget.id() == views.length) {
                            AppPreferences.getInstance(mContext).setOBRouteOverviewShown(true);
                            sequenceFinished();
                        }
                    }
                });
        sequenceStarted();
        tapTargetSequence.start();
    }

    // TBT Navigation View
    public void showOnBoardingTBTNavigation(Toolbar toolbar, int closeBtnId, View viewPager) {
        // Firstly, check the context
        if (mContext == null)
            return;

        // to show only once
        if (AppPreferences.getInstance(mContext).hasOBTBTNavigationShown())
            return;

        // If the sequence is running.. skip
        if (isSequenceRunning)
            return;

        List<TapTarget> arrTapTargets = new ArrayList<>();
        {
            // The targets run in this order: the toolbar's navigation icon, the menu item with
            // closeBtnId, then the turns pager.
            TapTarget target = TapTarget.forToolbarNavigationIcon(toolbar, mContext.getString(R.string.ob_tbt_navigation_back), mContext.getString(R.string.ob_tbt_navigation_back_desc));
            target.id(1)
                    .cancelable(true)
                    .drawShadow(true)
                    .transparentTarget(true)
                    .tintTarget(false)
                    .outerCircleColor(com.telvino.R.color.app_color_greenish)
                    .dimColorInt(ContextCompat.getColor(mContext, R.color.dim_grey_background_color))
                    .titleTextSize(TEXT_SIZE_TITLE)
                    .descriptionTextSize(TEXT_SIZE_DESC);
            arrTapTargets.add(target);
        }
        {
            TapTarget target = TapTarget.forToolbarMenuItem(toolbar, closeBtnId, mContext.getString(R.string.ob_tbt_navigation_close), mContext.getString(R.string.ob_tbt_navigation_close_desc));
            target.id(2)
                    .cancelable(true)
                    .drawShadow(true)
                    .transparentTarget(true)
                    .tintTarget(false)
                    .outerCircleColor(com.telvino.R.color.app_color_greenish)
                    .dimColorInt(ContextCompat.getColor(mContext, R.color.dim_grey_background_color))
                    .titleTextSize(TEXT_SIZE_TITLE)
                    .descriptionTextSize(TEXT_SIZE_DESC);
            arrTapTargets.add(target);
        }
        {
            TapTarget target = TapTarget.forView(viewPager, mContext.getString(R.string.ob_tbt_navigation_turns_pager), mContext.getString(R.string.ob_tbt_navigation_turns_pager_desc));
            // The pager gets a 100 dp spotlight radius, set explicitly, unlike the two toolbar
            // targets.
            target.id(3)
                    .cancelable(true)
                    .drawShadow(true)
                    .transparentTarget(true)
                    .tintTarget(false)
                    .outerCircleColor(com.telvino.R.color.app_color_greenish)
                    .dimColorInt(ContextCompat.getColor(mContext, R.color.dim_grey_background_color))
                    .titleTextSize(TEXT_SIZE_TITLE)
                    .descriptionTextSize(TEXT_SIZE_DESC)
                    .targetRadius(100);
            arrTapTargets.add(target);
        }

        TapTargetSequence tapTargetSequence = new TapTargetSequence((ActivityMain) mContext)
                .considerOuterCircleCanceled(true)
                .continueOnCancel(true)
                .targets(arrTapTargets)
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        AppPreferences.getInstance(mContext).setOBTBTNavigationShown(true);
                        sequenceFinished();
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        // Completion on cancel is tied to id 3, the turns pager, which is the last
                        // of the three targets.
                        if (lastTarget.id() == 3) {
                            AppPreferences.getInstance(mContext).setOBTBTNavigationShown(true);
                            sequenceFinished();
                        }
                    }
                });
        sequenceStarted();
        tapTargetSequence.start();
    }

}
