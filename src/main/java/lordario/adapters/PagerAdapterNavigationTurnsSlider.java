/*
 * Builds one turn-by-turn card per route direction for a ViewPager, showing the direction text,
 * distance, road name and maneuver icon, plus a preview row for the following direction.
 * instantiateItem reads the direction at its position and the one after it, if any. On the last
 * page there is no next direction, so the lookups on it fail inside try blocks and leave their
 * defaults in place. One maneuver-type lookup object, built in the constructor, serves every page,
 * and each page view is both added to the pager and returned as its key.
 */
package lordario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.miratix.tplmaps.R;

import lordario.modules.tplrouting.structures.TPLManeuverType;
import lordario.modules.tplrouting.structures.TPLRoute;
import lordario.modules.tplrouting.structures.TPLRouteDirection;
import lordario.utils.AppUtils;
import lordario.utils.ConversionUtils;
import lordario.utils.StringUtils;

public class PagerAdapterNavigationTurnsSlider extends PagerAdapter {
	
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final TPLRoute mRoute;
	/**
	 * Maps a trimmed maneuver-type string to an item carrying an icon resource; it is built once
	 * and reused for every page.
	 */
	private final TPLManeuverType tplManeuverType;
	
	public PagerAdapterNavigationTurnsSlider(Context context, LayoutInflater inflater, TPLRoute esriRoute) {
		this.mContext = context;
		this.mInflater = inflater;
		this.mRoute = esriRoute;
		tplManeuverType = new TPLManeuverType(1);
	}

	@Override
	public int getCount() {
		return mRoute.getListRouteDirections().size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	 @Override
	public float getPageWidth(int position) {
			return position == mRoute.getListRouteDirections().size()-1 ? 1f : 1f;
	    }
	 
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		TPLRouteDirection routeDirection = mRoute.getListRouteDirections().get(position);
		TPLRouteDirection routeDirectionNext = null;
				
		// Set only when a following direction exists; on the last page it stays null, and the
		// later calls on it throw inside the try blocks.
		if (mRoute.getListRouteDirections().size() > position + 1) {
			routeDirectionNext = mRoute.getListRouteDirections().get(position + 1);
		}
				
		View rootView = mInflater.inflate(R.layout.layout_item_slider_navigation_turn, container, false);
		rootView.setTag(position);
		
		ImageView iConTurn = (ImageView) rootView.findViewById(R.id.iv_map_navigation_turns_icon);
		ImageView nextTurnIcon = (ImageView) rootView.findViewById(R.id.iv_map_navigation_turns_icon_next);
		
		TextView current_route = (TextView) rootView.findViewById(R.id.tv_map_navigation_turns_text);
		TextView next_tv_route = (TextView) rootView.findViewById(R.id.tv_next_route);
		TextView text_km = (TextView) rootView.findViewById(R.id.tv_nav_km);
		TextView text_m = (TextView) rootView.findViewById(R.id.tv_nav_m);
		TextView text_awaay = (TextView) rootView.findViewById(R.id.tv_map_navigation_turns_distance);
		LinearLayout llNextTurn = (LinearLayout) rootView.findViewById(R.id.ll_next_turn);

		String current_tv_route = routeDirection.getCompleteText().trim();
		// "No" marks a missing next direction: it survives only when the next-text lookup below
		// fails, and at the end it hides the next-turn row.
		String next_turn_tv_route = "No";
		
		try{
			next_turn_tv_route = routeDirectionNext.getCompleteText().trim();
		}catch (Exception e){
			// the last direction has no next one
		}

		/// plain "continue" without a road name: show the continue-on-current-road text
		if(current_tv_route.equalsIgnoreCase(mContext.getString(R.string.tbt_continue)) && !StringUtils.isValidString(routeDirection.getRoadName())){
			current_tv_route=mContext.getString(R.string.tbt_continue_on_current_road);
			// This branch overwrites the "No" marker, so the next-turn row stays visible here even
			// on the last page.
			next_turn_tv_route=mContext.getString(R.string.tbt_continue_on_current_road);
			current_route.setText(current_tv_route);
			next_tv_route.setText(next_turn_tv_route);

		}else{
			// The check matches "on" anywhere, ignoring case, but the split uses the exact " on";
			// "Turn left on Main Road" shows "Turn left", while "Continue" passes the check, has
			// no " on" and splits to the whole string.
			if(current_tv_route.toLowerCase().contains("on") && !current_tv_route.toLowerCase().contains("destination")){
				current_route.setText(current_tv_route.split(" on")[0]);
			}else{
				current_route.setText(current_tv_route);
			}

			next_tv_route.setText(next_turn_tv_route);

		}

		// The length is rounded to a whole number and then passed through ConversionUtils with a
		// step of 10; the result goes back to double for the distance formatter.
		long distance = Math.round(routeDirection.getLength());
		distance = ConversionUtils.roundValueAsMultipleOf(distance, 10L);

		String currentSliderDistance = AppUtils.getDistanceStringFromMeters2(distance * 1d);

		// An empty road name hides the road line; otherwise it reads, for example, "on Main Road".
		if(routeDirection.getRoadName().equalsIgnoreCase("")){
			text_awaay.setVisibility(View.GONE);
		}else{
			text_awaay.setVisibility(View.VISIBLE);
			text_awaay.setText("on "+routeDirection.getRoadName());
		}

		text_km.setText(currentSliderDistance);
				
		TPLManeuverType.ESRIManeuverItemValue esriManeuverItemValue = tplManeuverType.getManeuverItem(routeDirection.getManeuverType().trim());

		TPLManeuverType.ESRIManeuverItemValue esriManeuverItemnextValue = null;
		try{
			esriManeuverItemnextValue = tplManeuverType.getManeuverItem(routeDirectionNext.getManeuverType().trim());
		}catch (Exception e){
			// the last direction has no next one
		}

		routeDirection.getManeuverType();
		// A null lookup result, and the failed lookup on a missing next direction, both fall back
		// to the straight-turn icon.
		if(esriManeuverItemValue != null) {
			iConTurn.setImageResource(esriManeuverItemValue.getResId());
		} else {
			iConTurn.setImageResource(R.drawable.ic_turn_straight);
		}
		if(esriManeuverItemnextValue != null) {
			nextTurnIcon.setImageResource(esriManeuverItemnextValue.getResId());
		}
		else {
			nextTurnIcon.setImageResource(R.drawable.ic_turn_straight);
		}
		
		// The preview row is hidden only while the next text still holds the "No" marker.
		if(next_turn_tv_route.equals("No")){
			llNextTurn.setVisibility(View.GONE);
		}else{
			llNextTurn.setVisibility(View.VISIBLE);
			
		}

		container.addView(rootView);
		return rootView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((LinearLayout) view);
	}
}
