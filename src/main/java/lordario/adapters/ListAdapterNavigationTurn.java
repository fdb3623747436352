/*
 * Shows a route's turn-by-turn steps in a RecyclerView, one row per direction. The constructor
 * first merges consecutive steps that share both instruction text and road name into one step
 * whose length is their sum, and the adapter then works only on that merged copy. Binding turns
 * each step's text into a display sentence: turns, continues, roundabouts and sharp turns get a
 * rounded distance phrase, and the finish step gets an arrival line built from the route overview
 * label and the saved Home and Work favourites. The maneuver type picks each row's icon, except
 * that the last row always gets the finish icon and other waypoint rows get the stop marker.
 */
package lordario.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.util.ArrayList;
import java.util.List;

import lordario.managers.BottomSheetRouteOverviewManager;
import lordario.modules.tplrouting.structures.TPLManeuverType;
import lordario.modules.tplrouting.structures.TPLRouteDirection;
import lordario.structures.app.Place;
import lordario.utils.AppUtils;
import lordario.utils.ConversionUtils;
import lordario.utils.StringUtils;

public class ListAdapterNavigationTurn extends RecyclerView.Adapter<ListAdapterNavigationTurn.NavigationTurnViewHolder> {

    private final int mLayoutResId;
    private final Context mContext;
    private final ArrayList<TPLRouteDirection> mTPLRouteDirections;
    /**
     * Used only as a lookup table that maps a step's maneuver type string to its icon in
     * onBindViewHolder.
     */
    private final TPLManeuverType mTPLManeuverTypeConstants;

    public ListAdapterNavigationTurn(Context context, ArrayList<TPLRouteDirection> TPLRouteDirections) {
        this.mContext = context;
        // Merging runs on copies, so the caller's list keeps its original items and lengths; every
        // position this adapter uses refers to the merged list.
        mTPLRouteDirections = getMergedInstructions(TPLRouteDirections);
        mTPLManeuverTypeConstants = new TPLManeuverType(0);
        mLayoutResId = R.layout.layout_item_list_navigation_turn;
    }

    /**
     * Builds a new list in the same order, each element a new TPLRouteDirection made by its copy
     * constructor, so setLength on the result changes the new objects rather than the caller's.
     */
    public static ArrayList<TPLRouteDirection> cloneList(ArrayList<TPLRouteDirection> list) {
        ArrayList<TPLRouteDirection> roughListCopy = new ArrayList<>(list.size());
        for (TPLRouteDirection item : list) {
            roughListCopy.add(new TPLRouteDirection(item));
        }
        return roughListCopy;
    }

    private TPLRouteDirection getItem(int position) {
        return mTPLRouteDirections.get(position);
    }

    private ArrayList<TPLRouteDirection> getMergedInstructions(ArrayList<TPLRouteDirection> TPLRouteDirections) {
        // Works on cloned items because the loop below changes lengths in place.
        ArrayList<TPLRouteDirection> list = cloneList(TPLRouteDirections);

        TPLRouteDirection merged;
        List<Integer> itemToRemove = new ArrayList<>();
        // Each match folds the previous step into the current one, so runs chain: three equal
        // steps with lengths 100, 50 and 30 leave one step of 180, because the second already
        // carries 150 when the third adds it.
        for (int i = 1; i < list.size(); i++) {
            // Matching is exact and case-sensitive on both the instruction text and the road name.
            if (list.get(i).getText().equals(list.get(i - 1).getText()) && list.get(i).getRoadName().equals(list.get(i - 1).getRoadName())) {
                merged = list.get(i);
                merged.setLength(merged.getLength() + list.get(i - 1).getLength());
                list.set(i, merged);
                itemToRemove.add(i - 1);
            }
        }
        // Indices were recorded in ascending order, so removing from the end keeps the earlier
        // indices valid; going front to back would shift later items and drop the wrong steps.
        for (int i = itemToRemove.size() - 1; i >= 0; i--)
            list.remove((int) itemToRemove.get(i));
        return list;
    }

    public String getDistance(TPLRouteDirection item) {
        // The length is first rounded to whole metres, then passed to ConversionUtils with a step
        // of 10 before it is formatted.
        double distInDouble = ConversionUtils.roundValueAsMultipleOf(Math.round(item.getLength()), 10);
        String distance = AppUtils.getDistanceStringFromMeters2(distInDouble * 1f);
        // A short step whose text comes out as 0 m is shown as 1 m, so a step never reads as zero
        // distance away.
        if (distance.equalsIgnoreCase("0 m"))
            distance = "1 m";
        return distance;
    }

    @Override
    public int getItemCount() {
        return mTPLRouteDirections.size();
    }

    @Override
    public void onBindViewHolder(final NavigationTurnViewHolder holder, final int position) {
        final TPLRouteDirection item = getItem(position);
        // Trimmed so the equality tests against string resources below are not thrown off by
        // surrounding spaces.
        String actualText = item.getCompleteText().trim();
        String text = "TADABICHU " + position + "";
        item.getManeuverType();

        // Start, my-location and destination endpoint rows show only their text; the distance view
        // is made INVISIBLE rather than GONE, so it still takes up its space in the row.
        if (actualText.equals(mContext.getString(R.string.turn_my_location)) || actualText.equals(mContext.getString(R.string.turn_destination)) || actualText.equalsIgnoreCase("Start at")) {
            holder.tvStepText.setVisibility(View.GONE);
            holder.tvAddress.setText(actualText);

            holder.tvDistance.setText("");
            holder.tvDistance.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.tvStepText.setVisibility(View.GONE);
            holder.tvDistance.setVisibility(View.VISIBLE);

            // Branch order matters because most tests are substring checks: a plain Continue with
            // no road name gets the current-road wording before the broader Continue test below
            // can catch it, and any text containing Finish is handled before the turn wording.
            if (actualText.equalsIgnoreCase(mContext.getString(R.string.tbt_continue)) && !StringUtils.isValidString(item.getRoadName())) {
                holder.tvAddress.setText(mContext.getString(R.string.tbt_continue_on_current_road) + " for " + getDistance(item));
            }
            else if (actualText.contains("Finish"))
            {
                String arrivingFor;
                try {
                    // The arrival name is the part after " to " in the route overview distance
                    // label; if the label has no " to ", index 1 does not exist and the catch
                    // falls back to the whole label.
                    arrivingFor = BottomSheetRouteOverviewManager.tvRouteOverviewDistance.getText().toString().split(" to ")[1].trim();
                    arrivingFor = "Finish at " + arrivingFor;
                }
                catch (Exception exp)
                {
                    arrivingFor = "Finish at " + BottomSheetRouteOverviewManager.tvRouteOverviewDistance.getText().toString();
                }
                actualText = arrivingFor;
                // Home and Work favourites are looked up by their tags so the arrival line can
                // show a short label instead of the full place name.
                Place homePlace = MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(mContext.getString(R.string.tag_favorite_home));
                Place workPlace = MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(mContext.getString(R.string.tag_favorite_office));

                // A missing favourite is replaced by an empty-named place so the comparisons below
                // need no null checks.
                if(homePlace == null)
                {
                    homePlace = new Place();
                    homePlace.setName("");
                }
                if(workPlace == null)
                {
                    workPlace = new Place();
                    workPlace.setName("");
                }

                holder.tvAddress.setText(arrivingFor);
                // Any exception in this block is swallowed and leaves whatever address text was
                // set so far, for example the plain Finish line when nothing follows " at ".
                try {
                    // Names are compared lowercased and trimmed, so "Finish at My House " matches
                    // a Home favourite named "my house".
                    if (arrivingFor.split(" at ")[1].toLowerCase().trim().equals(homePlace.getName().toLowerCase().trim())) {
                        holder.tvAddress.setText("You have arrived at " + " Home");
                    } else if (arrivingFor.split(" at ")[1].toLowerCase().trim().equals(workPlace.getName().toLowerCase().trim())) {
                        holder.tvAddress.setText("You have arrived at " + " Work");
                    } else {
                        holder.tvAddress.setText("You have arrived at " + arrivingFor.split(" at ")[1]);
                        // Addresses containing "/" and "Near" are cut down to what follows "Near".
                        if (holder.tvAddress.getText().toString().contains("/") && holder.tvAddress.getText().toString().contains("Near")) {
                            holder.tvAddress.setText("You have arrived at " + holder.tvAddress.getText().toString().split("Near")[1]);
                        }
                    }

                    // Whatever follows the first " at " in the final text is wrapped in an orange
                    // font tag and rendered through Html.fromHtml; replace swaps every occurrence
                    // of that substring, not only the one after " at ".
                    String string = holder.tvAddress.getText().toString();
                    String[] parts = string.split(" at ");
                    String orangeText = parts[1];
                    String str = string.replace(orangeText, "<font color='#F45D01'>" + orangeText + "</font>");
                    holder.tvAddress.setText(Html.fromHtml(str));
                }
                catch (Exception exp)
                {

                }
            }
            else if (actualText.contains("Turn") || (actualText.contains("turn") && !actualText.contains("on")))
            {
                // A lowercase "turn" counts only when the text has no "on" anywhere in it, so such
                // phrases fall through to the later branches.
                holder.tvAddress.setText(actualText + " after " + getDistance(item));
            }
            else if (actualText.contains("Continue") || actualText.contains("continue"))
            {
                holder.tvAddress.setText(actualText + " for " + getDistance(item));
            }
            else if (actualText.contains("roundabout"))
            {
                holder.tvAddress.setText(actualText + " after " + getDistance(item));
            }
            else if (actualText.contains("Sharp") && !actualText.contains("on"))
            {
                holder.tvAddress.setText(actualText + " after " + getDistance(item));
            }
            else if(actualText.toLowerCase().contains("destination"))
            {
                holder.tvAddress.setText("You will reach your destination after " + getDistance(item));
            }
            else {
                holder.tvAddress.setText(actualText);
            }

            // The side distance column uses its own rounding helper on the raw length, apart from
            // the distance phrase built into the address text.
            String distance = AppUtils.getRoundDistanceStringFromMeters2(item.getLength());
            holder.tvDistance.setText(distance);
        }

        // Runs for every row, endpoints included; a non-waypoint row must restore both
        // visibilities because a recycled holder may still carry a waypoint layout.
        if (actualText.contains("Waypoint")) {
            holder.tvWaypointTitle.setText("1- stop(s)");
            holder.tvAddress.setVisibility(View.GONE);
            holder.tvWaypointTitle.setVisibility(View.VISIBLE);
            holder.ivIcon.setImageResource(R.drawable.ic_add_stop_marker);
        }
        else
        {
            holder.tvAddress.setVisibility(View.VISIBLE);
            holder.tvWaypointTitle.setVisibility(View.GONE);
        }

        try{
            // An exception thrown while looking up the maneuver or setting the icon is swallowed
            // and leaves the icon as it was.
            TPLManeuverType.ESRIManeuverItemValue maneuverItem = mTPLManeuverTypeConstants.getManeuverItem(item.getManeuverType().trim());

            // The last row always shows the finish icon, even when it is a waypoint; other
            // waypoint rows keep the stop marker set above.
            if((getItemCount() - 1) != position)
            {
                // Setting icon
                if (!actualText.contains("Waypoint"))
                    holder.ivIcon.setImageResource(maneuverItem.getResId());
            }
            else
                holder.ivIcon.setImageResource(R.drawable.ic_finish_icon_new);
        }catch(Exception e)
        {

        }


        // A tap only passes an action name and category to MyApplication.sendActionEvent.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyApplication.sendActionEvent("RoutePreview Turns list item clicked","Route_Preview_Feature");
            }
        });

    }

    @Override
    public NavigationTurnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        return new NavigationTurnViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position in the merged list.
        return position;
    }

    /**
     * Caches the row's views once per inflated item; tvStepText is hidden on every bind.
     */
    public class NavigationTurnViewHolder extends RecyclerView.ViewHolder {

        public final ImageView ivIcon;
        public final TextView tvStepText;
        public final TextView tvAddress;
        public final TextView tvDistance;
        public final TextView tvWaypointTitle;

        public NavigationTurnViewHolder(View v) {
            super(v);
            ivIcon = v.findViewById(R.id.iv_navigation_turn_icon);
            tvStepText = v.findViewById(R.id.tv_navigation_turn_step);
            tvAddress = v.findViewById(R.id.tv_navigation_turn_address);
            tvDistance = v.findViewById(R.id.tv_navigation_turn_distance);
            tvWaypointTitle = v.findViewById(R.id.tv_waypoint);

        }
    }
}
