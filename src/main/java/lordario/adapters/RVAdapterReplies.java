/*
 * Shows a fixed header view followed by a list of reply comments in a RecyclerView. Adapter
 * position 0 is always the header, so the item count is one more than the reply count and binding
 * subtracts one to find the reply. The header holder wraps the single view given to the
 * constructor and is never bound. Each reply row shows the author name, the time since posting,
 * the text and an avatar. Clicking the avatar passes the author's id, name and image to a
 * ReviewUpdateHelper.
 */
package lordario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miratix.tplmaps.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import lordario.helper.ReviewUpdateHelper;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.structures.app.Comment;
import lordario.utils.DateTimeUtils;
import lordario.utils.StringUtils;

public class RVAdapterReplies extends RecyclerView.Adapter<RVAdapterReplies.ReplyViewHolder> {

    private final Context context;
    private final View header;
    private final ArrayList<Comment> replies;
    /**
     * Built from the adapter's context and used only for avatar clicks.
     */
    private ReviewUpdateHelper reviewUpdateHelper;

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;


    /**
     * The replies list is kept by reference, not copied, so changes made to it elsewhere need a
     * matching notify call. A null header throws IllegalArgumentException.
     */
    public RVAdapterReplies(Context context, View headerView, ArrayList<Comment> replies) {
        this.context = context;

        if (headerView == null)
            throw new IllegalArgumentException("header may not be null");
        this.header = headerView;

        this.replies = replies;
        reviewUpdateHelper = new ReviewUpdateHelper(context);
    }

    private void onUserImageClicked(Comment commentObject, View v) {
        reviewUpdateHelper.reviewUserImageClicked(commentObject.getUserId(), commentObject.getUserName(), commentObject.getUserProfileImg());
    }

    /**
     * The position is an index into the replies list, from 0 to its size; any other value makes
     * ArrayList.add throw IndexOutOfBoundsException.
     */
    public void add(int position, Comment comment) {
        replies.add(position, comment);
        // Reply i sits at adapter position i + 1, after the header.
        notifyItemInserted(position + 1);
    }

    @Override
    public int getItemCount() {
        // The extra one is the header, so an empty reply list still gives a count of 1.
        return replies.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(ReplyViewHolder viewHolder, int localPosition) {
        if (isHeader(localPosition))
            return;
        // Converts the adapter position to a list index: position 3 reads replies.get(2).
        final int itemPos = localPosition - 1;

        Comment data = replies.get(itemPos);
        viewHolder.tvUserName.setText(data.getUserName());
        // Minutes since the comment time, turned into a localized duration, then prefixed with "-
        // " and followed by the "ago" string.
        int dateFormatted = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(data.getCommentTime());
        String dateFormattedReadable = "- " + DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(context, dateFormatted, true) + context.getString(R.string.str_ago);
        viewHolder.tvDateTimeVotes.setText(dateFormattedReadable);
        viewHolder.tvReplyDesc.setText(data.getComment());
        // A value that is not a web URL falls back to the placeholder drawable. Setting it
        // explicitly keeps a recycled holder from showing the previous avatar.
        if (StringUtils.isValidWebURL(data.getUserProfileImg()))
            PicassoUtils.displayImage(context, data.getUserProfileImg(), viewHolder.rivUserImage);
        else
            viewHolder.rivUserImage.setImageResource(R.drawable.side_profilephoto_unknown);
        // The listener is replaced on every bind, so it always refers to the reply now shown.
        viewHolder.rivUserImage.setOnClickListener(view -> {
            onUserImageClicked(data, view);
        });
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header type reuses the one header view instead of inflating a layout.
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            return new ReplyViewHolder(this.header);
        }
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_review_reply, parent, false);
        return new ReplyViewHolder(v);
    }

    // Return true if the view at the given position is a header.
    // Only the first position holds the header.
    private boolean isHeader(int localPosition) {
        return (localPosition == 0);
    }

    /**
     * Serves both view types; for the header, the lookups find whatever views with these ids the
     * header contains.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvUserName;
        public final TextView tvDateTimeVotes;
        public final TextView tvReplyDesc;

        public final CircleImageView rivUserImage;

        public ReplyViewHolder(View v) {
            super(v);
            tvUserName = (TextView) v.findViewById(R.id.tv_reply_user_name);
            tvDateTimeVotes = (TextView) v.findViewById(R.id.tv_review_datetime);
            tvReplyDesc = (TextView) v.findViewById(R.id.tv_reply_desc);

            rivUserImage = (CircleImageView) v.findViewById(R.id.riv_reply_user_image);
        }
    }

}
