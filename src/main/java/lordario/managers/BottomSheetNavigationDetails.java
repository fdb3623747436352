/*
 * Bottom sheet for an active navigation session. It shows the destination, the total time and
 * distance, the start and arrival clock times, a progress bar sized to the route length and a list
 * of turn directions. All values are read once, in onCreateView, from the route held by
 * MapRouteOverviewManager. The stop icon forwards its click to the map fragment's own stop button.
 */
package lordario.managers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.adapters.ListAdapterNavigationTurn;
import lordario.modules.tplrouting.structures.TPLRoute;
import lordario.modules.tplrouting.structures.TPLRouteDirection;
import lordario.utils.AppUtils;
import lordario.utils.DateTimeUtils;

public class BottomSheetNavigationDetails extends BottomSheetDialogFragment {
    private FragmentMap fragmentMap;
    private BottomSheetBehavior<View> behavior;
    private CoordinatorLayout coordinatorLayout;
    private TextView tv_loc_bottom_nav_card, tv_endtime_bottom_nav_card, tv_endtime_bottom_nav_card_time, tv_endtime_bottom_nav_card_distance, tv_time_from, tv_time_to;
    private ImageView iv_stop_nav;
    private SeekBar seekbar_distance_covered;
    private Context mContext;
    private MapRouteOverviewManager mapRouteOverviewManager;
    private RecyclerView rv_route_details_turning_points_list;
    private ArrayList<TPLRouteDirection> listRouteDirections;
    private ListAdapterNavigationTurn listAdapterNavigationTurn;

    /**
     * Keeps references to its collaborators. onCreateView needs mapRouteOverviewManager to already
     * have a selected route and a destination.
     */
    public BottomSheetNavigationDetails(FragmentMap fragmentMap, MapRouteOverviewManager mapRouteOverviewManager, Context context) {
        this.fragmentMap = fragmentMap;
        this.mapRouteOverviewManager = mapRouteOverviewManager;
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = getLayoutInflater().inflate(R.layout.route_navigation_bottom_card, null);

        iv_stop_nav = contentView.findViewById(R.id.iv_stop_nav);
        tv_loc_bottom_nav_card = contentView.findViewById(R.id.tv_loc_bottom_nav_card);
        tv_endtime_bottom_nav_card = contentView.findViewById(R.id.tv_endtime_bottom_nav_card);
        tv_endtime_bottom_nav_card_time = contentView.findViewById(R.id.tv_endtime_bottom_nav_card_time);
        tv_endtime_bottom_nav_card_distance = contentView.findViewById(R.id.tv_endtime_bottom_nav_card_dis);
        seekbar_distance_covered = contentView.findViewById(R.id.seekbar_distance_covered);
        tv_time_from = contentView.findViewById(R.id.tv_time_from);
        tv_time_to = contentView.findViewById(R.id.tv_time_to);
        rv_route_details_turning_points_list = contentView.findViewById(R.id.rv_route_details_turning_points_list);


        tv_loc_bottom_nav_card.setText(mapRouteOverviewManager.destination);
        // The opening parenthesis is added here and the closing one when the text is set below.
        String distanceText = " (" + AppUtils.getRoundDistanceStringFromMeters2WithLocalizedString(mContext, mapRouteOverviewManager.getSelectedRoute().getTotalLength());
        // The formatted time is split on whitespace: the first token goes to this view and the
        // second, with a leading space, to the next. If the text were "25 min", the views would
        // show "25" and " min". A single-token result would make the second index throw.
        tv_endtime_bottom_nav_card.setText(DateTimeUtils.getRouteTimeInDaysHourMinSecondFormatWithLocalizedString(mContext, (mapRouteOverviewManager.getSelectedRoute().getTotalTime())).split("\\s")[0]);
        tv_endtime_bottom_nav_card_time.setText(" " + DateTimeUtils.getRouteTimeInDaysHourMinSecondFormatWithLocalizedString(mContext, (mapRouteOverviewManager.getSelectedRoute().getTotalTime())).split("\\s")[1]);
        tv_endtime_bottom_nav_card_distance.setText(distanceText + ")");
        // An offset of 0 gives the current clock time, and the next line adds the route's total
        // time to give the arrival time.
        tv_time_from.setText(DateTimeUtils.addTimeToCurrentTime(0));
        tv_time_to.setText(DateTimeUtils.addTimeToCurrentTime(mapRouteOverviewManager.getSelectedRoute().getTotalTime()));
        // The route length is cast to int, so any fraction is dropped: for example, 1234.9 becomes
        // a maximum of 1234.
        seekbar_distance_covered.setMax((int) mapRouteOverviewManager.getSelectedRoute().getTotalLength());
        rv_route_details_turning_points_list.setLayoutManager(new LinearLayoutManager(mContext));


        listRouteDirections = new ArrayList<>();
        // The turn list is read from the overview activity's route list at its selected index, a
        // different path from the getSelectedRoute calls above.
        TPLRoute selectedRoute = mapRouteOverviewManager.mUserMapRoutingOverviewActivity.getListRoutes().get(mapRouteOverviewManager.mUserMapRoutingOverviewActivity.getSelectedRouteIndex());
        // Copied into a new list that the adapter then owns.
        listRouteDirections.addAll(selectedRoute.getListRouteDirections());

        listAdapterNavigationTurn = new ListAdapterNavigationTurn(mContext, listRouteDirections);

        rv_route_details_turning_points_list.setAdapter(listAdapterNavigationTurn);

        // The seek bar only shows progress; consume touches so the user can't move it
        seekbar_distance_covered.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        iv_stop_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping is handled by the map fragment's stop button click, not here.
                fragmentMap.iv_stop_nav.performClick();

            }
        });
        return contentView;
    }
}
