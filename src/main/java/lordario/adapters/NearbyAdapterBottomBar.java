/*
 * Shows nearby places as compact rows: name, category, rating text and stars, review count,
 * closing time and one image. A tap on a row reports its position and place to the
 * OnItemClickListener given at construction. The list is held by reference, so the owner must
 * notify the adapter after changing it. Image loading falls back to a no-image drawable when it
 * fails.
 */
package lordario.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.interfaces.OnItemClickListener;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.structures.app.Place;

public class NearbyAdapterBottomBar extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<Place> mListPlaces;
    private final OnItemClickListener mListener;
    private final Context context;

    public NearbyAdapterBottomBar(ArrayList<Place> mListPlaces, OnItemClickListener mListener, Context context) {
        this.mListPlaces = mListPlaces;
        this.mListener = mListener;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder)holder;
        performItemViewCreateTasks(itemHolder, position);
        itemHolder.bind(position, mListPlaces.get(position), mListener);

    }

    @SuppressLint("SetTextI18n")
    private void performItemViewCreateTasks(ItemViewHolder holder, int position) {
        holder.tv_bs_poi_details_name.setText(mListPlaces.get(position).getName());
        holder.tv_add.setText(mListPlaces.get(position).getCategoryName());
        // The rating string is shown as given, unlike NearbyAdapter, which appends ".0". It is
        // also parsed as a float for the stars, so it has to be numeric.
        holder.tv_rating.setText(mListPlaces.get(position).getRatingValue());
        holder.tv_rating_count.setText(mListPlaces.get(position).getReviewsCount());
        holder.tv_timing.setText("Close "+mListPlaces.get(position).getOpeningHoursWorkDaysCloseTime());
        holder.rating_value.setRating(Float.valueOf(mListPlaces.get(position).getRatingValue()));

        // The try covers only image loading. Any exception there, such as an empty image URL,
        // cancels a pending load and shows the no-image picture.
        try {

            // Only the first image is used, and any further images are ignored.
            if(mListPlaces.get(position).getListImages().size()>0){
                // The no-image drawable is shown while the photo loads.
                Picasso.with(context).load(mListPlaces.get(position).getListImages().get(0).getImageUrl())
                        .placeholder(R.drawable.bg_no_image)
                        .centerCrop()
                        .into(holder.iv_img);

            } else {

                // Places without images get a fixed remote placeholder picture loaded through
                // PicassoUtils.
                PicassoUtils.displayPOIImage(context,"https://media.istockphoto.com/vectors/thumbnail-image-vector-graphic-vector-id1147544807?k=20&m=1147544807&s=612x612&w=0&h=pBhz1dkwsCMq37Udtp9sfxbjaMl27JUapoyYpQm0anc=", holder.iv_img);

            }

        } catch (Exception ex) {
            // The pending load is cancelled first so it can't later overwrite the fallback picture
            // set on the next line.
            Picasso.with(context).cancelRequest(holder.iv_img);
            holder.iv_img.setImageResource(R.drawable.bg_no_image);
        }

    }

    @Override
    public int getItemCount() {
        return mListPlaces.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_bs_poi_details_name ,tv_add, tv_rating,tv_rating_count, tv_open,  tv_timing;
        public ImageView  iv_img;
        public RatingBar rating_value;


        public ItemViewHolder(View view) {
            super(view);




            tv_bs_poi_details_name = (TextView) view.findViewById(R.id.tv_bs_poi_details_name);
            tv_add = (TextView) view.findViewById(R.id.tv_add);
            tv_rating = (TextView) view.findViewById(R.id.tv_rating);
            rating_value = (RatingBar) view.findViewById(R.id.rating_value);
            tv_rating_count = (TextView) view.findViewById(R.id.tv_rating_count);
            tv_open = (TextView) view.findViewById(R.id.tv_open);
            tv_timing = (TextView) view.findViewById(R.id.tv_timing);

            iv_img = (ImageView) view.findViewById(R.id.iv_img);



        }

        /**
         * The click handler is replaced on every bind, so a recycled row reports its current
         * position and place rather than earlier ones.
         */
        public void bind(final int position, final Place poi, final OnItemClickListener listener) {
            this.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, poi);
                }
            });
        }


    }
}
