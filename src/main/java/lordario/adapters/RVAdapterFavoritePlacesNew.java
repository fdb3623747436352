/*
 * Feeds a RecyclerView with a list of Place objects, and the layout of each row depends on the
 * action string passed to the constructor. For "action_favorite_places" an extra header row sits
 * at position 0, so item count, view type and list lookups all shift positions by one; other
 * actions map positions straight onto the list. Binding an item sets visibility and text from the
 * place's favourite tag, its type and the action (contributions, reviews, check-ins), and wires
 * debounced detail, share and navigate clicks. One AudioPlayerHelper owned by the adapter plays
 * voice reviews, and listeners keyed by review URL update the row that registered them.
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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentFavorites;
import com.miratix.tplmaps.FragmentNavigation;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import lordario.callback.FavoritesOnItemClickListener;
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

public class RVAdapterFavoritePlacesNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FavoritesOnItemClickListener {
    // Constants for view types
    private static final int TYPE_HEADER = 0;
    /**
     * Returned by getItemViewType and read back in onCreateViewHolder to pick between the
     * home/work header layout and the favorite item layout.
     */
    private static final int TYPE_ITEM = 1;

    private final FragmentFavorites mFragment;
    /**
     * Mode switch compared by exact string equality across the adapter: "action_favorite_places",
     * "action_drawer_header_contributions", "action_drawer_header_reviews" and
     * "action_drawer_header_check_ins" each change what a row shows.
     */
    private final String mAction;
    /**
     * The same list object the caller passed in; add, remove and updateItem mutate it in place and
     * then notify the RecyclerView.
     */
    private final ArrayList<Place> mListPlaces;
    /**
     * Receives row taps through ItemViewHolder.bind, with the adapter position and the Place bound
     * at that time.
     */
    private final OnItemClickListener mListener;
    private final Context mContext;
    /**
     * Shared by every row, so only this one helper tracks which voice review is loaded or playing.
     */
    private final AudioPlayerHelper audioPlayerHelper;

    // Constructor for initializing the adapter
    public RVAdapterFavoritePlacesNew(FragmentFavorites fragment, Context context, String action, ArrayList<Place> listPlaces, OnItemClickListener listener) {
        this.mFragment = fragment;
        this.mAction = action;
        this.mListPlaces = listPlaces;
        this.mListener = listener;
        this.mContext = context;
        // The helper is built from the same context used for strings and drawables.
        this.audioPlayerHelper = new AudioPlayerHelper(mContext);
    }

    // Get the Place item from the list, adjusting for header if necessary
    private Place getItem(int position) {
        // In favourites mode adapter position 0 is the header, so position 1 maps to list index 0;
        // with three places, positions 1 to 3 read indexes 0 to 2.
        return mAction.equals("action_favorite_places") ? mListPlaces.get(position - 1) : mListPlaces.get(position);
    }

    // Check if the position is the header based on action
    private boolean isPositionHeader(int position) {
        // Only favourites mode has a header, so position 0 in any other mode is a normal item.
        return position == 0 && mAction.equals("action_favorite_places");
    }

    // Bind header view
    private void performHeaderViewCreateTasks(HeaderViewHolder headerViewHolder) {
        // Hide header
        headerViewHolder.llHeader.setVisibility(View.GONE);

        // Set up even though llHeader is hidden above, so the header row takes no visible space.
        headerViewHolder.iv_fav_show_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showBottomSheet1();
            }
        });
    }

    // Bind item view
    private void performItemViewCreateTasks(ItemViewHolder itemViewHolder, int position) {
        // Uses the header-adjusted lookup, so the index matches the one bind receives from
        // onBindViewHolder.
        final Place place = getItem(position);

        // Rows are recycled, so every visibility is set again on each bind instead of relying on
        // the previous state.
        itemViewHolder.cvItemMain.setVisibility(View.VISIBLE);
        itemViewHolder.tvPlaceName.setText(place.getName());
        itemViewHolder.tvCatName.setText(place.getSubCategoryName());

        // Handle place address
        String address = place.getAddress();
        // An invalid address hides the line, unless the dropped-pin branch below puts coordinates
        // in it.
        if (StringUtils.isValidString(address)) {
            itemViewHolder.tvPlaceAddress.setVisibility(View.VISIBLE);
            itemViewHolder.tvPlaceAddress.setText(address);
        } else {
            itemViewHolder.tvPlaceAddress.setVisibility(View.GONE);
        }

        // Handle different favorite types
        if (place.getFavoriteTypeTag().equalsIgnoreCase("fav_pins")) {
            itemViewHolder.rlCounts.setVisibility(View.GONE);
            // Six decimals with RoundingMode.DOWN truncate toward zero instead of rounding:
            // 31.5204987 prints as 31.520498.
            DecimalFormat df = new DecimalFormat("#0.000000");
            df.setRoundingMode(RoundingMode.DOWN);

            // Show the pin points
            if (!LatLngUtils.isValidLatLng(place.getName())) {
                itemViewHolder.tvPlaceAddress.setVisibility(View.VISIBLE);
                itemViewHolder.tvPlaceAddress.setText(StringUtils.concatenateStrings(df.format(place.getY()), df.format(place.getX())));
            }
        } else {
            // The reviews mode sets the same three counts further down, so they are skipped here.
            if (!mAction.equals("action_drawer_header_reviews")) {
                // Handle display of rating, reviews, and photos counts
                if (place.getType().equalsIgnoreCase("poi") && (!StringUtils.isValidString(place.getRatingValue()) || !(Double.parseDouble(place.getRatingValue()) <= 0.0))) {
                    if (StringUtils.isValidString(place.getRatingValue())) {
                        itemViewHolder.llRating.setVisibility(View.VISIBLE);
                        itemViewHolder.tvRatingCount.setText(place.getRatingValue());
                    } else {
                        itemViewHolder.llRating.setVisibility(View.GONE);
                    }
                } else {
                    itemViewHolder.llRating.setVisibility(View.GONE);
                }

                // Same filter as the rating: a review count shows only for a "poi" whose count
                // parses above zero.
                if (place.getType().equalsIgnoreCase("poi") && (!StringUtils.isValidString(place.getReviewsCount()) || !(Double.parseDouble(place.getReviewsCount()) <= 0.0))) {
                    if (StringUtils.isValidString(place.getReviewsCount())) {
                        itemViewHolder.llReviews.setVisibility(View.VISIBLE);
                        itemViewHolder.tvReviewsCount.setText(place.getReviewsCount());
                    } else {
                        itemViewHolder.llReviews.setVisibility(View.GONE);
                    }
                } else {
                    itemViewHolder.llReviews.setVisibility(View.GONE);
                }

                if (place.getType().equalsIgnoreCase("poi") && (!StringUtils.isValidString(place.getPhotosCount()) || !(Double.parseDouble(place.getPhotosCount()) <= 0.0))) {
                    // Photos also pass through Integer.parseInt, so the count must be a whole
                    // number; "3" shows, "0" hides.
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

        // Contributed places
        if (mAction.equals("action_drawer_header_contributions")) {
            itemViewHolder.rlStatus.setVisibility(View.GONE);
            itemViewHolder.tvReviewDateTime.setVisibility(View.VISIBLE);
            String status = place.getContributedPOIStatus();

            // Handle different contribution statuses
            switch (status) {
                case "Rejected":
                    itemViewHolder.tvStatus.setText(mContext.getResources().getString(R.string.poi_contribution_status_rejected));
                    itemViewHolder.tvStatus.setTextColor(mContext.getResources().getColor(com.telvino.R.color.app_color_red));
                    break;
                case "Pending":
                    itemViewHolder.tvStatus.setText(mContext.getResources().getString(R.string.poi_contribution_status_pending));
                    itemViewHolder.tvStatus.setTextColor(mContext.getResources().getColor(com.telvino.R.color.label_pending_color));
                    break;
                case "Not Approved":
                    itemViewHolder.tvStatus.setText(mContext.getResources().getString(R.string.poi_contribution_status_not_approved));
                    itemViewHolder.tvStatus.setTextColor(mContext.getResources().getColor(com.telvino.R.color.app_color_red));
                    break;
                case "Approved":
                    itemViewHolder.tvStatus.setText(mContext.getResources().getString(R.string.poi_contribution_status_approved));
                    itemViewHolder.tvStatus.setTextColor(mContext.getResources().getColor(com.telvino.R.color.app_color_greenish));
                    break;
            }

            // Elapsed minutes between the place's modified time and now, formatted into a
            // localized duration and followed by the "ago" string.
            int minutesDiff = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(place.getDateModified());
            String formattedTime = DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(mContext, minutesDiff, false) + mContext.getString(R.string.str_ago);
            itemViewHolder.tvReviewDateTime.setText(formattedTime);
        } else {
            // Other modes hide both views here; the reviews and check-ins branches below show the
            // date again where they need it.
            itemViewHolder.tvReviewDateTime.setVisibility(View.GONE);
            itemViewHolder.rlStatus.setVisibility(View.GONE);
        }

        // Reviewed places
        if (mAction.equals("action_drawer_header_reviews")) {
            itemViewHolder.tvDetail.setVisibility(View.VISIBLE);
            itemViewHolder.tvReviewText.setVisibility(View.VISIBLE);
            itemViewHolder.tvReviewDateTime.setVisibility(View.VISIBLE);
            itemViewHolder.tvNavigate.setVisibility(View.GONE);
            itemViewHolder.tvShare.setVisibility(View.GONE);
            Review review = MyApplication.getInstance().getDatabaseHandler().getReviewForUser(place.getId());
            // The age shown comes from the review's modified time, not the place's.
            int minutesDiff = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(review.getDateTimeModified());
            String formattedTime = DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(mContext, minutesDiff, false) + mContext.getString(R.string.str_ago);
            itemViewHolder.tvReviewDateTime.setText(formattedTime);

            // Text takes precedence: a voice review is offered only when the text is empty and a
            // voice URL exists.
            if (StringUtils.isValidString(review.getText())) {
                itemViewHolder.tvReviewText.setVisibility(View.VISIBLE);
                itemViewHolder.rlReviewVoice.setVisibility(View.GONE);
                itemViewHolder.tvReviewText.setText(review.getText());
            } else {
                if (StringUtils.isValidString(review.getVoiceInputUrl())) {
                    itemViewHolder.tvReviewText.setVisibility(View.GONE);
                    itemViewHolder.rlReviewVoice.setVisibility(View.VISIBLE);
                    // A freshly bound voice row starts in the "pause" state, showing the play icon
                    // until playback begins.
                    setPlayButtonState(itemViewHolder.fabPlayVoiceInputReview, "pause");
                    // Loading ties the review's audio to this row's seek bar before the user
                    // presses play.
                    audioPlayerHelper.loadAudio(review.getVoiceInputUrl(), itemViewHolder.sbVoiceInputReview);
                } else {
                    itemViewHolder.tvReviewText.setVisibility(View.GONE);
                    itemViewHolder.rlReviewVoice.setVisibility(View.GONE);
                }
            }

            itemViewHolder.fabPlayVoiceInputReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button's tag holds the current state, "play" or "pause", and the helper
                    // uses it to decide whether to start or stop this URL.
                    audioPlayerHelper.handlePlayback(review.getVoiceInputUrl(), (String) itemViewHolder.fabPlayVoiceInputReview.getTag());
                }
            });

            // Listeners are registered only for voice-only reviews; each one is keyed by the
            // review URL, so callbacks update the row that registered them.
            if (!StringUtils.isValidString(review.getText()) && StringUtils.isValidString(review.getVoiceInputUrl())) {
                audioPlayerHelper.addAudioPreparedListener(review.getVoiceInputUrl(), new AudioPlayerHelper.IAudioPrepared() {
                    @Override
                    public void onAudioPrepared() {
                        // Once the audio is prepared, the total length in seconds is shown and the
                        // elapsed time is reset to zero.
                        String totalTime = audioPlayerHelper.getPlaybackDuration(review.getVoiceInputUrl()) + " " +
                                mContext.getString(R.string.str_sec);
                        itemViewHolder.tvVoiceTimeTotal.setText(totalTime);
                        String elapsedTime = "0 " + mContext.getString(R.string.str_sec);
                        itemViewHolder.tvVoiceTimeElapsed.setText(elapsedTime);
                    }
                });

                audioPlayerHelper.addPlayButtonStateChangeListener(review.getVoiceInputUrl(), new AudioPlayerHelper.IPlayButtonStateChange() {
                    @Override
                    public void onPlayButtonStateChange(String state) {
                        // Playback state changes from the helper flip the icon and tag through
                        // setPlayButtonState.
                        setPlayButtonState(itemViewHolder.fabPlayVoiceInputReview, state);
                    }
                });

                audioPlayerHelper.addAudioProgressListener(review.getVoiceInputUrl(), new AudioPlayerHelper.IAudioProgress() {
                    @Override
                    public void onAudioProgress(int seconds) {
                        // Progress arrives in whole seconds, and the elapsed label is rebuilt on
                        // each callback.
                        String elapsedTime = seconds + " Sec";
                        itemViewHolder.tvVoiceTimeElapsed.setText(elapsedTime);
                    }
                });
            }

            // Handle reviews data
            if (place.getType().equalsIgnoreCase("poi") && (!StringUtils.isValidString(place.getRatingValue()) || !(Double.valueOf(place.getRatingValue()) <= 0.0))) {
                if (StringUtils.isValidString(place.getRatingValue())) {
                    itemViewHolder.llRating.setVisibility(View.VISIBLE);
                    itemViewHolder.tvRatingCount.setText(place.getRatingValue());
                } else {
                    itemViewHolder.llRating.setVisibility(View.GONE);
                }
            } else {
                itemViewHolder.llRating.setVisibility(View.GONE);
            }

            if (place.getType().equalsIgnoreCase("poi") && (!StringUtils.isValidString(place.getReviewsCount()) || !(Double.valueOf(place.getReviewsCount()) <= 0.0))) {
                if (StringUtils.isValidString(place.getReviewsCount())) {
                    itemViewHolder.llReviews.setVisibility(View.VISIBLE);
                    itemViewHolder.tvReviewsCount.setText(place.getReviewsCount());
                    // When a review count is shown, the rating bar is limited to three stars.
                    itemViewHolder.rb_palce.setNumStars(3);

                } else {
                    itemViewHolder.llReviews.setVisibility(View.GONE);
                }
            } else {
                itemViewHolder.llReviews.setVisibility(View.GONE);
            }

            if (place.getType().equalsIgnoreCase("poi") && (!StringUtils.isValidString(place.getPhotosCount()) || !(Double.parseDouble(place.getPhotosCount()) <= 0.0))) {
                // As above, the photo count must parse as an integer greater than zero to be
                // shown.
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
            // Modes other than reviews hide the review views and show the navigate and share
            // actions.
            itemViewHolder.tvDetail.setVisibility(View.GONE);
            itemViewHolder.tvReviewText.setVisibility(View.GONE);
            itemViewHolder.tvNavigate.setVisibility(View.VISIBLE);
            itemViewHolder.tvShare.setVisibility(View.VISIBLE);
        }

        // Checked in places
        if (mAction.equals("action_drawer_header_check_ins")) {
            itemViewHolder.tvReviewDateTime.setVisibility(View.VISIBLE);
            int minutesDiff = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(place.getDateModified());
            String formattedTime = DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(mContext, minutesDiff, false) + mContext.getString(R.string.str_ago);
            itemViewHolder.tvReviewDateTime.setText(formattedTime);
        }

        // Each of the three actions ignores repeat clicks within 500 ms.
        itemViewHolder.tvDetail.setOnClickListener(new DebouncedOnClickListener(500L) {
            @Override
            public void onDebouncedClick(View view) {
                // Stopping any playing voice review before the detail sheet opens keeps audio from
                // running behind it.
                pauseCurrentPlayingAudio();
                showBottomSheet(place);
            }
        });

        // Points of interest and dropped pins use different share helpers, chosen by the place's
        // type.
        itemViewHolder.tvShare.setOnClickListener(new DebouncedOnClickListener(500L) {
            @Override
            public void onDebouncedClick(View view) {
                MyApplication.sendActionEvent("ShareDeepLink Favorite", "ShareDeepLink_Feature");
                if (place.getType().equalsIgnoreCase("poi")) {
                    IntentUtils.sharePoi(mContext, place);
                } else {
                    IntentUtils.shareDroppedPin(mContext, place);
                }
            }
        });

        itemViewHolder.tvNavigate.setOnClickListener(new DebouncedOnClickListener(500L) {
            @Override
            public void onDebouncedClick(View view) {
                // The analytics event names the source: the favourites list, or "contributions"
                // for every other mode.
                if (mAction.equals("action_favorite_places")) {
                    MyApplication.sendActionEvent("Navigation through favorite places list", "Navigation_Feature");
                } else {
                    MyApplication.sendActionEvent("Navigation through contributions", "Navigation_Feature");
                }

                // With no connection the tap ends after the analytics event and no navigation
                // screen is pushed.
                if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
                    return;
                }

                // The navigation screen receives the place as a Parcelable with an action key, and
                // ActivityMain adds it as a user fragment.
                Fragment fragNavigation = new FragmentNavigation();
                Bundle bundle = new Bundle();
                bundle.putString("key_action", "action_navigation_from_search_list_item");
                bundle.putParcelable("key_navigation_to_object", place);
                fragNavigation.setArguments(bundle);
                ActivityMain.addUserFragmentActivity(fragNavigation, FragmentNavigation.class.getSimpleName());
            }
        });
    }

    /**
     * "play" means audio is running, so the button shows the pause icon; "pause" shows the play
     * icon. Any other state leaves the button unchanged.
     */
    private void setPlayButtonState(FloatingActionButton button, String state) {
        switch (state) {
            case "play":
                button.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pause));
                button.setTag("play");
                break;
            case "pause":
                button.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_play_arrow));
                button.setTag("pause");
                break;
        }
    }

    // Show bottom sheet
    private void showBottomSheet(Place place) {

        // Builds a collapsed detail sheet for the place; the cast below requires the adapter's
        // context to be an ActivityMain, or it throws ClassCastException.
        UserMapSearchResultDetailActivity searchFrag = new UserMapSearchResultDetailActivity();
        searchFrag.setTitle(place.getName());
        searchFrag.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        searchFrag.setPlace(place);
        ((ActivityMain) mContext).onSearchResultDetailForMapView(searchFrag);

    }

    /**
     * Reached only from the header's show-more icon, and it shows a short toast.
     */
    private void showBottomSheet1() {
        Toast.makeText(mContext, "robin", Toast.LENGTH_SHORT).show();
    }

    // Add or remove items
    public void add(int position, Place place) {
        // Inserts at a list index and notifies the RecyclerView with that same number as the
        // adapter position.
        mListPlaces.add(position, place);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        mListPlaces.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Moves the place to the front: the old entry at position is removed, then the given place is
     * inserted at index 0, with one notification for each step.
     */
    public void updateItem(int position, Place place) {
        mListPlaces.remove(position);
        notifyItemRemoved(position);

        mListPlaces.add(0, place);
        notifyItemInserted(0);
    }

    // RecyclerView methods
    @Override
    public int getItemCount() {
        // The extra row in favourites mode is the header, so three places give a count of 4, and
        // an empty list still shows the header row.
        return mAction.equals("action_favorite_places") ? mListPlaces.size() + 1 : mListPlaces.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is TYPE_HEADER only in favourites mode; every other position is TYPE_ITEM.
        return (isPositionHeader(position) && mAction.equals("action_favorite_places")) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, set in onCreateViewHolder from the view type, decides which bind
        // routine runs.
        if (holder instanceof HeaderViewHolder) {
            performHeaderViewCreateTasks((HeaderViewHolder) holder);
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            performItemViewCreateTasks(viewHolder, position);

            // Bind uses the same one-row header offset as getItem, so the click listener gets the
            // place the row displays.
            if (mAction.equals("action_favorite_places")) {
                viewHolder.bind(position, mListPlaces.get(position - 1), mListener);
            } else {
                viewHolder.bind(position, mListPlaces.get(position), mListener);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header is inflated only in favourites mode; for any other view type and mode pairing
        // this method returns null.
        if (mAction.equals("action_favorite_places") && viewType == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_home_work_locations, parent, false));
        } else if (viewType == TYPE_ITEM) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_favorite, parent, false));
        }
        return null;
    }

    // Method to pause current audio
    public void pauseCurrentPlayingAudio() {
        // Lets the fragment stop playback, for example when leaving the screen, without checking
        // whether anything is playing.
        if (audioPlayerHelper == null) {
            return;
        }
        audioPlayerHelper.pauseCurrentPlayingAudio();
    }

    @Override
    public void onItemClickListener() {

    }

    @Override
    public void onItemEditListener(Place place, int position) {

    }

    @Override
    public void onItemDeleteListener(Place place, int position) {

    }

    // ViewHolder for header
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvHomeDesc;
        private final TextView tvOfficeDesc;
        private final ImageView ivHomeOverflowMenu;
        private final ImageView ivOfficeOverflowMenu;
        private final LinearLayout llHome;
        private final LinearLayout llOffice;
        private final LinearLayout llFav;
        private final LinearLayout llHeader;
        private ImageView iv_fav_show_more;

        /**
         * Finds the home, office and favourites header views once; binding only hides llHeader and
         * wires the show-more icon.
         */
        private HeaderViewHolder(View view) {
            super(view);
            tvHomeDesc = view.findViewById(R.id.tv_home_desc);
            tvOfficeDesc = view.findViewById(R.id.tv_office_desc);
            ivHomeOverflowMenu = view.findViewById(R.id.iv_home_overflow_menu);
            ivOfficeOverflowMenu = view.findViewById(R.id.iv_office_overflow_menu);
            llHome = view.findViewById(R.id.ll_favorite_item_home);
            llOffice = view.findViewById(R.id.ll_favorite_item_office);

            llFav = view.findViewById(R.id.llFav);
            iv_fav_show_more = view.findViewById(R.id.iv_fav_show_more);

            llHeader = view.findViewById(R.id.llHeader);
        }
    }

    // ViewHolder for items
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
         * The listener captures the position and place current at bind time; rebinding replaces
         * it, so a recycled row never reports an old place.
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
         * Views are looked up once per holder; binding then only changes text, visibility and
         * listeners.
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
            // Centers the icon inside the floating button, so the play and pause drawables swapped
            // by setPlayButtonState stay centered.
            fabPlayVoiceInputReview.setScaleType(ImageView.ScaleType.CENTER);
            sbVoiceInputReview = view.findViewById(R.id.sb_voice_input_review);
            rb_palce = view.findViewById(R.id.rb_palce);
            rlStatus = view.findViewById(R.id.rl_search_result_list_contributed_place_status);
            rlCounts = view.findViewById(R.id.rl_search_result_list_counts);
            tvStatus = view.findViewById(R.id.tv_status);
            tvCatName = view.findViewById(R.id.tv_search_result_list_cat);


            llReviews = view.findViewById(R.id.ll_result_reviews);
            llPhotos = view.findViewById(R.id.ll_result_photos);
            llRating = view.findViewById(R.id.ll_result_rating);

            tvReviewsCount = view.findViewById(R.id.tv_search_result_list_reviews);
            tvRatingCount = view.findViewById(R.id.tv_search_result_list_rating);
            tvPhotoCount = view.findViewById(R.id.tv_photos_count);


            // Views that only some modes use start hidden, and performItemViewCreateTasks shows
            // them where the action needs them.
            rlStatus.setVisibility(View.GONE);

            tvDetail.setVisibility(View.GONE);
            tvReviewText.setVisibility(View.GONE);
            tvReviewDateTime.setVisibility(View.GONE);
        }
    }
}
