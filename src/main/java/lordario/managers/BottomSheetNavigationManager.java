/*
 * Builds and drives the bottom card shown during navigation, attached to a CoordinatorLayout
 * through a BottomSheetBehavior. createAndShowBottomSheet stores the parent, the route objects and
 * the map fragment, removes any earlier card, inflates a new one and fills it through
 * initBottomSheetViews with destination, time, distance, clock times, a touch-locked progress bar
 * and the list of turn directions. updateSeekBar takes the distance covered, refreshes the
 * remaining distance, starts a minute countdown on its first call and steers it by thresholds.
 * reloadBottomSheetNavigation refills the same views for the selected route and resets the
 * countdown state, so the card views must already exist.
 */
package lordario.managers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.R;

import java.util.ArrayList;
import java.util.Objects;

import lordario.adapters.ListAdapterNavigationTurn;
import lordario.dialogs.CloseCurrentNavigationDialog;
import lordario.helper.DynamicCountdownTimer;
import lordario.modules.tplrouting.structures.TPLRouteDirection;
import lordario.structures.userActivities.UserMapRoutingOverviewActivity;
import lordario.utils.AppUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.GoogleAnalyticsUtils;

public class BottomSheetNavigationManager extends BottomSheetBehavior.BottomSheetCallback
{
	private Context mContext;
	private View mViewSheet;
    private CoordinatorLayout mParentSheet;
    /**
     * Hideable setting restored by setBottomSheetState after every state change; the behavior
     * itself is created non-hideable.
     */
    private boolean mHideable = true;

    /**
     * Replaced each time a card view is created; BottomSheetBehavior.from(mViewSheet) returns this
     * same instance, since it is the behavior set on the view's layout params.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    private ArrayList<TPLRouteDirection> listRouteDirections;
    private ListAdapterNavigationTurn listAdapterNavigationTurn;
    private ImageView iv_stop_nav;
    private TextView tv_loc_bottom_nav_card, tv_endtime_bottom_nav_card, tv_endtime_bottom_nav_card_time, tv_endtime_bottom_nav_card_distance,tv_time_from,tv_time_to;
    private RecyclerView rvRouteOverviewTurningPoints;
    private UserMapRoutingOverviewActivity userMapRoutingOverviewActivity;
    private MapRouteOverviewManager mapRouteOverviewManager;
    private SeekBar seekbar_distance_covered;
    private FragmentMap fragmentMap;
    /**
     * Static, so every instance shares it; set to true here once the remaining distance reaches
     * zero and never reset in this class.
     */
    public static boolean stopseekbarupdate;
    /**
     * Route length with its fraction kept, used to work out the remaining distance; the seek bar
     * max holds only the truncated int.
     */
    public double totaldistance;
    /**
     * Countdown length in whole minutes; 0 means the countdown has not been started since creation
     * or the last reload.
     */
    public int totaltimer=0;
    public DynamicCountdownTimer pCountDownTimer = null;
    /**
     * True once the countdown has been given its minutes through updateMinutes, so that call
     * happens only once per countdown.
     */
    public boolean timer=false;


    public BottomSheetNavigationManager(Context context)
    {
        this.mContext = context;
    }

    private void createAndAddSheetView(final CoordinatorLayout parentSheet)
    {
        if (mContext != null && parentSheet != null)
        {
            /* Create a new view of a sheet and add it to "parentSheet" */
            LayoutInflater inflater= (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no root, so layout params are built and set by hand before the view is
            // added.
            mViewSheet = inflater.inflate(R.layout.route_navigation_bottom_card, null);

            CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT,CoordinatorLayout.LayoutParams.MATCH_PARENT);

            DisplayMetrics metrics = new DisplayMetrics();
            ((ActivityMain)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Peek height is a fixed share of the screen height: for 1920 px, 1920 / 5.8 = 331.03,
            // truncated to 331 px.
            final int peekHeight = (int) (metrics.heightPixels / 5.8);

            bottomSheetBehavior = new BottomSheetBehavior();
            // start with the bottom sheet hidden
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetBehavior.addBottomSheetCallback(this);
            bottomSheetBehavior.setHideable(false);
            bottomSheetBehavior.setPeekHeight(peekHeight);

            // The behavior takes effect through the layout params, which is what lets
            // BottomSheetBehavior.from find it later.
            layoutParams.setBehavior(bottomSheetBehavior);
            mViewSheet.setLayoutParams(layoutParams);
            parentSheet.addView(mViewSheet);

            // Animation Bottom sheet slide up

            Animation slideup = AnimationUtils.loadAnimation(mContext, R.anim.bottomsheet_slideup);
            mViewSheet.startAnimation(slideup);
            slideup.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Applies the same peek height again once the slide-up animation ends.
                    bottomSheetBehavior.setPeekHeight(peekHeight);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private void initBottomSheetViews(final ArrayList<TPLRouteDirection>  listRouteDirections)
    {
        try
        {
            // removeBottomSheet sets mViewSheet to null, so a fresh card is built here when none
            // is attached.
            if (mViewSheet == null)
            {
                // Any exception in this block is caught and ignored below, so the views after the
                // failing step stay unset or keep their earlier values.
                createAndAddSheetView(mParentSheet);
            }
            iv_stop_nav = (ImageView) mViewSheet.findViewById(R.id.iv_stop_nav);
            tv_loc_bottom_nav_card = (TextView) mViewSheet.findViewById(R.id.tv_loc_bottom_nav_card);
            tv_endtime_bottom_nav_card = (TextView) mViewSheet.findViewById(R.id.tv_endtime_bottom_nav_card);
            tv_endtime_bottom_nav_card_time = (TextView) mViewSheet.findViewById(R.id.tv_endtime_bottom_nav_card_time);
            tv_endtime_bottom_nav_card_distance = (TextView) mViewSheet.findViewById(R.id.tv_endtime_bottom_nav_card_dis);
            seekbar_distance_covered = (SeekBar) mViewSheet.findViewById(R.id.seekbar_distance_covered);

            tv_time_from = (TextView) mViewSheet.findViewById(R.id.tv_time_from);
            tv_time_to = (TextView) mViewSheet.findViewById(R.id.tv_time_to);

            // set data

            tv_loc_bottom_nav_card.setText(mapRouteOverviewManager.destination);
            // Opens with " (" here; the closing ")" is added when the text is set below.
            String dis=" ("+AppUtils.getRoundDistanceStringFromMeters2WithLocalizedString(mContext, mapRouteOverviewManager.getSelectedRoute().getTotalLength());
                // When the destination contains "/" and "Near", only the text after the first
                // "Near" is kept.
                if(tv_loc_bottom_nav_card.getText().toString().contains("/") && tv_loc_bottom_nav_card.getText().toString().contains("Near")){
                tv_loc_bottom_nav_card.setText(tv_loc_bottom_nav_card.getText().toString().split("Near")[1]);
            }
            // The formatted time is split at the first whitespace: token 0 goes to this view, the
            // rest to the next one. For "25 min" that gives "25" and " min". A single-token string
            // leaves the next view empty.
            String[] routeTimeParts = DateTimeUtils.getRouteTimeInDaysHourMinSecondFormatWithLocalizedString(mContext, mapRouteOverviewManager.getSelectedRoute().getTotalTime()).split("\\s", 2);
            tv_endtime_bottom_nav_card.setText(routeTimeParts[0]);
            tv_endtime_bottom_nav_card_time.setText(routeTimeParts.length > 1 ? " " + routeTimeParts[1] : "");
            tv_endtime_bottom_nav_card_distance.setText(dis + ")");

            // time

            tv_time_from.setText(DateTimeUtils.addTimeToCurrentTime(0));
            tv_time_to.setText(DateTimeUtils.addTimeToCurrentTime(mapRouteOverviewManager.getSelectedRoute().getTotalTime()));
            // The max is the route length cast to int, so 4823.7 becomes 4823; at progress 4823,
            // totaldistance still leaves 0.7 remaining, which is above zero.
            seekbar_distance_covered.setMax((int) (mapRouteOverviewManager.getSelectedRoute().getTotalLength()));
            totaldistance=mapRouteOverviewManager.getSelectedRoute().getTotalLength();

            // disable seekbar
            seekbar_distance_covered.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so the user cannot drag the bar and
                    // only updateSeekBar moves it.
                    return true;
                }
            });

            //  Call function to stop navigation

            iv_stop_nav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // calling dialog to confirm to end the navigation

                    Dialog dialog = new CloseCurrentNavigationDialog(mContext, fragmentMap);
                    // Replaces the dialog window's default background with a transparent one.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                }
            });

            //turn by turn

            rvRouteOverviewTurningPoints = (RecyclerView) mViewSheet.findViewById(R.id.rv_route_details_turning_points_list);
            rvRouteOverviewTurningPoints.setLayoutManager(new LinearLayoutManager(mContext));
            // A new list object is filled from the argument, so later adds or removals on the
            // caller's list do not reach the adapter; the direction elements themselves are
            // shared.
            this.listRouteDirections = new ArrayList<>();
            this.listRouteDirections.addAll(listRouteDirections);
            this.listAdapterNavigationTurn = new ListAdapterNavigationTurn(mContext, this.listRouteDirections);
            rvRouteOverviewTurningPoints.setAdapter(this.listAdapterNavigationTurn);

        }
        catch (Exception e)
        {

        }
    }

    public void createAndShowBottomSheet(final CoordinatorLayout parentSheet,
                                         final UserMapRoutingOverviewActivity userMapRoutingOverviewActivity,
                                         final boolean hideable, MapRouteOverviewManager mapRouteOverviewManager,FragmentMap fragmentMap)
    {

        // Sent on every call, even when the null check below skips the rest.
        GoogleAnalyticsUtils.getInstance().sendScreenViewedName("RouteDetailsBottomSheet");

        if( parentSheet != null && userMapRoutingOverviewActivity != null)
        {
            // The fields are stored before the sheet is built because initBottomSheetViews reads
            // mapRouteOverviewManager, and the stop button's dialog uses fragmentMap when it is
            // clicked.
            mParentSheet = parentSheet;
            mHideable = hideable;
            this.userMapRoutingOverviewActivity = userMapRoutingOverviewActivity;
            this.mapRouteOverviewManager = mapRouteOverviewManager;
            this.fragmentMap = fragmentMap;

            // Clearing any earlier card first keeps one card view in the parent.
            removeBottomSheet();
            createAndAddSheetView(parentSheet);
            initBottomSheetViews(this.userMapRoutingOverviewActivity.getListRoutes().get(this.userMapRoutingOverviewActivity.getSelectedRouteIndex()).getListRouteDirections());


        }
    }

    public View getViewSheet()
    {
        return mViewSheet;
    }

    // Reinitialize the countdowntimer on running time
    public void initializeTimer(int totalTime){
        // The first argument is the minute count passed in from updateSeekBar, and the second is
        // one minute in milliseconds.
        pCountDownTimer = new DynamicCountdownTimer(totalTime, 1 * 60000);
        pCountDownTimer.setDynamicCountdownCallback(new DynamicCountdownTimer.DynamicCountdownCallback() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole minutes left: 1,380,000 ms gives "23". Under a minute, 59,000 ms
                // gives 0, which the next lines show as "1".
                tv_endtime_bottom_nav_card.setText("" + millisUntilFinished /60000);
                if (tv_endtime_bottom_nav_card.getText().toString().equalsIgnoreCase("0")) {
                    tv_endtime_bottom_nav_card.setText("1");
                }
            }
            @Override
            public void onFinish() {
                tv_endtime_bottom_nav_card.setText("1 Minute");
            }
        });
        pCountDownTimer.Start();
    }

    public boolean isBottomSheetHideable()
    {
        // Throws NullPointerException with this message when no card is attached.
        Objects.requireNonNull(mViewSheet, "Sheet view's instance is null");
        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(mViewSheet);
        return sheetBehavior.isHideable();
    }

    public void reloadBottomSheetNavigation(final UserMapRoutingOverviewActivity userMapRoutingOverviewActivity)
    {
        // Relies on a card already built by createAndShowBottomSheet; bottomSheetBehavior and the
        // text views are used without null checks.
        bottomSheetBehavior.setHideable(false);
        if (pCountDownTimer != null) {
            // The countdown is cancelled and its state cleared, so the next updateSeekBar call
            // builds and starts a new one for the new route.
            pCountDownTimer.Cancel();
        }
        totaltimer = 0;
        timer = false;
        tv_loc_bottom_nav_card.setText(mapRouteOverviewManager.destination);

        String dis=" ("+AppUtils.getRoundDistanceStringFromMeters2WithLocalizedString(mContext, mapRouteOverviewManager.getSelectedRoute().getTotalLength());
        if(tv_loc_bottom_nav_card.getText().toString().contains("/") && tv_loc_bottom_nav_card.getText().toString().contains("Near")){
            tv_loc_bottom_nav_card.setText(tv_loc_bottom_nav_card.getText().toString().split("Near")[1]);
        }
        String[] routeTimeParts = DateTimeUtils.getRouteTimeInDaysHourMinSecondFormatWithLocalizedString(mContext, mapRouteOverviewManager.getSelectedRoute().getTotalTime()).split("\\s", 2);
        tv_endtime_bottom_nav_card.setText(routeTimeParts[0]);
        tv_endtime_bottom_nav_card_time.setText(routeTimeParts.length > 1 ? " " + routeTimeParts[1] : "");
        tv_endtime_bottom_nav_card_distance.setText(dis + ")");
        // time
        tv_time_from.setText(DateTimeUtils.addTimeToCurrentTime(0));
        tv_time_to.setText(DateTimeUtils.addTimeToCurrentTime(mapRouteOverviewManager.getSelectedRoute().getTotalTime()));
        seekbar_distance_covered.setMax((int) (mapRouteOverviewManager.getSelectedRoute().getTotalLength()));
        totaldistance = mapRouteOverviewManager.getSelectedRoute().getTotalLength();

        rvRouteOverviewTurningPoints = (RecyclerView) mViewSheet.findViewById(R.id.rv_route_details_turning_points_list);
        rvRouteOverviewTurningPoints.setLayoutManager(new LinearLayoutManager(mContext));
        this.listRouteDirections = new ArrayList<>();
        // The directions come from the activity passed in, while the time and length above come
        // from mapRouteOverviewManager's selected route.
        this.listRouteDirections.addAll(userMapRoutingOverviewActivity.getListRoutes().get(userMapRoutingOverviewActivity.getSelectedRouteIndex()).getListRouteDirections());
        this.listAdapterNavigationTurn = new ListAdapterNavigationTurn(mContext, this.listRouteDirections);
        rvRouteOverviewTurningPoints.setAdapter(this.listAdapterNavigationTurn);
    }
    public void removeBottomSheet()
    {
        if (mViewSheet != null && mParentSheet != null)
        {
            Animation slide = AnimationUtils.loadAnimation(mContext, R.anim.bottomsheet_slidedown);
            mViewSheet.startAnimation(slide);
            // The view is removed right after its slide-down animation starts, and the null
            // reference afterwards makes the set methods below return early.
            mParentSheet.removeView(mViewSheet);
            mViewSheet = null;
        }
    }

    public void setBottomSheetHideable(boolean hideable)
    {
        if (mViewSheet == null) return;
        // Works on the behavior stored in the view's layout params, which is bottomSheetBehavior.
        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(mViewSheet);
        sheetBehavior.setHideable(hideable);
    }

    public void setBottomSheetState( int state)
    {
        if (mViewSheet == null) return;
        // To hide bottom sheet, first we have to unlock hideable property
        if (state == BottomSheetBehavior.STATE_HIDDEN && !isBottomSheetHideable())
            setBottomSheetHideable(true);
        // After the new state is applied, the stored mHideable is restored, so hiding is unlocked
        // only for this state change.
        BottomSheetBehavior.from(mViewSheet).setState(state);
        setBottomSheetHideable(mHideable);
    }

    /*	Override methods	*/
    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState)
    {
    }

    /**
     * Both callbacks are empty, so dragging and state changes trigger nothing here.
     */
    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset)
    {
    }

    /**
     * Takes the distance covered in the same unit as the route length, since the bar max is that
     * length.
     */
    public void updateSeekBar(int i)
    {

        seekbar_distance_covered.setProgress(i);
        // With a total of 5000 and i = 1200, the remaining 3800 is formatted into the label. At
        // zero or below, the label keeps its last value and the static flag is set instead.
        double remaining_dis = totaldistance - i;

        if(remaining_dis<=0){
            stopseekbarupdate = true;
        } else {
            tv_endtime_bottom_nav_card_distance.setText(" ( " + AppUtils.getRoundDistanceStringFromMeters2WithLocalizedString(mContext, remaining_dis) + " )");
        }

            // time duration get

        if(totaltimer==0) {
            // This runs on the first call, as 0 means "not yet set". The route's whole minutes are
            // counted down, at least 1, as the route time label shows them, so the unit becomes
            // minutes.
            totaltimer = Math.max(1, (int) (mapRouteOverviewManager.getSelectedRoute().getTotalTime() / 60000));
            // Sets the countdown up on the first call after creation or reload; the label beside
            // the time is switched to the minutes string to match it.
            initializeTimer(totaltimer);
            tv_endtime_bottom_nav_card_time.setText(" " + mContext.getString(R.string.str_mins));
        }

        // Every call with less than 50 covered cancels the countdown, including the call that has
        // just started it.
        if(i<50) {
            pCountDownTimer.Cancel();
        }

        // Exactly 50 matches neither branch. The first call above 50 hands the minute count to the
        // timer, and the timer flag stops later calls from repeating it until a reload clears the
        // flag.
        if(i>50 && !timer) {
            pCountDownTimer.updateMinutes(totaltimer);
            timer=true;
        }

        // The arrival clock time is recomputed on every call from the current time plus the
        // route's full total time, not the time remaining.
        tv_time_to.setText(DateTimeUtils.addTimeToCurrentTime(mapRouteOverviewManager.getSelectedRoute().getTotalTime()));
    }
}
