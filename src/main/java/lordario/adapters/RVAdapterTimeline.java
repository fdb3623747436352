/*
 * Shows a list of Place records as a timeline of user activity. Each item's Timeline data type
 * ordinal is also its RecyclerView view type. DATE_HEADER items inflate a header layout that shows
 * the month; every other type inflates a shared row layout whose POI, review-text and audio
 * sections are shown or hidden by type. Binding goes from onBindViewHolder through
 * settingViewsAndListeners to setViews, which picks the icon, title and subtitle and hands them to
 * setBasicViews. Audio review rows register listeners, keyed by the audio URL, on one
 * AudioPlayerHelper shared by the whole adapter, and the play button's tag stores its current
 * state.
 */
package lordario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miratix.tplmaps.R;

import java.util.ArrayList;

import lordario.helper.AudioPlayerHelper;
import lordario.structures.app.Place;
import lordario.structures.app.Timeline;
import lordario.utils.CommonUtilities;
import lordario.utils.ConversionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.StringUtils;

public class RVAdapterTimeline extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag used when logging a null item.
     */
    private static final String TAG = RVAdapterTimeline.class.getSimpleName();

    /**
     * Held by reference; add and updateItem insert into this same list.
     */
    private ArrayList<Place> mDataSet;
    private final Context mContext;
    /**
     * One player helper serves every audio row in the list.
     */
    private final AudioPlayerHelper audioPlayerHelper;

    public RVAdapterTimeline(Context context, ArrayList<Place> dataSet) {
        mContext = context;
        mDataSet = dataSet;
        audioPlayerHelper = new AudioPlayerHelper(context);
    }

    /**
     * The views that get looked up depend on the view type. A date header sets only tvTitle. Only
     * text and audio review types fill the POI, review and audio fields; other types leave them
     * null, so setViews may touch them only in the review branches.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle, tvSubtitle, tvDate;
        public ImageView ivIcon;

        public LinearLayout llPoi;
        public LinearLayout llReviewText;
        public TextView tvCategory, tvReviews, tvRating, tvPhotos;
        public TextView tvReviewText;
        public RelativeLayout rlTimelineAudioReview;
        public FloatingActionButton fabAudioControl;
        public SeekBar sbAudio;
        public TextView tvTimeElpased, tvTotalTime;

        private ItemViewHolder(View itemView, int itemViewType) {
            super(itemView);

            // Compares with the ordinal because getItemViewType returns the data type as the view
            // type.
            if (itemViewType == Timeline.TimelineDataType.DATE_HEADER.ordinal()) {
                tvTitle = itemView.findViewById(R.id.tvTimelineDateHeader);
            }
            else {
                ivIcon = itemView.findViewById(R.id.ivTimelineIcon);
                tvTitle = itemView.findViewById(R.id.tvTimelineTitle);
                tvSubtitle = itemView.findViewById(R.id.tvTimelineSubTitle);
                tvDate = itemView.findViewById(R.id.tvTimelineDate);

                llPoi = itemView.findViewById(R.id.llTimelinePoi);
                llReviewText = itemView.findViewById(R.id.llTimelineReviewText);

                // Both sections start hidden and are shown only for the two review types.
                llPoi.setVisibility(View.GONE);
                llReviewText.setVisibility(View.GONE);

                if (itemViewType == Timeline.TimelineDataType.ADD_TEXT_REVIEW.ordinal() || itemViewType == Timeline.TimelineDataType.ADD_AUDIO_REVIEW.ordinal()) {
                    llPoi.setVisibility(View.VISIBLE);
                    tvCategory = itemView.findViewById(R.id.tvTimelineCategory);
                    tvReviews = itemView.findViewById(R.id.tvTimelineReviews);
                    tvRating = itemView.findViewById(R.id.tvTimelineRating);
                    tvPhotos = itemView.findViewById(R.id.tvTimelinePhotos);


                    llReviewText.setVisibility(View.VISIBLE);
                    tvReviewText = itemView.findViewById(R.id.tvTimelineReviewText);

                    rlTimelineAudioReview = itemView.findViewById(R.id.rlTimelineAudioReview);
                    fabAudioControl = itemView.findViewById(R.id.fabTimelineControl);
                    fabAudioControl.setScaleType(ImageView.ScaleType.CENTER);
                    sbAudio = itemView.findViewById(R.id.sbTimelineProgress);
                    tvTimeElpased = itemView.findViewById(R.id.tvTimelineTimeElapsed);
                    tvTotalTime = itemView.findViewById(R.id.tvTimelineTotalTime);

                }

            }
        }
    }

    /**
     * Runs once the audio is prepared. It shows the duration from the helper as the total and
     * resets the elapsed label to 0.
     */
    private void setAudioDurationLabels(AudioPlayerHelper audioPlayerHelper, String audiourl, final ItemViewHolder itemViewHolder) {
        int duration = audioPlayerHelper.getPlaybackDuration(audiourl);
        String totalTimeLabel = duration + " " + mContext.getString(R.string.str_sec);
        itemViewHolder.tvTotalTime.setText(totalTimeLabel);
        String timeElapsedLabel = 0 + " " + mContext.getString(R.string.str_sec);
        itemViewHolder.tvTimeElpased.setText(timeElapsedLabel);
    }

    private void updatePlayButtonState(final ItemViewHolder itemViewHolder, String state) {
        setPlayButtonState(itemViewHolder.fabAudioControl, state);
    }

    /**
     * Every bind uses the adapter's one AudioPlayerHelper, so a rebind replaces the player and
     * listeners kept for the audio URL. The button starts in the "pause" state (play icon) until
     * playback reports a change.
     */
    private void initAudioControl(final ItemViewHolder itemViewHolder, String audiourl) {
        // The icon for "pause" is a play arrow, so a new row looks stopped.
        setPlayButtonState(itemViewHolder.fabAudioControl, "pause");
        // The seek bar is passed to the helper so that it can drive progress for this URL.
        audioPlayerHelper.loadAudio(audiourl, itemViewHolder.sbAudio);
        // The tag holds the current state, "play" or "pause", which lets the helper decide whether
        // to start or stop playback.
        itemViewHolder.fabAudioControl.setOnClickListener(view -> {
            audioPlayerHelper.handlePlayback(audiourl, (String) itemViewHolder.fabAudioControl.getTag());
        });
        audioPlayerHelper.addAudioPreparedListener(audiourl, () -> {
            setAudioDurationLabels(audioPlayerHelper, audiourl, itemViewHolder);
        });
        audioPlayerHelper.addPlayButtonStateChangeListener(audiourl, newState -> {
            updatePlayButtonState(itemViewHolder, newState);
        });
        // Fills the elapsed label with the progress value and a fixed suffix.
        audioPlayerHelper.addAudioProgressListener(audiourl, progress -> {
            String timeElapsed = progress + " Sec";
            itemViewHolder.tvTimeElpased.setText(timeElapsed);
        });



    }

    /**
     * Fills the fields shared by every non-header row. The date label joins the values for the
     * "EEE" and "dd" patterns with ", ".
     */
    private void setBasicViews(ItemViewHolder itemViewHolder, int icon, String title, String subtitle, String datetimecreated) {
        itemViewHolder.ivIcon.setImageResource(icon);
        itemViewHolder.tvTitle.setText(title);
        itemViewHolder.tvSubtitle.setText(subtitle);
        String date = "";
        String day = DateTimeUtils.getFormatValueFromDate(datetimecreated, "EEE");
        String value = DateTimeUtils.getFormatValueFromDate(datetimecreated, "dd");
        date = day + ", " + value;
        itemViewHolder.tvDate.setText(date);
    }

    /**
     * The tag records the playback state and the icon shows the opposite action: while playing
     * ("play") a pause icon is shown. Any other string leaves the button unchanged.
     */
    private void setPlayButtonState(FloatingActionButton fabAudioControl, String state) {
        switch (state) {
            case "play":
                fabAudioControl.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pause));
                fabAudioControl.setTag("play");
                break;
            case "pause":
                fabAudioControl.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_play_arrow));
                fabAudioControl.setTag("pause");
                break;
        }
    }

    /**
     * The type checks are separate ifs, but an item has only one data type, so at most one branch
     * runs. If no branch matches, the icon stays -1 and the title and subtitle stay empty.
     */
    private void setViews(ItemViewHolder itemViewHolder, Place data) {

        if (data.getTimeline().getDataType() == Timeline.TimelineDataType.DATE_HEADER.ordinal()) {
            // Header holders have no icon, subtitle or date views, so the method returns here and
            // skips setBasicViews.
            String month = DateTimeUtils.getMonthYearStringFromDateString(data.getTimeline().getDateTimeCreated(), "MM-yyyy");

            itemViewHolder.tvTitle.setText(month);
            return;
        }


        int icon = -1;
        String title = "";
        String subtitle = "";

        if (data.getTimeline().getDataType() == Timeline.TimelineDataType.SEARCH_PHRASE.ordinal()) {
            icon = R.drawable.ic_search_grey;
            title = "\"" + data.getName() + "\"";
            // The bounds string is split on "<>" and the first and third parts are kept: "a<>b<>c"
            // gives "a...c". Fewer than three parts throws ArrayIndexOutOfBoundsException.
            String[] boundingString = data.getBounds().split("<>");
            subtitle = boundingString[0] + "..." + boundingString[2];
        }
        if (data.getTimeline().getDataType() == Timeline.TimelineDataType.NAVIGATION_1KM.ordinal()) {
            icon = R.drawable.ic_near_me_grey;
            title = data.getName();
            // Without a usable address, the subtitle is built from sub-area, area, city, province
            // and country.
            if (StringUtils.isValidString(data.getAddress())) subtitle = data.getAddress();
            else
                subtitle = StringUtils.concatenateStrings(data.getSubArea(), data.getArea(), data.getCityName(), data.getProvince(), data.getCountry());
        }
        if (data.getTimeline().getDataType() == Timeline.TimelineDataType.POI_VIEW_ON_EXPAND.ordinal()) {
            icon = R.drawable.ic_location_grey;
            title = data.getName();
            subtitle = data.getAddress();

        }

        if (data.getTimeline().getDataType() == Timeline.TimelineDataType.ADD_TEXT_REVIEW.ordinal()) {

            // A text review counts as deleted only when it has no valid description and both its
            // foreign key and id are "-1". The title is then greyed and all detail sections are
            // hidden.
            if (!StringUtils.isValidString(data.getDescription()) && data.getFKey().equals("-1") && data.getId().equals("-1")) {
                itemViewHolder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black_50));
                title = mContext.getString(R.string.deleted_content);
                itemViewHolder.llPoi.setVisibility(View.GONE);
                itemViewHolder.llReviewText.setVisibility(View.GONE);
                itemViewHolder.rlTimelineAudioReview.setVisibility(View.GONE);
                subtitle = "";
            } else {
                // A holder that showed a deleted review gets its colour and sections back.
                itemViewHolder.tvTitle.setTextColor(ContextCompat.getColor(mContext, com.telvino.R.color.black));
                itemViewHolder.llPoi.setVisibility(View.VISIBLE);
                itemViewHolder.llReviewText.setVisibility(View.VISIBLE);
                title = data.getName();
                if (StringUtils.isValidString(data.getAddress())) subtitle = data.getAddress();
                else
                    subtitle = StringUtils.concatenateStrings(data.getSubArea(), data.getArea(), data.getCityName(), data.getProvince(), data.getCountry());

                itemViewHolder.tvCategory.setText(data.getSubCategoryName());
                // The counts are strings parsed with Integer.parseInt, so a non-numeric value
                // throws NumberFormatException. A count of zero hides its labels.
                if (Integer.parseInt(data.getReviewsCount()) > 0) {
                    itemViewHolder.tvReviews.setVisibility(View.VISIBLE);
                    itemViewHolder.tvRating.setVisibility(View.VISIBLE);
                    itemViewHolder.tvReviews.setText(data.getReviewsCount());
                    itemViewHolder.tvRating.setText(data.getRatingValue());
                } else {
                    itemViewHolder.tvReviews.setVisibility(View.GONE);
                    itemViewHolder.tvRating.setVisibility(View.GONE);
                }
                if (Integer.parseInt(data.getPhotosCount()) > 0) {
                    itemViewHolder.tvPhotos.setVisibility(View.VISIBLE);
                    itemViewHolder.tvPhotos.setText(data.getPhotosCount());
                } else
                    itemViewHolder.tvPhotos.setVisibility(View.GONE);

                // Text reviews never show the audio player, whether or not they have a
                // description.
                if (StringUtils.isValidString(data.getDescription())) {
                    itemViewHolder.tvReviewText.setText("\"" + data.getDescription() + "\"");
                    itemViewHolder.tvReviewText.setVisibility(View.VISIBLE);
                    itemViewHolder.rlTimelineAudioReview.setVisibility(View.GONE);
                } else {
                    itemViewHolder.tvReviewText.setVisibility(View.GONE);
                    itemViewHolder.rlTimelineAudioReview.setVisibility(View.GONE);

                }
            }

            icon = R.drawable.ic_edit_grey;
        }
        if (data.getTimeline().getDataType() == Timeline.TimelineDataType.ADD_AUDIO_REVIEW.ordinal()) {


            icon = R.drawable.ic_mic_grey;

            // For audio reviews the description holds the audio URL. An invalid one is treated as
            // deleted content.
            if (!StringUtils.isValidString(data.getDescription())) {
                itemViewHolder.tvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black_50));
                title = mContext.getString(R.string.deleted_content);
                itemViewHolder.llPoi.setVisibility(View.GONE);
                itemViewHolder.llReviewText.setVisibility(View.GONE);
                itemViewHolder.rlTimelineAudioReview.setVisibility(View.GONE);
                subtitle = "";

            } else {
                // A holder that showed a deleted review gets its colour and sections back.
                itemViewHolder.tvTitle.setTextColor(ContextCompat.getColor(mContext, com.telvino.R.color.black));
                itemViewHolder.llPoi.setVisibility(View.VISIBLE);
                itemViewHolder.llReviewText.setVisibility(View.VISIBLE);
                title = data.getName();
                if (StringUtils.isValidString(data.getAddress())) subtitle = data.getAddress();
                else
                    subtitle = StringUtils.concatenateStrings(data.getSubArea(), data.getArea(), data.getCityName(), data.getProvince(), data.getCountry());

                itemViewHolder.tvCategory.setText(data.getSubCategoryName());
                // Counts are shown here without checking for zero. An audio row's holder is never
                // reused for a text review, because the view type equals the data type, so
                // visibility set in the text branch does not carry over.
                itemViewHolder.tvReviews.setText(data.getReviewsCount());
                itemViewHolder.tvRating.setText(data.getRatingValue());
                itemViewHolder.tvPhotos.setText(data.getPhotosCount());

                itemViewHolder.tvReviewText.setVisibility(View.GONE);
                itemViewHolder.rlTimelineAudioReview.setVisibility(View.VISIBLE);
                // Attaches the player for this URL; the listeners it registers update this holder.
                initAudioControl(itemViewHolder, data.getDescription());

            }

        }
        if (data.getTimeline().getDataType() == Timeline.TimelineDataType.ADD_PLACE.ordinal()) {
            icon = R.drawable.ic_add_location;
            title = data.getName();
            subtitle = data.getAddress();

        }
        if (data.getTimeline().getDataType() == Timeline.TimelineDataType.EDIT_PLACE.ordinal()) {
            title = data.getName();
            // Edited places always use the joined area parts and ignore the address.
            subtitle = StringUtils.concatenateStrings(data.getSubArea(), data.getArea(), data.getCityName(), data.getProvince(), data.getCountry());
            icon = R.drawable.ic_edit_grey;
        }

        if (data.getTimeline().getDataType() == Timeline.TimelineDataType.FAV_DROP_PIN.ordinal()) {

            // The subtitle is the raw y and x values joined as "y, x".
            itemViewHolder.tvTitle.setTextColor(data != null ? ContextCompat.getColor(mContext, com.telvino.R.color.black) : ContextCompat.getColor(mContext, R.color.black_50));
            title = data != null ? data.getName() : mContext.getString(R.string.deleted_content);
            subtitle = data != null ? data.getY() + ", " + data.getX() : "";
            icon = R.drawable.ic_star;
        }
        if (data.getTimeline().getDataType() == Timeline.TimelineDataType.FAV_POI.ordinal()) {
            itemViewHolder.tvTitle.setTextColor(data != null ? ContextCompat.getColor(mContext, com.telvino.R.color.black) : ContextCompat.getColor(mContext, R.color.black_50));
            title = data != null ? data.getName() : mContext.getString(R.string.deleted_content);
            // Same as drop pins, but each coordinate goes through ConversionUtils with 6 decimal
            // places.
            subtitle = data != null ? ConversionUtils.getStringUptoDecimalPlaces(data.getY(), 6) + ", " + ConversionUtils.getStringUptoDecimalPlaces(data.getX(), 6) : "";
            icon = R.drawable.ic_star;
        }
        if (data.getTimeline().getDataType() == Timeline.TimelineDataType.LIVE_LOCATION_SHARE.ordinal()) {
            icon = R.drawable.ic_person_pin_grey;
            // Live location shares show a fixed string and no subtitle.
            title = mContext.getString(R.string.you_shared_location);
            subtitle = "";

        }

        // Every non-header type ends here, so the icon, title, subtitle and date are always set
        // for rows.
        setBasicViews(itemViewHolder, icon, title, subtitle, data.getTimeline().getDateTimeCreated());
    }

    private void settingViewsAndListeners(ItemViewHolder itemViewHolder, int position) {

        // A position outside the list makes get throw; a null element is only logged and the row
        // is left unbound.
        Place data = getItem(position);
        if (data == null) {
            CommonUtilities.log_e(TAG, "Data object is null");
            return;
        }


        setViews(itemViewHolder, data);

    }

    public void add(Place item) {
        // New items go to the top, and the existing items shift down by one position.
        mDataSet.add(0, item);
        notifyItemInserted(0);
    }

    public Place getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // the timeline data type of the item serves as its view type
        return mDataSet.get(position).getTimeline().getDataType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // We know that the only view holder is ItemViewHolder
        if (holder instanceof ItemViewHolder) {
            settingViewsAndListeners((ItemViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewtype determines which layout the view holder inflates
        if (viewType == Timeline.TimelineDataType.DATE_HEADER.ordinal()) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_timeline_date_header, parent, false), viewType);
        } else {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_timeline, parent, false), viewType);
        }
    }

    /**
     * Inserts at the given position and shifts the item there, and those after it, down one place;
     * nothing is replaced.
     */
    public void updateItem(int position, Place item) {
        mDataSet.add(position, item);
        notifyItemInserted(position);
    }

}
