/*
 * Renders nearby places as cards. Each card shows name, category, rating, closing time, travel
 * time and up to three photos, plus buttons for a main action, more photos, calling and sharing.
 * Taps go to the OnItemClickListener with the place and a code: the row position for the card, -1
 * for bs_fab and -2 for the view-more text. Calling splits the place's phone string on semicolons
 * and lets the user pick one number in a dialog before dialing. A place with no images shows the
 * drawable named by categoryType in all three photo slots.
 */
package lordario.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.miratix.tplmaps.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lordario.interfaces.OnItemClickListener;
import lordario.libPackages.imageLoader.PicassoUtils;
import lordario.structures.app.Place;
import lordario.utils.CommonUtilities;
import lordario.utils.DialerUtils;
import lordario.utils.IntentUtils;

public class NearbyAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<Place> mListPlaces;
    private final OnItemClickListener mListener;
    private final Context context;
    /**
     * Used as a drawable resource name for places without images, so it has to name a drawable in
     * this app's resources.
     */
    private final String categoryType;
    /**
     * Holds the most recent phone picker dialog. Each callPhone call replaces it.
     */
    private AlertDialog mAlertDialog;

    public NearbyAdapter(ArrayList<Place> mListPlaces, OnItemClickListener mListener, Context context , String categoryType) {
        this.mListPlaces = mListPlaces;
        this.mListener = mListener;
        this.context = context;
        this.categoryType = categoryType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_category_poi_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder)holder;
        // Text, images and buttons are set first. bind then attaches the whole-card click handler.
        performItemViewCreateTasks(itemHolder, position);
        itemHolder.bind(position, mListPlaces.get(position), mListener);
    }

    @SuppressLint("SetTextI18n")
    private void performItemViewCreateTasks(ItemViewHolder holder, final int position) {


        holder.tv_bs_poi_details_name.setText(mListPlaces.get(position).getName());
        holder.tv_desc.setText(mListPlaces.get(position).getCategoryName());
        // ".0" is appended to the rating, so "4" reads "4.0". The same string is parsed as a float
        // for the stars, so it has to be numeric.
        holder.tv_rating.setText(mListPlaces.get(position).getRatingValue() + ".0");
        holder.tv_rating_count.setText(mListPlaces.get(position).getReviewsCount());
        holder.tv_timing.setText("Closes "+mListPlaces.get(position).getOpeningHoursWorkDaysCloseTime());
        holder.rb_value.setRating(Float.valueOf(mListPlaces.get(position).getRatingValue()));

        // Clipping to the outline makes each photo follow its view's background shape, such as
        // rounded corners.
        holder.iv_img.setClipToOutline(true);
        holder.iv_img2.setClipToOutline(true);
        holder.iv_img3.setClipToOutline(true);

        // This starts hidden and is shown again only when a third image exists, because a recycled
        // card may still have it visible.
        holder.tv_viewMore.setVisibility(View.GONE);


        if (mListPlaces.get(position).getListImages().size() > 0) {

            // Pending loads into the second and third slots are cancelled and the slots cleared.
            // This stops a recycled card from keeping or later receiving an earlier place's photos
            // when this place has fewer images.
            Picasso.with(context).cancelRequest(holder.iv_img2);
            Picasso.with(context).cancelRequest(holder.iv_img3);
            holder.iv_img2.setImageDrawable(null);
            holder.iv_img3.setImageDrawable(null);
            PicassoUtils.displayPOIImage(context, mListPlaces.get(position).getListImages().get(0).getImageUrl(), holder.iv_img);
            // The image count decides which slots fill. One image fills the first slot, two fill
            // two slots, and three or more fill all three and reveal the view-more link.
            if (mListPlaces.get(position).getListImages().size() > 1) {
                PicassoUtils.displayPOIImage(context, mListPlaces.get(position).getListImages().get(1).getImageUrl(), holder.iv_img2);
            }

            if (mListPlaces.get(position).getListImages().size() > 2) {
                holder.tv_viewMore.setVisibility(View.VISIBLE);
                PicassoUtils.displayPOIImage(context, mListPlaces.get(position).getListImages().get(2).getImageUrl(), holder.iv_img3);

            }

        } else {
            // The drawable is looked up by name at run time. A categoryType of "hotel", for
            // example, resolves "@drawable/hotel" in this app's package.
            String uri = "@drawable/" + categoryType;
            int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
            Drawable res = context.getResources().getDrawable(imageResource);

            holder.iv_img.setImageDrawable(res);
            holder.iv_img2.setImageDrawable(res);
            holder.iv_img3.setImageDrawable(res);
        }

        // Travel time is shown only when present. Otherwise the view is hidden so a recycled card
        // doesn't show a stale value.
        if (mListPlaces.get(position).getTimeDistance() != null) {
            holder.timeDistance.setVisibility(View.VISIBLE);
            holder.timeDistance.setText(mListPlaces.get(position).getTimeDistance());
        } else {
            holder.timeDistance.setVisibility(View.GONE);
        }

        holder.bs_fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is captured at bind time. The code -1 tells the listener this came
                // from the bs_fab button rather than the card.
                mListener.onItemClick(-1, mListPlaces.get(position));
            }
        });

        holder.tv_viewMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onItemClick(-2, mListPlaces.get(position));
            }
        });

        holder.cv_call_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A phone string that is only whitespace counts as empty and shows a not-available
                // toast instead of the picker.
                if (TextUtils.isEmpty(mListPlaces.get(position).getPhone().trim())) {
                    CommonUtilities.toastShort(context, context.getString(R.string.not_available));
                } else {
                    callPhone(mListPlaces.get(position).getPhone());
                }
            }
        });




        holder.cv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only places of type poi whose key isn't "-1" are shared as a point of interest.
                // Anything else, including a poi with key -1, is shared as a dropped pin. Both
                // comparisons ignore case.
                if (mListPlaces.get(position).getType().equalsIgnoreCase("poi") && !mListPlaces.get(position).getFKey().equalsIgnoreCase("-1")) {
                    IntentUtils.sharePoi(context, mListPlaces.get(position));
                } else {
                    IntentUtils.shareDroppedPin(context, mListPlaces.get(position));
                }
            }
        });
    }






    private void callPhone(String phoneStr){

        // "111;222" yields two choices, and a string with no semicolon yields one.
        final List<String> phones = Arrays.asList(phoneStr.split(";"));
        String[] phoneArray = phones.toArray(new String[phones.size()]);

        DialogInterface.OnClickListener onClickForEditTextDialog = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        ListView lw = ((AlertDialog)dialog).getListView();
                        // The single-choice list starts with index 0 checked, so tapping Call
                        // without choosing dials the first number.
                        int checkedItem = lw.getCheckedItemPosition();
                        DialerUtils.dial(context, phones.get(checkedItem));
                        break;
                }
            }
        };

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        AlertDialog.Builder builder = alertDialogBuilder.setTitle(context.getString(R.string.select_number))
                .setPositiveButton(context.getString(R.string.call), onClickForEditTextDialog)
                .setNegativeButton(context.getString(R.string.cancel), onClickForEditTextDialog)
                .setSingleChoiceItems(phoneArray, 0, null)
                .setCancelable(true);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    @Override
    public int getItemCount() {
        return mListPlaces.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public CardView bs_fab, cv_call_bottom, cv_share;
        public TextView tv_bs_poi_details_name ,tv_desc, tv_rating,timeDistance,tv_rating_count, tv_timing,tv_viewMore;
        public ImageView  iv_img ,iv_img2,iv_img3;
        public RatingBar rb_value;
        public ImageView iv_fav;

        public ItemViewHolder(View view) {
            super(view);


            tv_bs_poi_details_name = (TextView) view.findViewById(R.id.tv_bs_poi_details_name);
            tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            tv_rating = (TextView) view.findViewById(R.id.tv_rating);
            timeDistance = (TextView) view.findViewById(R.id.txt_time);
            tv_rating_count = (TextView) view.findViewById(R.id.tv_rating_count);
            tv_timing = (TextView) view.findViewById(R.id.tv_timing);
            iv_img = (ImageView) view.findViewById(R.id.iv_img1);
            iv_img2 = (ImageView) view.findViewById(R.id.iv_img2);
            iv_img3 = (ImageView) view.findViewById(R.id.iv_img3);
            bs_fab = (CardView) view.findViewById(R.id.bs_fab);
            cv_call_bottom = (CardView) view.findViewById(R.id.cv_call_bottom);
            cv_share = (CardView) view.findViewById(R.id.cv_share);

            tv_viewMore = (TextView) view.findViewById(R.id.tv_viewMore);
            iv_fav = (ImageView) view.findViewById(R.id.iv_fav);
            rb_value = (RatingBar) view.findViewById(R.id.rb_poi);

        }

        /**
         * The card click passes the row position as its code. A position is never negative, so it
         * can't be confused with the -1 and -2 button codes.
         */
        public void bind(final int position, final Place place, final OnItemClickListener listener) {
            this.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, place);
                }
            });
        }


    }
}
