/*
 * Shows one ViewPager page per drive-mode session, filling a card with the session's date, its
 * duration, the getPoints value in the max-speed view, and the average speed followed by a unit
 * string. The list is held by reference, so getCount follows the caller's list as it changes. Each
 * page view is added to the pager and returned as its own key for the identity check in
 * isViewFromObject.
 */
package lordario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.structures.app.DriveModeSession;

public class PagerAdapterPreviousSessions extends PagerAdapter {

	private final Context mContext;
	private final ArrayList<DriveModeSession> mSessions;

	public PagerAdapterPreviousSessions(Context context, ArrayList<DriveModeSession> sessionsArray) {
		this.mContext = context;
		this.mSessions = sessionsArray;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, final int position) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.item_drive_mode_session, collection, false);
		// The tag records the page index on the view.
		view.setTag(position);
		
		TextView tvDate = (TextView) view.findViewById(R.id.tv_drive_mode_session_date);
		TextView tvDuration = (TextView) view.findViewById(R.id.tv_drive_mode_session_duration);
		TextView tvMaxSpeed = (TextView) view.findViewById(R.id.tv_drive_mode_session_max_speed);
		TextView tvAvgSpeed = (TextView) view.findViewById(R.id.tv_drive_mode_session_avg_speed);
		
		DriveModeSession session = mSessions.get(position);
		tvDate.setText(session.getDate());
		tvDuration.setText(session.getDuration());
		tvMaxSpeed.setText(session.getPoints());
		// The value and the localized km/h unit are joined by one space.
		tvAvgSpeed.setText(session.getAvgSpeed() + " " + tvMaxSpeed.getContext().getString(R.string.km_hr));
		
		collection.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		return this.mSessions.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	
}
