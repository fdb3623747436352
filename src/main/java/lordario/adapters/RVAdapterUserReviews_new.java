/*
 * Feeds a ListView with user reviews using the layout resource passed in, which must contain the
 * two text views and the rating bar looked up here. Each row shows the review's location name, its
 * review text and its rating. A row view is inflated only when no view is offered for reuse.
 */
package lordario.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.structures.app.Reviews;

public class RVAdapterUserReviews_new extends ArrayAdapter<Reviews> {


    private ArrayList<Reviews> reviewsArray;
    private Activity mContext;
    private int mResource;

    public RVAdapterUserReviews_new(@NonNull Activity context, int resource, @NonNull ArrayList<Reviews> objects) {
        super(context, resource, objects);

        // This is the same list handed to the ArrayAdapter superclass, and getView reads rows from
        // it.
        this.reviewsArray = objects;
        mContext = context;
        mResource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Reuses the recycled view when one is given and inflates only otherwise.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(mResource, parent, false);
        }

        Reviews review = reviewsArray.get(position);

        TextView tvAddress = (TextView) convertView.findViewById(R.id.tv_search_result_list_name);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_search_result_list_address);
        RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.rb_palce);

        tvAddress.setText(review.getLocname());
        tvName.setText(review.getReview());
        // The rating is stored as a string, so a non-numeric value throws NumberFormatException
        // and null throws NullPointerException.
        ratingBar.setRating(Float.parseFloat(review.getRating()));

        return convertView;
    }

    /**
     * Both overrides only delegate to ArrayAdapter.
     */
    @Override
    public void add(@Nullable Reviews object) {
        super.add(object);
    }

    @Override
    public void addAll(Reviews... items) {
        super.addAll(items);
    }
}
