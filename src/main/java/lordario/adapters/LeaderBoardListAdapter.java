/*
 * Binds a leaderboard of users to RecyclerView rows, with one extra row for the current user when
 * that user is not in the list. The adapter reads from `ListTabs`: `getData()` supplies the ranked
 * entries and `getUserData()` supplies the current user. `onBindViewHolder` picks the entry for
 * the position, then sets the text colours, rank badge, texts and profile image. It gives green
 * highlighting to any row whose user id matches the current user. Each holder stores the rank text
 * size and image its layout started with, so that every bind can undo changes left by an earlier
 * bind.
 */
package lordario.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miratix.tplmaps.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.structures.app.leaderboard.ListTabs;
import lordario.structures.app.leaderboard.UserData;

public class LeaderBoardListAdapter extends RecyclerView.Adapter<LeaderBoardListAdapter.LeaderBoardViewHolder> {
    private final Context mContext;
    private final ListTabs listTabs;
    private final boolean isUserInList;//When false, the current user gets an extra row after the list

    public LeaderBoardListAdapter(Context context, ListTabs listTabs, boolean isUserInList) {
        this.mContext = context;
        this.listTabs = listTabs;
        this.isUserInList = isUserInList;
    }

    @Override
    public int getItemCount() {
        // Example: with 10 entries and the flag false, the count is 11, and position 10 binds
        // `getUserData()` in `onBindViewHolder`.
        if (isUserInList)
            return listTabs.getData().size();
        else
            return listTabs.getData().size() + 1;
    }

    @Override
    public void onBindViewHolder(LeaderBoardViewHolder holder, int position) {
        UserData userData = null;
        // Resets the rank size to the layout's pixel size on every bind, because a holder last
        // used for the extra row may still carry the smaller size set below.
        holder.userRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.rankTextSize);
        if (position < listTabs.getData().size()) {
            userData = listTabs.getData().get(position);
            holder.userName.setTextColor(Color.BLACK);
            holder.userPoints.setTextColor(Color.BLACK);
            holder.txtPoints.setTextColor(Color.BLACK);
        } else {
            // Reached only for the extra row, when `position` equals `getData().size()`.
            userData = listTabs.getUserData();
            holder.userName.setTextColor(Color.WHITE);
            holder.userPoints.setTextColor(Color.WHITE);
            holder.txtPoints.setTextColor(Color.WHITE);
            try {
                //UserPosition More than 1000.
                if (Integer.parseInt(userData.getLeaderBoard().getRank()) > 1000) {
                    // The one-argument `setTextSize` takes sp units, unlike the pixel reset above.
                    holder.userRank.setTextSize(14);
                }
            } catch (NumberFormatException e) {
                // A rank that is not an integer keeps the default size.
                e.printStackTrace();
            }
        }

        //Rows below the top three that are not the current user get a plain rank badge
        if (position > 2 && position < listTabs.getData().size() && !listTabs.getUserData().getUserId().equals(userData.getUserId())) {
            holder.userRank.setBackgroundResource(android.R.color.transparent);
            holder.userRank.setTextColor(Color.DKGRAY);
        } else {
            // Positions 0 to 2, the extra row, and any row with the current user's id get the
            // green circle with white text.
            holder.userRank.setBackgroundResource(R.drawable.circle_bg_green);
            holder.userRank.setTextColor(Color.WHITE);
        }

        holder.userName.setText(userData.getUserName());
        holder.userAddress.setText(userData.getAddress());
        holder.userPoints.setText(userData.getPoints());
        holder.userRank.setText(userData.getLeaderBoard().getRank());
        // Clears any green highlight that a recycled holder kept from a previous bind, before the
        // id check further down sets it again where it applies.
        holder.itemView.setBackgroundResource(android.R.color.transparent);
        String profileImage = userData.getProfileImage();
        // Image URLs ending in default.jpg are not loaded, and the view shows the layout's own image.
        if (!profileImage.endsWith("default.jpg"))
            PicassoUtils.displayLeaderBoardProfileImage(mContext, profileImage, holder.userImage);
        else {
            // Cancels any Picasso load still pending for this recycled view, so a late image
            // cannot replace the default.
            Picasso.with(mContext).cancelRequest(holder.userImage);
            // `defaultImage` is the drawable the layout held when the holder was created.
            holder.userImage.setImageDrawable(holder.defaultImage);
        }
        // Matches both the current user's own entry within the list and the extra row, since both
        // hold the same id.
        if (listTabs.getUserData().getUserId().equals(userData.getUserId())) {
            holder.itemView.setBackgroundResource(com.telvino.R.color.app_color_greenish);
            holder.userName.setTextColor(Color.WHITE);
            holder.userPoints.setTextColor(Color.WHITE);
            holder.txtPoints.setTextColor(Color.WHITE);
        }
    }

    @Override
    public LeaderBoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_leaderboard, parent, false);
        return new LeaderBoardViewHolder(v);
    }

    public class LeaderBoardViewHolder extends RecyclerView.ViewHolder {
        public final TextView userRank;
        public final TextView userName;
        public final TextView userAddress;
        public final TextView txtPoints;
        public final TextView userPoints;
        public final CircleImageView userImage;
        /**
         * Stored in pixels, as `getTextSize` returns, which matches the `COMPLEX_UNIT_PX` reset in
         * `onBindViewHolder`.
         */
        private final float rankTextSize;
        /**
         * Captured before any image is loaded, so it is the layout's own image.
         */
        private final Drawable defaultImage;

        public LeaderBoardViewHolder(View itemView) {
            super(itemView);
            userRank = itemView.findViewById(R.id.tv_user_rank);
            userName = itemView.findViewById(R.id.tv_user_name);
            userAddress = itemView.findViewById(R.id.tv_user_address);
            userPoints = itemView.findViewById(R.id.tv_user_points);
            userImage = itemView.findViewById(R.id.iv_profile_img);
            txtPoints = itemView.findViewById(R.id.tv_points_txt);
            rankTextSize = userRank.getTextSize();
            defaultImage = userImage.getDrawable();
        }
    }
}
