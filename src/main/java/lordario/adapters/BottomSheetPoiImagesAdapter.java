package lordario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.interfaces.OnItemClickListener;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.structures.app.PlaceImage;
import lordario.utils.CommonUtilities;
import lordario.utils.StringUtils;

/**
 * Horizontal strip of a place's photos in the place details sheet. At most MAX_VISIBLE_IMAGES
 * cells are shown; when the place has more photos, the last cell shows "+N" for the photos not
 * shown, and a tap on it is reported with position POSITION_SHOW_ALL so the caller can open the
 * Photos tab. A tap on any other cell is reported with its position. No Place is passed, as the
 * adapter holds only the photos.
 */
public class BottomSheetPoiImagesAdapter extends RecyclerView.Adapter<BottomSheetPoiImagesAdapter.ImageViewHolder> {

    private static final String TAG = BottomSheetPoiImagesAdapter.class.getSimpleName();

    /**
     * Position reported for the "+N" cell.
     */
    private static final int POSITION_SHOW_ALL = -2;
    private static final int MAX_VISIBLE_IMAGES = 5;

    private final ArrayList<PlaceImage> mListImages = new ArrayList<>();
    private final OnItemClickListener mListener;
    private final Context mContext;

    /**
     * A copy of the list is kept; a null list leaves the strip empty.
     */
    public BottomSheetPoiImagesAdapter(ArrayList<PlaceImage> listImages, OnItemClickListener listener, Context context) {
        if (listImages != null) {
            mListImages.addAll(listImages);
        }
        mListener = listener;
        mContext = context;
    }

    /**
     * True when the cell at this position stands for the photos that are not shown.
     */
    private boolean isShowAllCell(int position) {
        return mListImages.size() > MAX_VISIBLE_IMAGES && position == MAX_VISIBLE_IMAGES - 1;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_sheet_poi_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        PlaceImage placeImage = mListImages.get(position);
        // The thumbnail is preferred; the full image stands in when the thumbnail URL is missing.
        String url = placeImage.getImageUrlThumb();
        if (!StringUtils.isValidString(url)) {
            url = placeImage.getImageUrl();
        }
        Context context = mContext != null ? mContext : holder.itemView.getContext();
        PicassoUtils.displayPOIImage(context, url, holder.ivImage);

        final int reportedPosition;
        if (isShowAllCell(position)) {
            // For example 8 photos: four are shown, and the fifth cell reads "+4".
            int hiddenCount = mListImages.size() - (MAX_VISIBLE_IMAGES - 1);
            holder.tvMore.setText("+" + hiddenCount);
            holder.tvMore.setVisibility(View.VISIBLE);
            reportedPosition = POSITION_SHOW_ALL;
        } else {
            holder.tvMore.setVisibility(View.GONE);
            reportedPosition = position;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.log_i(TAG, "onClick(): position " + reportedPosition);
                if (mListener != null) {
                    mListener.onItemClick(reportedPosition, null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return Math.min(mListImages.size(), MAX_VISIBLE_IMAGES);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final TextView tvMore;

        ImageViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_bottom_sheet_poi_image);
            tvMore = itemView.findViewById(R.id.tv_bottom_sheet_poi_image_more);
        }
    }
}
