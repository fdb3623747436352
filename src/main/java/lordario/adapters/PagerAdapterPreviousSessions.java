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

/**
 * One page per DriveModeSession. The list is kept by reference, so callers must call
 * notifyDataSetChanged after changing it.
 */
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
		// The tag records the page position on the view.
		view.setTag(position);
		
		TextView field1 = (TextView) view.findViewById(R.id.tv_drive_mode_session_date);
		TextView field2 = (TextView) view.findViewById(R.id.tv_drive_mode_session_duration);
		TextView field3 = (TextView) view.findViewById(R.id.tv_drive_mode_session_max_speed);
		TextView field4 = (TextView) view.findViewById(R.id.tv_drive_mode_session_avg_speed);
		
		// The position must be below mSessions.size(), which getCount reports.
		DriveModeSession session = mSessions.get(position);
		field1.setText(session.getDate());
		field2.setText(session.getDuration());
		field3.setText(session.getPoints());
		// The average speed is followed by a space and the localized km/h unit.
		field4.setText(session.getAvgSpeed() + " " + field3.getContext().getString(R.string.km_hr));
		
		collection.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		// The object to remove is the view returned by instantiateItem.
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
