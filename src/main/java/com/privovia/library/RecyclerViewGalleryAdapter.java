package com.privovia.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Square thumbnail cells for the gallery grid. Each cell shows its thumbnail with a spinner while
 * it loads and, when the item has one, an "added by" strip tinted from the photo's palette. A tap
 * reports the cell's current adapter position.
 */
public class RecyclerViewGalleryAdapter extends RecyclerView.Adapter<RecyclerViewGalleryAdapter.ViewHolder> {
    // FIELDS
    private final int paletteColorType = PaletteType.DARK_MUTED.ordinal();
    private final Context mContext;
    private final ArrayList<Item> mItems = new ArrayList<Item>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Side of a square cell in pixels: the screen width less the gaps between columns, divided by
     * the span count. For example 1080 px, 2 columns and spacing 15 give 532.
     */
    private final int mCellSize;

    // LOGIC
    /**
     * The context must be an Activity, as the cell size is taken from its screen width. A null
     * items array leaves the grid empty.
     */
    public RecyclerViewGalleryAdapter(Context context, Item[] items) {
        mContext = context;
        if (items != null)
            mItems.addAll(Arrays.asList(items));
        ImageGallery gallery = ImageGallery.with(context);
        int spanCount = Math.max(1, gallery.getSpanCount());
        int totalSpacing = gallery.getCellSpacing() * (spanCount - 1);
        mCellSize = Math.max(1, (DeviceUtils.getScreenWidth(context) - totalSpacing) / spanCount);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Removes the cell at this position; an out-of-range position is ignored. Later cells move up
     * by one, which keeps them in step with the gallery arrays after the same removal there.
     */
    public void removeAt(int position) {
        if (position < 0 || position >= mItems.size())
            return;
        mItems.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mItems.size() - position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_image, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = mCellSize;
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Item item = mItems.get(position);
        holder.pbLoading.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,
                ImageGallery.with(mContext).getColorResProgressBarLoading())));

        final boolean hasAddedBy = item.addedBy != null && item.addedBy.trim().length() > 0;
        if (hasAddedBy) {
            holder.tvAddedBy.setVisibility(View.VISIBLE);
            holder.tvAddedBy.setText(mContext.getString(R.string.added_by) + item.addedBy);
            holder.tvAddedBy.setBackgroundColor(0x99000000);
        } else {
            holder.tvAddedBy.setVisibility(View.GONE);
        }

        // An empty path loads nothing and leaves the cell blank.
        if (TextUtils.isEmpty(item.imageUrl)) {
            holder.pbLoading.setVisibility(View.GONE);
            holder.ivImage.setImageDrawable(null);
        } else {
            holder.pbLoading.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(item.imageUrl.trim()).resize(mCellSize, mCellSize).centerCrop()
                    .into(holder.ivImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pbLoading.setVisibility(View.GONE);
                            Drawable drawable = holder.ivImage.getDrawable();
                            if (hasAddedBy && drawable instanceof BitmapDrawable) {
                                Palette.from(((BitmapDrawable) drawable).getBitmap()).generate(new Palette.PaletteAsyncListener() {
                                    public void onGenerated(Palette palette) {
                                        int pos = holder.getAdapterPosition();
                                        if (pos == RecyclerView.NO_POSITION || pos >= mItems.size() || mItems.get(pos) != item)
                                            return;
                                        int color = getStripColor(palette);
                                        if (color != 0)
                                            holder.tvAddedBy.setBackgroundColor(color);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError() {
                            holder.pbLoading.setVisibility(View.GONE);
                        }
                    });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION)
                    mOnItemClickListener.onItemClick(adapterPosition);
            }
        });
    }

    /**
     * The swatch of paletteColorType with its alpha lowered so the photo shows through; 0 when the
     * palette has no such swatch.
     */
    private int getStripColor(Palette palette) {
        int color;
        if (paletteColorType == PaletteType.VIBRANT.ordinal())
            color = palette.getVibrantColor(0);
        else if (paletteColorType == PaletteType.LIGHT_VIBRANT.ordinal())
            color = palette.getLightVibrantColor(0);
        else if (paletteColorType == PaletteType.DARK_VIBRANT.ordinal())
            color = palette.getDarkVibrantColor(0);
        else if (paletteColorType == PaletteType.MUTED.ordinal())
            color = palette.getMutedColor(0);
        else if (paletteColorType == PaletteType.LIGHT_MUTED.ordinal())
            color = palette.getLightMutedColor(0);
        else
            color = palette.getDarkMutedColor(0);
        if (color == 0)
            return 0;
        return (color & 0x00FFFFFF) | 0xCC000000;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final ProgressBar pbLoading;
        final TextView tvAddedBy;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_gallery_image);
            pbLoading = (ProgressBar) itemView.findViewById(R.id.pb_gallery_image);
            tvAddedBy = (TextView) itemView.findViewById(R.id.tv_gallery_added_by);
        }
    }
}
