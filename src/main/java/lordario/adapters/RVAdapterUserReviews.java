/*
 * Binds a list of Place objects into a RecyclerView for a user profile screen, with the mode
 * string given at construction deciding what each row shows. In "action_favorite_places" mode,
 * adapter position 0 is a header row, so every item position sits one above its list index. In the
 * contributions mode a row shows the contribution status and its age. In the reviews mode a row
 * loads the user's review from the local database and shows it as text or as a voice clip played
 * through one shared AudioPlayerHelper. In the check-ins mode a row shows its age. Row buttons
 * open a detail bottom sheet, share, or start navigation, and add, remove and updateItem edit the
 * caller's list in place and notify the view.
 */
package lordario.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentFavorites;
import com.miratix.tplmaps.FragmentNavigation;
import com.miratix.tplmaps.FragmentUserPlaces;
import com.miratix.tplmaps.FragmentUserProfileScore;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import lordario.helper.AudioPlayerHelper;
import lordario.interfaces.OnItemClickListener;
import lordario.listeners.DebouncedOnClickListener;
import lordario.structures.app.Place;
import lordario.structures.app.Review;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.IntentUtils;
import lordario.utils.LatLngUtils;
import lordario.utils.StringUtils;

/**
 * Uses two view types: TYPE_HEADER only at position 0 in favorites mode, and TYPE_ITEM for every
 * place row.
 */
public class RVAdapterUserReviews extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * Kept by reference, not copied, so add, remove and updateItem change the caller's list, and
     * the header passes this same list on.
     */
    private final ArrayList<Place> mListPlaces;
    /**
     * Compared by exact string against the mode keys used throughout the adapter; any other value
     * gets the plain item layout with navigate and share shown.
     */
    private final String mAction;
    private final OnItemClickListener mListener;
    /**
     * Only checked for null, to decide whether the header row gets its click handler.
     */
    private final FragmentUserProfileScore mFragment;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * One helper serves every row; the per-row listeners below are registered under the review's
     * voice URL, which is how callbacks find the matching row's views.
     */
    private final AudioPlayerHelper audioPlayerHelper;

    public RVAdapterUserReviews(FragmentUserProfileScore fragment, Context context, String action, ArrayList<Place> listPlaces, OnItemClickListener listener) {
        mFragment = fragment;
        mAction = action;
        mListPlaces = listPlaces;
        mListener = listener;
        mContext = context;
        audioPlayerHelper = new AudioPlayerHelper(mContext);
    }

    /**
     * Maps an adapter position to a list index. In favorites mode the header takes position 0, so
     * position 3 reads index 2. The header position never reaches here, because it is bound as a
     * header.
     */
    private Place getItem(int position) {
        if (mAction.equals("action_favorite_places")) {
            return mListPlaces.get(position - 1); // Adjust for header
        }
        return mListPlaces.get(position);
    }

    private boolean isPositionHeader(int position) {
        return position == 0 && mAction.equals("action_favorite_places"); // Header should only be shown for "action_favorite_places"
    }

    /**
     * The header click opens FragmentFavorites with the whole list as a parcelable array, added
     * under FragmentUserPlaces' simple class name. An empty list shows a toast instead, and with
     * no fragment the row gets no handler at all.
     */
    private void performHeaderViewCreateTasks(final HeaderViewHolder headerViewHolder) {
        if (mFragment != null) {
            headerViewHolder.llFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   if(mListPlaces.size()>0)
                   {
                       Bundle args = new Bundle();
                       FragmentFavorites fragment = new FragmentFavorites();
                       args.putParcelableArrayList("list",mListPlaces);
                       fragment.setArguments(args);
                       ActivityMain.addUserFragmentActivity(fragment, FragmentUserPlaces.class.getSimpleName());
                   }
                   else {
                       Toast.makeText(mContext,"You don't have any favorite item",Toast.LENGTH_SHORT).show();
                   }

                }
            });
        }
    }

    /**
     * Fills one place row in a fixed order: common fields, then pin-or-POI counts, then the
     * mode-specific sections, then the button listeners. Holders are reused, so each section sets
     * visibility explicitly on both branches.
     */
    private void performItemViewCreateTasks(final ItemViewHolder itemViewHolder, int position) {
        final Place place = getItem(position);
        itemViewHolder.cvItemMain.setVisibility(View.VISIBLE);
        itemViewHolder.tvPlaceName.setText(place.getName());
        itemViewHolder.tvCatName.setText(place.getSubCategoryName());
        // The rating string must be numeric, because Float.parseFloat throws NumberFormatException
        // for null, empty or non-numeric text.
        itemViewHolder.rb_palce.setRating(Float.parseFloat(place.getRatingValue()));
        String address = place.getAddress();
        if (StringUtils.isValidString(address)) {
            itemViewHolder.tvPlaceAddress.setVisibility(View.VISIBLE);
            itemViewHolder.tvPlaceAddress.setText(address);
        } else {
            itemViewHolder.tvPlaceAddress.setVisibility(View.GONE);
        }
        // For a "fav_pins" entry the counts row is hidden. If the pin's name is not already a
        // lat/lng, the address line shows y then x to six decimals, cut rather than rounded by
        // RoundingMode.DOWN; for example, 31.5204789 becomes "31.520478".
        if (place.getFavoriteTypeTag().equalsIgnoreCase("fav_pins")) {
            itemViewHolder.rlCounts.setVisibility(View.GONE);
            DecimalFormat df = new DecimalFormat("#0.000000");
            df.setRoundingMode(RoundingMode.DOWN);
            if (!LatLngUtils.isValidLatLng(place.getName())) {
                itemViewHolder.tvPlaceAddress.setVisibility(View.VISIBLE);
                itemViewHolder.tvPlaceAddress.setText(StringUtils.concatenateStrings(df.format(place.getY()), df.format(place.getX())));
            }
        } else {
            // Skipped in the reviews mode, which sets the same three count rows itself further
            // down.
            if (!mAction.equals("action_drawer_header_reviews")) {
                // Shows the rating only for a POI whose rating is a valid string above zero. For
                // example, "4.5" is shown. "0" fails the outer test and is hidden. An empty value
                // passes the outer test but fails the inner one, so it is hidden too. The parse
                // runs only after the validity check passes.
                if (place.getType().equalsIgnoreCase("poi") && (!StringUtils.isValidString(place.getRatingValue()) || !(Double.parseDouble(place.getRatingValue()) <= 0))) {
                    if (StringUtils.isValidString(place.getRatingValue())) {
                        itemViewHolder.llRating.setVisibility(View.VISIBLE);
                        itemViewHolder.tvRatingCount.setText(place.getRatingValue());
                    } else {
                        itemViewHolder.llRating.setVisibility(View.GONE);
                    }
                } else {
                    itemViewHolder.llRating.setVisibility(View.GONE);
                }
                // The reviews count is parsed whenever the type is "poi", so it must be numeric
                // there. For example, "12" shows "12", and "0" hides the row. Non-POI rows skip
                // the parse through short-circuiting.
                if (place.getType().equalsIgnoreCase("poi") && (!(Double.parseDouble(place.getReviewsCount()) <= 0))) {
                    if (StringUtils.isValidString(place.getReviewsCount())) {
                        itemViewHolder.llReviews.setVisibility(View.VISIBLE);
                        itemViewHolder.tvReviewsCount.setText(place.getReviewsCount());
                    } else {
                        itemViewHolder.llReviews.setVisibility(View.GONE);
                    }
                } else {
                    itemViewHolder.llReviews.setVisibility(View.GONE);
                }
                // Photos appear only when the count is valid and parses to an int above zero. For
                // example, "3" shows the row, while an empty or "0" value hides it.
                if (place.getType().equalsIgnoreCase("poi") && (!StringUtils.isValidString(place.getPhotosCount()) || !(Double.parseDouble(place.getPhotosCount()) <= 0))) {
                    if (StringUtils.isValidString(place.getPhotosCount()) && Integer.parseInt(place.getPhotosCount()) > 0) {
                        itemViewHolder.llPhotos.setVisibility(View.VISIBLE);
                        itemViewHolder.tvPhotoCount.setText(place.getPhotosCount());
                    } else {
                        itemViewHolder.llPhotos.setVisibility(View.GONE);
                    }
                } else {
                    itemViewHolder.llPhotos.setVisibility(View.GONE);
                }
            }
        }

        // Contributions mode shows the age line and sets the status text and colour from the
        // contributed POI status; the four cases map to pending, rejected, not approved and
        // approved.
        if (mAction.equals("action_drawer_header_contributions")) {
            itemViewHolder.rlStatus.setVisibility(View.GONE);
            itemViewHolder.tvReviewDateTime.setVisibility(View.VISIBLE);
            switch (place.getContributedPOIStatus()) {
                case "Pending":
                    itemViewHolder.tvStatus.setText(mContext.getResources().getString(R.string.poi_contribution_status_pending));
                    itemViewHolder.tvStatus.setTextColor(mContext.getResources().getColor(com.telvino.R.color.label_pending_color)); //Pending
                    break;
                case "Rejected": //red
                    itemViewHolder.tvStatus.setText(mContext.getResources().getString(R.string.poi_contribution_status_rejected));
                    itemViewHolder.tvStatus.setTextColor(mContext.getResources().getColor(com.telvino.R.color.app_color_red));
                    break;
                case "Not Approved": //red
                    itemViewHolder.tvStatus.setText(mContext.getResources().getString(R.string.poi_contribution_status_not_approved));
                    itemViewHolder.tvStatus.setTextColor(mContext.getResources().getColor(com.telvino.R.color.app_color_red));
                    break;
                case "Approved": //green
                    itemViewHolder.tvStatus.setText(mContext.getResources().getString(R.string.poi_contribution_status_approved));
                    itemViewHolder.tvStatus.setTextColor(mContext.getResources().getColor(com.telvino.R.color.app_color_greenish));
                    break;
            }
            // The age is the number of minutes since dateModified, turned into a localized
            // hours/minutes string with the "ago" string appended.
            int timeDiff = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(place.getDateModified());
            String timeString = DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(mContext, timeDiff, false) + mContext.getString(R.string.str_ago);
            itemViewHolder.tvReviewDateTime.setText(timeString);
        } else {
            itemViewHolder.tvReviewDateTime.setVisibility(View.GONE);
            itemViewHolder.rlStatus.setVisibility(View.GONE);
        }
        // Reviews mode shows the detail button, the review text and the age, and hides navigate
        // and share. The user's review for this place is read from the local database handler on
        // every bind.
        if (mAction.equals("action_drawer_header_reviews")) {
            itemViewHolder.tvDetail.setVisibility(View.VISIBLE);
            itemViewHolder.tvReviewText.setVisibility(View.VISIBLE);
            itemViewHolder.tvReviewDateTime.setVisibility(View.VISIBLE);
            itemViewHolder.tvNavigate.setVisibility(View.GONE);
            itemViewHolder.tvShare.setVisibility(View.GONE);
            final Review review = MyApplication.getInstance().getDatabaseHandler().getReviewForUser(place.getId());
            int timeDiff = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(review.getDateTimeModified());
            String timeString = DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(mContext, timeDiff, false) + mContext.getString(R.string.str_ago);
            itemViewHolder.tvReviewDateTime.setText(timeString);
            // Text takes precedence over voice. The voice player appears only when the text is
            // empty and a voice URL is valid. Its button is reset to the "pause" state, which
            // shows the play icon, and the audio is loaded into the helper together with this
            // row's seek bar.
            if (StringUtils.isValidString(review.getText())) {
                itemViewHolder.tvReviewText.setVisibility(View.VISIBLE);
                itemViewHolder.rlReviewVoice.setVisibility(View.GONE);
                itemViewHolder.tvReviewText.setText(review.getText());
            } else if (StringUtils.isValidString(review.getVoiceInputUrl())) {
                itemViewHolder.tvReviewText.setVisibility(View.GONE);
                itemViewHolder.rlReviewVoice.setVisibility(View.VISIBLE);
                setPlayButtonState(itemViewHolder.fabPlayVoiceInputReview, "pause");
                audioPlayerHelper.loadAudio(review.getVoiceInputUrl(), itemViewHolder.sbVoiceInputReview);
            } else {
                itemViewHolder.tvReviewText.setVisibility(View.GONE);
                itemViewHolder.rlReviewVoice.setVisibility(View.GONE);
            }
            // The button's tag holds its current state, as set by setPlayButtonState, and is
            // passed on so the helper can decide whether to start or pause this URL.
            itemViewHolder.fabPlayVoiceInputReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioPlayerHelper.handlePlayback(review.getVoiceInputUrl(), (String) itemViewHolder.fabPlayVoiceInputReview.getTag());
                }
            });

            // Callbacks are registered only for voice-only reviews and are keyed by URL. When the
            // audio is prepared, the total duration is shown and the elapsed time resets to 0. A
            // state change swaps the button icon, and progress updates the elapsed seconds.
            if (!StringUtils.isValidString(review.getText()) && StringUtils.isValidString(review.getVoiceInputUrl())) {
                audioPlayerHelper.addAudioPreparedListener(review.getVoiceInputUrl(), new AudioPlayerHelper.IAudioPrepared() {
                    @Override
                    public void onAudioPrepared() {
                        String totalTime = audioPlayerHelper.getPlaybackDuration(review.getVoiceInputUrl()) + " " + mContext.getString(R.string.str_sec);
                        itemViewHolder.tvVoiceTimeTotal.setText(totalTime);
                        String timeElapsed = "0 " + mContext.getString(R.string.str_sec);
                        itemViewHolder.tvVoiceTimeElapsed.setText(timeElapsed);
                    }
                });
                audioPlayerHelper.addPlayButtonStateChangeListener(review.getVoiceInputUrl(), new AudioPlayerHelper.IPlayButtonStateChange() {
                    @Override
                    public void onPlayButtonStateChange(String state) {
                        setPlayButtonState(itemViewHolder.fabPlayVoiceInputReview, state);
                    }
                });
                audioPlayerHelper.addAudioProgressListener(review.getVoiceInputUrl(), new AudioPlayerHelper.IAudioProgress() {
                    @Override
                    public void onAudioProgress(int timeElapsed) {
                        String timeElapsedStr = timeElapsed + " Sec";
                        itemViewHolder.tvVoiceTimeElapsed.setText(timeElapsedStr);
                    }
                });
            }
            // Same rating, reviews and photos rules as the block above, repeated here because that
            // block is skipped in this mode; Double.valueOf is auto-unboxed for the comparison.
            if (place.getType().equalsIgnoreCase("poi") && (!StringUtils.isValidString(place.getRatingValue()) || !(Double.valueOf(place.getRatingValue()) <= 0))) {
                if (StringUtils.isValidString(place.getRatingValue())) {
                    itemViewHolder.llRating.setVisibility(View.VISIBLE);
                    itemViewHolder.tvRatingCount.setText(place.getRatingValue());
                } else {
                    itemViewHolder.llRating.setVisibility(View.GONE);
                }
            } else {
                itemViewHolder.llRating.setVisibility(View.GONE);
            }

            if (place.getType().equalsIgnoreCase("poi") && (!(Double.valueOf(place.getReviewsCount()) <= 0))) {
                if (StringUtils.isValidString(place.getReviewsCount())) {
                    itemViewHolder.llReviews.setVisibility(View.VISIBLE);
                    itemViewHolder.tvReviewsCount.setText(place.getReviewsCount());
                } else {
                    itemViewHolder.llReviews.setVisibility(View.GONE);
                }
            } else {
                itemViewHolder.llReviews.setVisibility(View.GONE);
            }
            if (place.getType().equalsIgnoreCase("poi") && (!StringUtils.isValidString(place.getPhotosCount()) || !(Double.parseDouble(place.getPhotosCount()) <= 0))) {
                if (StringUtils.isValidString(place.getPhotosCount()) && Integer.parseInt(place.getPhotosCount()) > 0) {
                    itemViewHolder.llPhotos.setVisibility(View.VISIBLE);
                    itemViewHolder.tvPhotoCount.setText(place.getPhotosCount());
                } else {
                    itemViewHolder.llPhotos.setVisibility(View.GONE);
                }
            } else {
                itemViewHolder.llPhotos.setVisibility(View.GONE);
            }
        } else {
            // Every mode other than reviews hides the detail button and review text and shows
            // navigate and share.
            itemViewHolder.tvDetail.setVisibility(View.GONE);
            itemViewHolder.tvReviewText.setVisibility(View.GONE);
            itemViewHolder.tvNavigate.setVisibility(View.VISIBLE);
            itemViewHolder.tvShare.setVisibility(View.VISIBLE);
        }

        // Check-ins show their age, computed the same way as for contributions, from the place's
        // dateModified.
        if (mAction.equals("action_drawer_header_check_ins")) {
            itemViewHolder.tvReviewDateTime.setVisibility(View.VISIBLE);
            int timeDiff = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(place.getDateModified());
            String timeString = DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(mContext, timeDiff, false) + mContext.getString(R.string.str_ago);
            itemViewHolder.tvReviewDateTime.setText(timeString);
        }

        // Clicks are debounced at 500 ms. Any playing audio is paused before the place detail
        // bottom sheet opens.
        itemViewHolder.tvDetail.setOnClickListener(new DebouncedOnClickListener(500L) {
            @Override
            public void onDebouncedClick(View view) {
                pauseCurrentPlayingAudio();
                showBottomSheet(place);
            }
        });

        // Logs an analytics event, then shares a "poi" as a POI and any other type as a dropped
        // pin.
        itemViewHolder.tvShare.setOnClickListener(new DebouncedOnClickListener(500L) {
            @Override
            public void onDebouncedClick(View view) {
                MyApplication.sendActionEvent("ShareDeepLink Favorite","ShareDeepLink_Feature");
                if (place.getType().equalsIgnoreCase("poi")) {
                    IntentUtils.sharePoi(mContext, place);
                } else {
                    IntentUtils.shareDroppedPin(mContext, place);
                }
            }
        });

        // The analytics label is favorites for the favorites mode and contributions for every
        // other mode. Navigation opens only after the connectivity check passes, with the place
        // passed as the parcelable destination.
        itemViewHolder.tvNavigate.setOnClickListener(new DebouncedOnClickListener(500L) {
            @Override
            public void onDebouncedClick(View view) {
                if (mAction.equals("action_favorite_places")) {
                    MyApplication.sendActionEvent("Navigation through favorite places list", "Navigation_Feature");
                } else {
                    MyApplication.sendActionEvent("Navigation through contributions", "Navigation_Feature");
                }
                if (ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
                    Fragment fragmentNavigation = new FragmentNavigation();
                    Bundle args = new Bundle();
                    args.putString("key_action", "action_navigation_from_search_list_item");
                    args.putParcelable("key_navigation_to_object", place);
                    fragmentNavigation.setArguments(args);
                    ActivityMain.addUserFragmentActivity(fragmentNavigation, FragmentNavigation.class.getSimpleName());
                }
            }
        });
    }

    /**
     * The tag records the state and the icon shows the next action: "pause" shows the play arrow
     * and "play" shows the pause icon. Any other string leaves the button unchanged.
     */
    private void setPlayButtonState(FloatingActionButton fabPlay, String state) {
        switch (state) {
            case "pause":
                fabPlay.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_play_arrow));
                fabPlay.setTag("pause");
                break;
            case "play":
                fabPlay.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pause));
                fabPlay.setTag("play");
                break;
            default:
        }
    }

    /**
     * Builds a collapsed detail sheet for the place. mContext is cast to ActivityMain, so the
     * adapter must be created with that activity as its context.
     */
    private void showBottomSheet(Place place) {
        UserMapSearchResultDetailActivity userMapSearchResultDetailActivity = new UserMapSearchResultDetailActivity();
        userMapSearchResultDetailActivity.setTitle(place.getName());
        userMapSearchResultDetailActivity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        userMapSearchResultDetailActivity.setPlace(place);
        ((ActivityMain) mContext).onSearchResultDetailForMapView(userMapSearchResultDetailActivity);
    }

    /**
     * The same position is used as the list index and as the notified adapter position.
     */
    public void add(int position, Place item) {
        mListPlaces.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * In favorites mode the header adds one row, so 5 places give 6 rows, and an empty list still
     * shows the header. Other modes give exactly one row per place.
     */
    @Override
    public int getItemCount() {
        if (mAction.equals("action_favorite_places")) {
            return mListPlaces.size() + 1; // +1 if header should be shown
        }
        return mListPlaces.size(); // No +1 if no header
    }

    /**
     * Returns TYPE_HEADER only for position 0 in favorites mode; every other position is an item.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position) && mAction.equals("action_favorite_places")) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * Dispatches by holder class. Item rows are filled first, then given a row click handler that
     * carries the adapter position and the place at the header-adjusted index.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            performHeaderViewCreateTasks((HeaderViewHolder) holder);
        } else if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            performItemViewCreateTasks((ItemViewHolder) holder, position);

            if (mAction.equals("action_favorite_places")) {
                itemViewHolder.bind(position, mListPlaces.get(position - 1), mListener); // Adjust for header
            }

            else
            {
                itemViewHolder.bind(position, mListPlaces.get(position), mListener);
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header layout is only inflated in favorites mode. Any view type other than these two
        // cases returns null.
        if (mAction.equals("action_favorite_places") && viewType == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_home_work_locations, parent, false));
        } else if (viewType == TYPE_ITEM) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_review, parent, false));
        }
        return null;
    }

    /**
     * Public so callers outside the adapter can stop playback; it delegates to the shared helper
     * behind a null guard.
     */
    public void pauseCurrentPlayingAudio() {
        if( audioPlayerHelper == null ) {
            return;
        }
        audioPlayerHelper.pauseCurrentPlayingAudio();
    }

    /**
     * The position serves as both the list index and the notified adapter position.
     */
    public void remove(int position) {
        mListPlaces.remove(position); // Remove item from your dataset
        notifyItemRemoved(position);  // Notify the adapter that an item has been removed
    }

    /**
     * Moves a place to the top by removing the entry at the position and inserting the given item
     * at index 0, with two notifications. For example, position 3 in [A,B,C,D] with D' gives
     * [D',A,B,C].
     */
    public void updateItem(int position, Place item) {
        // Remove the item from the list
        mListPlaces.remove(position);

        // Notify the adapter that the item has been removed
        notifyItemRemoved(position);
        // Add the item back to the top of the list
        mListPlaces.add(0, item);

        // Notify the adapter that the item has been inserted at the top
        notifyItemInserted(0);
    }

    /**
     * Caches the row views looked up from layout_user_review so binding does not search the tree
     * again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private final CardView cvItemMain;
        private final TextView tvPlaceName;
        private final TextView tvPlaceAddress;
        private final TextView tvNavigate;
        private final TextView tvShare;
        private final TextView tvDetail;
        private final TextView tvReviewDateTime;
        private final TextView tvReviewText;
        private final TextView tvVoiceTimeElapsed;
        private final TextView tvVoiceTimeTotal;
        private final RelativeLayout rlReviewVoice;
        private final FloatingActionButton fabPlayVoiceInputReview;
        private final SeekBar sbVoiceInputReview;
        private final RatingBar rb_palce;
        private final RelativeLayout rlStatus;
        private final RelativeLayout rlCounts;
        private final TextView tvStatus;
        private final TextView tvCatName;
        private final LinearLayout llReviews;
        private final LinearLayout llPhotos;
        private final LinearLayout llRating;
        private final TextView tvReviewsCount;
        private final TextView tvRatingCount;
        private final TextView tvPhotoCount;

        /**
         * The click handler reports the position and place captured when the row was bound.
         */
        public void bind(final int position, final Place place, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, place);
                }
            });
        }

        /**
         * The status row, detail button, review text and age start hidden, and binding shows them
         * per mode.
         */
        private ItemViewHolder(View view) {
            super(view);
            cvItemMain = view.findViewById(R.id.cv_item_search_main);
            tvPlaceName = view.findViewById(R.id.tv_search_result_list_name);
            tvPlaceAddress = view.findViewById(R.id.tv_search_result_list_address);
            tvNavigate = view.findViewById(R.id.tv_search_result_list_navigate);
            tvShare = view.findViewById(R.id.tv_search_result_list_share);
            tvDetail = view.findViewById(R.id.tv_search_result_list_detail);
            tvReviewDateTime = view.findViewById(R.id.tv_search_result_list_review_datetime);
            tvReviewText = view.findViewById(R.id.tv_search_result_list_review_text);
            tvVoiceTimeElapsed = view.findViewById(R.id.tv_voice_time_elapsed);
            tvVoiceTimeTotal = view.findViewById(R.id.tv_voice_time_total);
            rlReviewVoice = view.findViewById(R.id.rl_review_voice);
            fabPlayVoiceInputReview = view.findViewById(R.id.fab_play_voice_input_review);
            // Centres the play and pause icons inside the floating button.
            fabPlayVoiceInputReview.setScaleType(ImageView.ScaleType.CENTER);
            sbVoiceInputReview = view.findViewById(R.id.sb_voice_input_review);
            rb_palce = view.findViewById(R.id.rb_palce);
            rlStatus = view.findViewById(R.id.rl_search_result_list_contributed_place_status);
            rlCounts = view.findViewById(R.id.rl_search_result_list_counts);
            tvStatus = view.findViewById(R.id.tv_status);
            tvCatName = view.findViewById(R.id.tv_search_result_list_cat);
            llReviews =  view.findViewById(R.id.ll_result_reviews);
            llPhotos =  view.findViewById(R.id.ll_result_photos);
            llRating =  view.findViewById(R.id.ll_result_rating);
            tvReviewsCount = view.findViewById(R.id.tv_search_result_list_reviews);
            tvRatingCount = view.findViewById(R.id.tv_search_result_list_rating);
            tvPhotoCount = view.findViewById(R.id.tv_photos_count);
            rlStatus.setVisibility(View.GONE);
            tvDetail.setVisibility(View.GONE);
            tvReviewText.setVisibility(View.GONE);
            tvReviewDateTime.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the home, office and favorites views of the header layout; in this adapter only llFav
     * gets a click handler.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivHomeOverflowMenu, ivOfficeOverflowMenu;
        private final TextView tvHomeDesc, tvOfficeDesc;
        private final LinearLayout llHome, llOffice,llFav;

        private HeaderViewHolder(View view) {
            super(view);
            tvHomeDesc = view.findViewById(R.id.tv_home_desc);
            tvOfficeDesc = view.findViewById(R.id.tv_office_desc);
            ivHomeOverflowMenu = view.findViewById(R.id.iv_home_overflow_menu);
            ivOfficeOverflowMenu = view.findViewById(R.id.iv_office_overflow_menu);
            llHome = view.findViewById(R.id.ll_favorite_item_home);
            llOffice = view.findViewById(R.id.ll_favorite_item_office);
            llFav = view.findViewById(R.id.llFav);
        }
    }
}
