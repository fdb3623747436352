/*
 * Shows each LSFollower in a people_item row with name, distance, a fixed status line and a
 * half-transparent profile image loaded through PicassoUtils. A left swipe on the row swaps the
 * profile block for a delete icon and a right swipe swaps it back; tapping that icon hands the
 * follower to LocatioDeleteCallbacks.onItemDeleteListener. The context used for image loading and
 * swipe detection is captured when a holder is created, so binding depends on onCreateViewHolder
 * having run first.
 */
package lordario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miratix.tplmaps.R;

import java.util.List;

import lordario.callback.LocatioDeleteCallbacks;
import lordario.helper.OnSwipeTouchListener;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.structures.app.LSFollower;

public class LSFollowersAdapter extends RecyclerView.Adapter<LSFollowersAdapter.MyViewHolder> {

    private final LocatioDeleteCallbacks locatioDeleteCallbacks;
    private final List<LSFollower> followersList;
    /**
     * Set in onCreateViewHolder from the parent; a holder must be created before it can be bound,
     * so onBindViewHolder sees a non-null value.
     */
    public Context context;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvName, tvAddress, distance;
        public final ImageView profile,warning_sign,delete_loc;
        public final RelativeLayout profile_layout;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvAddress = view.findViewById(R.id.tvAddress);
            profile = view.findViewById(R.id.profile);
            distance = view.findViewById(R.id.distance);
            warning_sign = view.findViewById(R.id.warning_sign);
            delete_loc = view.findViewById(R.id.delete_loc);
            profile_layout = view.findViewById(R.id.profile_layout);
        }
    }


    /**
     * Keeps the given list itself; the row count and row content read it directly.
     */
    public LSFollowersAdapter(List<LSFollower> moviesList, LocatioDeleteCallbacks locatioDeleteCallbacks) {
        this.followersList = moviesList;
        this.locatioDeleteCallbacks =locatioDeleteCallbacks;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.people_item, parent, false);
        this.context = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final LSFollower liveDataFollowersModel = followersList.get(position);
        holder.tvName.setText(liveDataFollowersModel.getFollowerName());
        // Each bind resets the swipe state, so a recycled row that showed its delete icon starts
        // with the profile block again.
        holder.profile_layout.setVisibility(View.VISIBLE);
        holder.delete_loc.setVisibility(View.GONE);
        // Guests get the distance text unchanged; everyone else gets " km" appended, for example
        // "2.4" becomes "2.4 km".
        if (liveDataFollowersModel.getIsguest().equalsIgnoreCase("guest")) {
            holder.distance.setText(liveDataFollowersModel.getDistance());
        } else {
            holder.distance.setText(liveDataFollowersModel.getDistance() + " km");
        }
        holder.tvAddress.setText("Can see your location");
        // An instant animation from 0.5 to 0.5 alpha, held by fillAfter, draws the image at half
        // opacity and keeps it that way.
        AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        holder.profile.startAnimation(alpha);


        PicassoUtils.displayImage(context,liveDataFollowersModel.getProfileimg(),holder.profile);

        // A new swipe listener replaces the previous one on each bind; only left and right swipes
        // do anything.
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
                // Only reports the follower; removing it from followersList and notifying the
                // adapter is left to the callback.
                locatioDeleteCallbacks.onItemDeleteListener(liveDataFollowersModel);
            }
        });


    }

    @Override
    public int getItemCount() {
        return followersList.size();
    }
}
