/*
 * Shows each LSSharer in the same people_item row layout: name, address and distance as given, the
 * profile image through PicassoUtils, and a warning sign for sharers named "Anonymous". Swiping
 * left reveals the delete icon and swiping right restores the profile block; tapping the icon
 * passes the sharer to LocatioDeleteCallbacks.onItemClickListener. The context field is set when a
 * holder is created and is used for image loading during binding.
 */
package lordario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miratix.tplmaps.HttpUtils.AppServices;
import com.miratix.tplmaps.HttpUtils.ServiceListener;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.callback.LocatioDeleteCallbacks;
import lordario.dialogs.BottomSHeetshareLocation;
import lordario.helper.OnSwipeTouchListener;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.structures.app.LSSharer;

public class LSSharerAdapter extends RecyclerView.Adapter<LSSharerAdapter.MyViewHolder> {

	private final List<LSSharer> sharersList;
	private final LocatioDeleteCallbacks locatioDeleteCallbacks;
	public Context context;

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public final TextView tvName, tvAddress, distance;
		public final ImageView profile, warning_sign, delete_loc;
		public final RelativeLayout profile_layout;

		public MyViewHolder(View view) {
			super(view);
			tvName = view.findViewById(R.id.tvName);
			tvAddress = view.findViewById(R.id.tvAddress);
			profile = view.findViewById(R.id.profile);
			warning_sign = view.findViewById(R.id.warning_sign);
			distance = view.findViewById(R.id.distance);
			delete_loc = view.findViewById(R.id.delete_loc);
			profile_layout = view.findViewById(R.id.profile_layout);
		}
	}

	public LSSharerAdapter(List<LSSharer> sharersList, LocatioDeleteCallbacks locatioDeleteCallbacks) {
		this.sharersList = sharersList;
		this.locatioDeleteCallbacks = locatioDeleteCallbacks;
		notifyDataSetChanged();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.people_item, parent, false);
		// onBindViewHolder loads images with this field, so it relies on a holder having been
		// created first.
		this.context = parent.getContext();
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		final LSSharer sharer = sharersList.get(position);
		holder.tvName.setText(sharer.getSharerName());
		holder.tvAddress.setText(sharer.getAddress());
		holder.distance.setText(sharer.getDistance());
		// Reset on each bind so a recycled row that was swiped left earlier does not keep showing
		// the delete icon.
		holder.profile_layout.setVisibility(View.VISIBLE);
		holder.delete_loc.setVisibility(View.GONE);

		PicassoUtils.displayImage(context, sharer.getImageUrl(), holder.profile);


		// This local variable shadows the field, so the swipe listener gets the context of the
		// row's own view.
		Context context = holder.tvName.getContext();

		// get shared location
		MyApplication.getInstance().getDatabaseHandler().getLiveLocationSharingFollowData(sharer.getSharerId());
		// get expried location
		MyApplication.getInstance().getDatabaseHandler().getLiveLocationSharingExpiredData(sharer.getSharerId());

		// Matched ignoring case, so "anonymous" also shows the sign; the else branch hides it
		// again on recycled rows.
		if (sharer.getSharerName().equalsIgnoreCase("Anonymous")) {
			holder.warning_sign.setVisibility(View.VISIBLE);
		} else {
			holder.warning_sign.setVisibility(View.GONE);
		}
		// Rebound on every bind, replacing the previous listener; top and bottom swipes do
		// nothing.
		holder.itemView.setOnTouchListener(new OnSwipeTouchListener(context) {
			@Override
			public void onSwipeTop() {

			}

			@Override
			public void onSwipeRight() {
				holder.profile_layout.setVisibility(View.VISIBLE);
				holder.delete_loc.setVisibility(View.GONE);

			}

			@Override
			public void onSwipeLeft() {
				holder.profile_layout.setVisibility(View.GONE);
				holder.delete_loc.setVisibility(View.VISIBLE);

			}

			@Override
			public void onSwipeBottom() {

			}
		});
		holder.delete_loc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes to onItemClickListener, not onItemDeleteListener as in the followers list;
				// any removal from sharersList is left to the callback.
				locatioDeleteCallbacks.onItemClickListener(sharer);
			}
		});

	}

	@Override
	public int getItemCount() {
		return sharersList.size();
	}

	private void deleteLiveDataFromServer(final String followerDeviceId, final String shareId) {

		JSONObject request_param = new JSONObject();
		try {

			request_param.put("follower_device_id", followerDeviceId);
			request_param.put("share_id", shareId);

		} catch (JSONException e) {
			e.printStackTrace();
		}


		// send request to server
		AppServices.delete_data(BottomSHeetshareLocation.class.getSimpleName(), request_param, new ServiceListener<JSONObject, JSONObject>() {
			@Override
			public void success(JSONObject response) {

				try {
					response.getString("success");
				} catch (
						JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void error(JSONObject jsonObject) {

			}
		});
	}
}
