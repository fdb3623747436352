/*
 * Shows leaderboard profiles as rows that expand to reveal extra statistics. The first three
 * positions show medal images, and the rest show the rank as text. Profile images are loaded with
 * Picasso and wrapped in a circular drawable, and a bitmap made from the user's name is used when
 * the URL is invalid or the load fails. Open or closed state is kept per position in
 * `expandState`, which is updated only by the expandable layout's pre-open and pre-close
 * callbacks. `toggleListItem` collapses the row opened last before toggling a different one. The
 * row of the user stored in `AppPreferences` is drawn green with white text.
 */
package lordario.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.listeners.DebouncedOnClickListener;
import lordario.preferences.AppPreferences;
import lordario.structures.app.UserGamifiedProfile;
import lordario.utils.BitmapUtils;
import lordario.utils.CommonUtilities;
import lordario.utils.StringUtils;

public class ListAdapterLeaderBoard extends RecyclerView.Adapter<ListAdapterLeaderBoard.LeaderBoardViewHolder> {
    private final Context context;
    private final ArrayList<UserGamifiedProfile> userGamifiedProfiles;
    /**
     * Maps an adapter position to whether its detail section is open. A position never stored
     * reads as false, because `SparseBooleanArray.get` returns false for a missing key.
     */
    private final SparseBooleanArray expandState = new SparseBooleanArray();
    /**
     * Set in `onPreOpen` to the holder opened most recently, so `toggleListItem` can collapse it.
     */
    private LeaderBoardViewHolder holderLastExpanded;
    /**
     * Before any row opens, this holds the int default 0.
     */
    private int positionLastExpanded;
    /**
     * A single timestamp shared by all rows, so the 500 ms window in `toggleListItem` applies
     * across the whole list, not per row.
     */
    private long mLastClickTime = 0;
    public ListAdapterLeaderBoard(Context context, ArrayList<UserGamifiedProfile> userGamifiedProfiles) {
        this.context = context;
        this.userGamifiedProfiles = userGamifiedProfiles;
        // Seeds false for every initial position in ascending key order, which `append` handles
        // efficiently.
        for (int i = 0; i < userGamifiedProfiles.size(); i++) {
            expandState.append(i, false);
        }
    }
    /**
     * Toggle List Item Expand Layout
     *
     * @param layout
     * @param layoutPosition
     */
    private void toggleListItem(ExpandableLinearLayout layout, int layoutPosition) {
        // Mis-clicking prevention, using threshold of 500 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            // The tap is ignored, and the timestamp is left unchanged.
            return;
        }
        // Recording the time before toggling starts the window from this accepted tap.
        mLastClickTime = SystemClock.elapsedRealtime();
        // Example: row 2 is open and row 5 is tapped more than 500 ms later, so row 2 collapses
        // and then row 5 toggles. Tapping row 2 again skips this block and the toggle closes it.
        if (positionLastExpanded >= 0 && positionLastExpanded != layoutPosition) {
            if (holderLastExpanded != null && holderLastExpanded.expandableLayoutUserInfoDetail.isExpanded())
                holderLastExpanded.expandableLayoutUserInfoDetail.collapse();
        }
        // The toggle fires `onPreOpen` or `onPreClose`, which update `expandState` and the
        // background.
        layout.toggle();
    }

    @Override
    public int getItemCount() {
        return userGamifiedProfiles.size();
    }

    @Override
    public void onBindViewHolder(final LeaderBoardViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final UserGamifiedProfile userGamifiedProfile = userGamifiedProfiles.get(position);

        CommonUtilities.log_i("AdapterforLeaderBoardList", position + " " + holder.getOldPosition() + " " + holder.getItemId() + " " + holder.getItemViewType() + " " + holder.getAdapterPosition());
        // Medals follow the list position (0, 1, 2), not the rank text, so the list order decides
        // who gets them.
        if (position < 3) {
            if (position == 0) {
                holder.tvLeaderBoardRank.setVisibility(View.GONE);
                holder.ivRankImage.setVisibility(View.VISIBLE);
                holder.ivRankImage.setImageDrawable(context.getResources().getDrawable(R.drawable.frist_one));
            } else if (position == 1) {
                holder.tvLeaderBoardRank.setVisibility(View.GONE);
                holder.ivRankImage.setVisibility(View.VISIBLE);
                holder.ivRankImage.setImageDrawable(context.getResources().getDrawable(R.drawable.second_two));
            } else if (position == 2) {
                holder.tvLeaderBoardRank.setVisibility(View.GONE);
                holder.ivRankImage.setVisibility(View.VISIBLE);
                holder.ivRankImage.setImageDrawable(context.getResources().getDrawable(R.drawable.third_three));
            }
        } else {
            // From position 3 on, the rank text view replaces the medal image.
            holder.tvLeaderBoardRank.setVisibility(View.VISIBLE);
            holder.ivRankImage.setVisibility(View.GONE);
            holder.tvLeaderBoardRank.setText(userGamifiedProfile.getRank());
        }

        // While this flag is set, RecyclerView does not rebind this holder to another position,
        // which keeps the `position` and `holder` captured by the listeners below matched.
        holder.setIsRecyclable(false);
        holder.tvLeaderBoardUserName.setText(userGamifiedProfile.getUserName());
        holder.tvLeaderBoardUserAddress.setText(userGamifiedProfile.getUserCity());
        holder.tvLeaderBoardUserPoints.setText(userGamifiedProfile.getPoints());
        holder.tvUserMiles.setText(userGamifiedProfile.getMiles());
        holder.tvUserPhotos.setText(userGamifiedProfile.getPhotos());
        holder.tvUserReviews.setText(userGamifiedProfile.getReviews());
        holder.tvUserContributions.setText(userGamifiedProfile.getContributions());

        // Only a URL that passes the check starts a Picasso request. Anything else falls through
        // to the name bitmap.
        if (StringUtils.isValidWebURL(userGamifiedProfile.getUserImageUrl())) {
            Picasso.with(context)
                    .load(userGamifiedProfile.getUserImageUrl())
                    .into(holder.ivLeaderBoardUserImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Assumes the loaded drawable is a `BitmapDrawable`, so its bitmap can
                            // be wrapped in a rounded drawable.
                            Bitmap imageBitmap = ((BitmapDrawable) holder.ivLeaderBoardUserImage.getDrawable()).getBitmap();
                            RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);
                            imageDrawable.setCircular(true);
                            // The radius is half the larger side. Example: a 200 by 150 bitmap
                            // gives a radius of 100.
                            imageDrawable.setCornerRadius(Math.max(imageBitmap.getWidth(), imageBitmap.getHeight()) / 2.0f);
                            holder.ivLeaderBoardUserImage.setImageDrawable(imageDrawable);
                        }

                        @Override
                        public void onError() {
                            // On a failed load, a bitmap made from the user's name replaces the
                            // image, and it is then made circular the same way as a loaded photo.
                            holder.ivLeaderBoardUserImage.setImageBitmap(BitmapUtils.getTextDrawableBitmap(StringUtils.getTextDawableText(userGamifiedProfile.getUserName())));
                            Bitmap imageBitmap = ((BitmapDrawable) holder.ivLeaderBoardUserImage.getDrawable()).getBitmap();
                            RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);
                            imageDrawable.setCircular(true);
                            imageDrawable.setCornerRadius(Math.max(imageBitmap.getWidth(), imageBitmap.getHeight()) / 2.0f);
                            holder.ivLeaderBoardUserImage.setImageDrawable(imageDrawable);
                        }
                    });
        } else {
            // The same name-bitmap fallback runs at once here, without a network request.
            holder.ivLeaderBoardUserImage.setImageBitmap(BitmapUtils.getTextDrawableBitmap(StringUtils.getTextDawableText(userGamifiedProfile.getUserName())));
            Bitmap imageBitmap = ((BitmapDrawable) holder.ivLeaderBoardUserImage.getDrawable()).getBitmap();
            RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), imageBitmap);
            imageDrawable.setCircular(true);
            imageDrawable.setCornerRadius(Math.max(imageBitmap.getWidth(), imageBitmap.getHeight()) / 2.0f);
            holder.ivLeaderBoardUserImage.setImageDrawable(imageDrawable);
        }
        holder.expandableLayoutUserInfoDetail.setInRecyclerView(true);
        holder.expandableLayoutUserInfoDetail.setInterpolator(new DecelerateInterpolator());
        // Restores the stored state, so a rebound row opens or closes as it was left.
        holder.expandableLayoutUserInfoDetail.setExpanded(expandState.get(position));
        holder.expandableLayoutUserInfoDetail.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                // The state is recorded before the animation runs, so a rebind during the opening
                // already reads true.
                expandState.put(position, true);
                // The profile id is turned into a string by concatenation and compared with the
                // stored id. Example: id 42 becomes "42".
                if (!AppPreferences.getInstance(context).getUserId().equals(userGamifiedProfile.getUserId() + "")) {
                    holder.relativeLayoutUserInfoRoot.setBackgroundColor(ContextCompat.getColor(context, com.telvino.R.color.selected_list_item_light_grey));
                }
                // These two fields are what `toggleListItem` checks to collapse the previous row.
                holderLastExpanded = holder;
                positionLastExpanded = position;
            }

            @Override
            public void onPreClose() {
                // Only closing clears the state. `holderLastExpanded` keeps pointing at this
                // holder.
                expandState.put(position, false);
                if (!AppPreferences.getInstance(context).getUserId().equals(userGamifiedProfile.getUserId() + "")) {
                    holder.relativeLayoutUserInfoRoot.setBackgroundColor(ContextCompat.getColor(context, com.telvino.R.color.white));
                }
            }
        });

        // The current user's row stays green whether it is open or closed, because both callbacks
        // skip it.
        if (AppPreferences.getInstance(context).getUserId().equals(userGamifiedProfile.getUserId() + "")) {
            holder.relativeLayoutUserInfoRoot.setBackgroundColor(ContextCompat.getColor(context, com.telvino.R.color.app_color_greenish));
            holder.tvLeaderBoardRank.setTextColor(context.getResources().getColor(com.telvino.R.color.white));
            holder.tvLeaderBoardUserName.setTextColor(context.getResources().getColor(com.telvino.R.color.white));
            holder.tvLeaderBoardUserAddress.setTextColor(context.getResources().getColor(com.telvino.R.color.white));
            holder.tvLeaderBoardUserPoints.setTextColor(context.getResources().getColor(com.telvino.R.color.white));
            holder.tvLabelPoints.setTextColor(context.getResources().getColor(com.telvino.R.color.white));
            holder.tvUserMiles.setTextColor(context.getResources().getColor(com.telvino.R.color.white));
            holder.tvUserPhotos.setTextColor(context.getResources().getColor(com.telvino.R.color.white));
            holder.tvUserReviews.setTextColor(context.getResources().getColor(com.telvino.R.color.white));
            holder.tvUserContributions.setTextColor(context.getResources().getColor(com.telvino.R.color.white));
            holder.tvLabelMiles.setTextColor(context.getResources().getColor(com.telvino.R.color.white));
            holder.tvLabelPhotos.setTextColor(context.getResources().getColor(com.telvino.R.color.white));
            holder.tvLabelReviews.setTextColor(context.getResources().getColor(com.telvino.R.color.white));
            holder.tvLabelContribution.setTextColor(context.getResources().getColor(com.telvino.R.color.white));
        } else {
            // For other users, the background follows the stored state: grey when open, white when
            // closed.
            holder.relativeLayoutUserInfoRoot.setBackgroundColor(expandState.get(position) ? ContextCompat.getColor(context, com.telvino.R.color.selected_list_item_light_grey) : ContextCompat.getColor(context, com.telvino.R.color.white));
        }
        // Both the summary section and the detail section toggle the row. Each has its own 500 ms
        // listener, in addition to the adapter-wide check in `toggleListItem`.
        holder.relativeLayoutUserInfoGeneral.setOnClickListener(new DebouncedOnClickListener(500) {
            @Override
            public void onDebouncedClick(View v) {
                toggleListItem(holder.expandableLayoutUserInfoDetail, position);
            }
        });
        holder.expandableLayoutUserInfoDetail.setOnClickListener(new DebouncedOnClickListener(500) {
            @Override
            public void onDebouncedClick(View v) {
                toggleListItem(holder.expandableLayoutUserInfoDetail, position);
            }
        });
    }

    @Override
    public LeaderBoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and `viewType` is not read.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_leader_board, parent, false);
        LeaderBoardViewHolder viewHolder = new LeaderBoardViewHolder(v);
        CommonUtilities.log_i("LeaderBoardlistonCreate", "" + getItemCount());
        return viewHolder;
    }

    /**
     * Holds the views of one row, looked up once by id when the holder is created.
     */
    public class LeaderBoardViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvLeaderBoardRank;
        public final ImageView ivLeaderBoardUserImage;
        public final ImageView ivRankImage;
        public final TextView tvLeaderBoardUserName;
        public final TextView tvLeaderBoardUserAddress;
        public final TextView tvLeaderBoardUserPoints;
        public final TextView tvUserMiles;
        public final TextView tvUserPhotos;
        public final TextView tvUserReviews;
        public final TextView tvUserContributions;
        public final TextView tvLabelPoints;
        public final TextView tvLabelMiles;
        public final TextView tvLabelPhotos;
        public final TextView tvLabelReviews;
        public final TextView tvLabelContribution;
        /**
         * The section whose open state is tracked in `expandState`.
         */
        public final ExpandableLinearLayout expandableLayoutUserInfoDetail;
        /**
         * The tappable summary section. Despite its name, its type is `LinearLayout`.
         */
        public final LinearLayout relativeLayoutUserInfoGeneral;
        /**
         * The row background recoloured for the current user's row and for open or closed rows.
         */
        public final RelativeLayout relativeLayoutUserInfoRoot;

        public LeaderBoardViewHolder(View itemView) {
            super(itemView);
            relativeLayoutUserInfoRoot = itemView.findViewById(R.id.rl_user_info_root);
            relativeLayoutUserInfoGeneral = itemView.findViewById(R.id.rl_user_info_general);
            expandableLayoutUserInfoDetail = itemView.findViewById(R.id.rl_user_info_detail);
            tvLeaderBoardRank = itemView.findViewById(R.id.tv_leader_board_rank);
            ivLeaderBoardUserImage = itemView.findViewById(R.id.riv_leader_board_user_image);
            ivRankImage = itemView.findViewById(R.id.tv_leader_board_rank_image);
            tvLeaderBoardUserName = itemView.findViewById(R.id.tv_leader_board_user_name);
            tvLeaderBoardUserAddress = itemView.findViewById(R.id.tv_leader_board_user_address);
            tvLeaderBoardUserPoints = itemView.findViewById(R.id.tv_leader_board_user_points);
            tvUserMiles = itemView.findViewById(R.id.tv_user_miles);
            tvUserPhotos = itemView.findViewById(R.id.tv_user_photos);
            tvUserReviews = itemView.findViewById(R.id.tv_user_reviews);
            tvUserContributions = itemView.findViewById(R.id.tv_user_contributions);
            tvLabelPoints = itemView.findViewById(R.id.lbl_leader_user_points);
            tvLabelMiles = itemView.findViewById(R.id.lbl_user_miles);
            tvLabelPhotos = itemView.findViewById(R.id.lbl_user_photos);
            tvLabelReviews = itemView.findViewById(R.id.lbl_user_reviews);
            tvLabelContribution = itemView.findViewById(R.id.lbl_user_contributions);
        }
    }
}
