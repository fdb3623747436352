/*
 * Feeds a RecyclerView of saved places whose layout depends on a mode string. In favorite-places
 * mode a home/work header row sits at position 0 and every place shifts down by one. The review,
 * contribution and check-in modes show only place rows, each with its own extras such as review
 * text, voice playback, status labels and elapsed time. Binding reads the shared place list, the
 * local database through the application singleton, and static globals in AppConstants and
 * MapDropPinManager, and it writes the fragment's saved home and office places back onto the
 * fragment. Clicks set those globals and a tracking payload, then push map or navigation fragments
 * through ActivityMain, while remove, add and updateItem edit the same list and translate list
 * indexes into adapter positions around the header.
 */
package lordario.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.FragmentNavigation;
import com.miratix.tplmaps.FragmentSearch;
import com.miratix.tplmaps.FragmentUserPlaces;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.callback.FavoritesOnItemClickListener;
import lordario.constants.AppConstants;
import lordario.dialogs.BottomSheetFavorite;
import lordario.dialogs.Signin_dialog;
import lordario.helper.AddStopHelper;
import lordario.helper.AudioPlayerHelper;
import lordario.interfaces.OnItemClickListener;
import lordario.listeners.DebouncedOnClickListener;
import lordario.managers.MapDropPinManager;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Place;
import lordario.structures.app.Review;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.IntentUtils;
import lordario.utils.LatLngUtils;
import lordario.utils.StringUtils;

public class RVAdapterFavoritePlaces extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder; any value other
     * than TYPE_ITEM is inflated as the header.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Held by reference from the constructor, so remove, add and updateItem change the caller's
     * list as well; indexes into it are list indexes, not adapter positions.
     */
    private final ArrayList<Place> mListPlaces;
    private final OnItemClickListener mListener;
    private final Context mContext;
    private final FragmentUserPlaces mFragment;
    /**
     * Mode string compared against literals throughout: favorite places adds the header row, and
     * the drawer reviews, contributions and check-ins modes switch which row extras show.
     */
    private final String mAction;
    /**
     * One player shared by every row; audio and listeners are registered per voice review URL, not
     * per view holder.
     */
    private final AudioPlayerHelper audioPlayerHelper;
    public BottomSheetFavorite bottomSheetFavorite;
    public JSONObject props = new JSONObject();


    public FavoritesOnItemClickListener onItemClickListener;
    /**
     * Stores its arguments without checks; the fragment may be null, in which case the header row
     * keeps its inflated content, but place rows still use mContext and the listener.
     */
    public RVAdapterFavoritePlaces(FragmentUserPlaces fragment,
                                   Context context,
                                   String action,
                                   ArrayList<Place> places,
                                   OnItemClickListener listener,FavoritesOnItemClickListener fitemclick) {
        mFragment = fragment;
        mAction = action;
        mListPlaces = places;
        mListener = listener;
        mContext = context;
        audioPlayerHelper = new AudioPlayerHelper(context);
        onItemClickListener=fitemclick;
    }


    /**
     * Maps an adapter position to a list index. In favorite mode position 0 is the header, so
     * position 1 reads index 0 and position 5 reads index 4; other modes read the same index.
     * Calling it with the header position in favorite mode would ask for index -1.
     */
    private Place getItem(int pos) {
        if (mAction.equals("action_favorite_places")) {
            return mListPlaces.get(pos - 1);
        } else {
            return mListPlaces.get(pos);
        }
    }

    /**
     * Inflates the home/work layout for the header row and the place layout for every other row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_favorite, parent, false));
        }

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_home_work_locations, parent, false);

        return new HeaderViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list in favorite mode still yields one row and
        // shows the home/work block.
        if (mAction.equals("action_favorite_places")) {
            return mListPlaces.size() + 1;
        }
        return mListPlaces.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 in favorite mode is a header; in every other mode position 0 is an
        // ordinary place row.
        if (isPositionHeader(position) && mAction.equals("action_favorite_places")) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0 && mAction.equals("action_favorite_places");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class rather than view type, which lines up because
        // onCreateViewHolder builds a HeaderViewHolder only for non-item types.
        if (holder instanceof HeaderViewHolder) {
            // Cast Holder To Header And Set Data for header.
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            performHeaderViewCreateTasks(headerViewHolder);
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Both this call and the bind below apply the header offset themselves,
            // performItemViewCreateTasks through getItem and bind inline, so each reads the same
            // place.
            performItemViewCreateTasks(itemViewHolder, position);
            if (mAction.equals("action_favorite_places")) {
                ((ItemViewHolder) holder).bind(position, mListPlaces.get(position - 1), mListener);
            } else {
                ((ItemViewHolder) holder).bind(position, mListPlaces.get(position), mListener);
            }
        }
    }

    private void performHeaderViewCreateTasks(HeaderViewHolder headerViewHolder) {

        // Without a fragment the header keeps its inflated texts and gets no click listeners,
        // since every step below reads or writes fragment state.
        if (mFragment != null) {
            // The tag strings come from fragment resources and key the saved home and office rows
            // in the database. When a home row exists its description and edit button are shown
            // and the place is cached on the fragment, where the click listeners below read it
            // later; with no saved home, placeHome is left as it was and only the prompt text is
            // set.
            if (MyApplication.getInstance().getDatabaseHandler().isEnlistedFavoritePlaceForTag(mFragment.getString(R.string.tag_favorite_home))) {
                headerViewHolder.tvHomeDesc.setVisibility(View.VISIBLE);
                headerViewHolder.edit_home.setVisibility(View.VISIBLE);
                mFragment.placeHome = MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(mFragment.getString(R.string.tag_favorite_home));

                if (mFragment.placeHome != null) {
                    // Name and address are joined by StringUtils.concatenateStrings into a single
                    // description line.
                    headerViewHolder.tvHomeDesc.setText(StringUtils.concatenateStrings(mFragment.placeHome.getName(), mFragment.placeHome.getAddress()));
                }
                headerViewHolder.tv_home_title.setText("Home");
            } else {
                headerViewHolder.tvHomeDesc.setText(mFragment.getString(R.string.str_select_your_home_location));
            }

            // Same steps for the office tag, except that the office overflow icon is made visible
            // here in place of an edit button.
            if (MyApplication.getInstance().getDatabaseHandler().isEnlistedFavoritePlaceForTag(mFragment.getString(R.string.tag_favorite_office))) {
                headerViewHolder.tvOfficeDesc.setVisibility(View.VISIBLE);
                headerViewHolder.ivOfficeOverflowMenu.setVisibility(View.VISIBLE);
                mFragment.placeOffice = MyApplication.getInstance().getDatabaseHandler().getEnlistedFavoritePlaceForTag(mFragment.getString(R.string.tag_favorite_office));

                if (mFragment.placeOffice != null) {
                    headerViewHolder.tvOfficeDesc.setText(StringUtils.concatenateStrings(mFragment.placeOffice.getName(), mFragment.placeOffice.getAddress()));
                }
                headerViewHolder.tv_office_title.setText("Work");
            } else {
                headerViewHolder.tvOfficeDesc.setText(mFragment.getString(R.string.str_select_your_office_location));
            }

            // A pending origin place in AppConstants hides both edit controls after the checks
            // above may have shown them, so this step must stay after them.
            if (AppConstants.mPlaceFrom != null) {
                headerViewHolder.edit_home.setVisibility(View.GONE);
                headerViewHolder.ivOfficeOverflowMenu.setVisibility(View.GONE);
            }
            // Whether a home is saved is queried when the icon is tapped, not when the row is
            // bound, so the menu reflects changes made after binding.
            headerViewHolder.ivHomeOverflowMenu.setOnClickListener(view -> {
                mFragment.showHomeOfficeOverflowMenu(view, MyApplication.getInstance().getDatabaseHandler().isEnlistedFavoritePlaceForTag(mContext.getString(R.string.tag_favorite_home)));
            });
            headerViewHolder.ivOfficeOverflowMenu.setOnClickListener(view -> {
                // Both statics are set before the map fragment is pushed, so they already hold
                // "Work" when it starts. The bundle carries the office tag, a "true" string flag
                // and the cached office place, which may be null if none was saved.
                AppConstants.SUB_CAT_NAME = "Work";
                MapDropPinManager.addressfrom = "Work";
                FragmentMap mFragmentmap = new FragmentMap();
                mFragmentmap.comefromanotherfragment = true;
                Bundle mBundle = new Bundle();
                mBundle.putString("key_action", mContext.getString(R.string.tag_favorite_office));
                mBundle.putString("FromSaved", "true");
                mBundle.putParcelable("FromSavedPlace", mFragment.placeOffice);
                mFragmentmap.setArguments(mBundle);
                ActivityMain.addUserFragmentActivity(mFragmentmap, FragmentMap.class.getSimpleName());
                // props is replaced on every click on this adapter, so each tracked
                // "Saved Screen" event carries only the flag of this click.
                try {
                    props = new JSONObject();
                    props.put("Button_Saved_EditWork", true);
                    FragmentMap.mMixpanel.track("Saved Screen", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            });
            // Mirrors the office handler for home, but sends the tracking event before pushing the
            // map fragment.
            headerViewHolder.edit_home.setOnClickListener(view -> {
                AppConstants.SUB_CAT_NAME = "Home";
                try {
                    props = new JSONObject();
                    props.put("Button_Saved_EditHome", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FragmentMap.mMixpanel.track("Saved Screen", props);
                MapDropPinManager.addressfrom = "Home";
                FragmentMap mFragmentmap = new FragmentMap();
                mFragmentmap.comefromanotherfragment = true;
                Bundle mBundle = new Bundle();
                mBundle.putString("key_action", mContext.getString(R.string.tag_favorite_home));
                mBundle.putString("FromSaved", "true");
                mBundle.putParcelable("FromSavedPlace", mFragment.placeHome);
                mFragmentmap.setArguments(mBundle);
                ActivityMain.addUserFragmentActivity(mFragmentmap, FragmentMap.class.getSimpleName());


            });

            // Tapping the home row needs a logged-in user: with no saved home it opens the map to
            // pick one, otherwise it starts routing to the saved home; logged-out users get the
            // sign-in dialog instead.
            headerViewHolder.llHome.setOnClickListener(view -> {
                AppConstants.SUB_CAT_NAME = "Home";
                if (AppPreferences.getInstance(mFragment.getActivity()).isUserLoggedIn()) {
                    MapDropPinManager.addressfrom = "Home";
                    // placeHome is the value cached by the last header bind, so a home saved since
                    // then is only seen here after the header is bound again.
                    if (mFragment.placeHome == null) {
                        try {
                            props = new JSONObject();
                            props.put("Saved_Button_SetHome", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        FragmentMap.mMixpanel.track("Saved Screen", props);
                        FragmentMap mFragmentmap = new FragmentMap();
                        mFragmentmap.comefromanotherfragment = true;
                        Bundle mBundle = new Bundle();
                        mBundle.putString("key_action", mContext.getString(R.string.tag_favorite_home));
                        mBundle.putString("FromSaved", "true");
                        mFragmentmap.setArguments(mBundle);
                        ActivityMain.addUserFragmentActivity(mFragmentmap, FragmentMap.class.getSimpleName());
                    } else {
                        try {
                            props = new JSONObject();
                            props.put("Button_Saved_GoToHome", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        FragmentMap.mMixpanel.track("Saved Screen", props);
                        showRouteOverview(mFragment.placeHome);
                    }
                } else {
                    Dialog dialog = new Signin_dialog(mFragment.getActivity());
                    // The window background is replaced with a transparent drawable before
                    // showing, so only the dialog's own layout is drawn.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            });

            // Same flow as the home row, keyed on the office tag and placeOffice, with "Work"
            // written to both statics.
            headerViewHolder.llOffice.setOnClickListener(view -> {
                AppConstants.SUB_CAT_NAME = "Work";
                if (AppPreferences.getInstance(mFragment.getActivity()).isUserLoggedIn()) {
                    MapDropPinManager.addressfrom = "Work";

                    if (mFragment.placeOffice == null) {
                        try {
                            props = new JSONObject();
                            props.put("Saved_Button_SetWork", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        FragmentMap.mMixpanel.track("Saved Screen", props);
                        FragmentMap mFragmentmap = new FragmentMap();
                        mFragmentmap.comefromanotherfragment = true;
                        Bundle mBundle = new Bundle();
                        mBundle.putString("key_action", mContext.getString(R.string.tag_favorite_office));
                        mBundle.putString("FromSaved", "true");
                        mFragmentmap.setArguments(mBundle);
                        ActivityMain.addUserFragmentActivity(mFragmentmap, FragmentMap.class.getSimpleName());
                    } else {
                        try {
                            props = new JSONObject();
                            props.put("Button_Saved_GoToWork", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        FragmentMap.mMixpanel.track("Saved Screen", props);
                        showRouteOverview(mFragment.placeOffice);
                    }
                } else {
                    Dialog dialog = new Signin_dialog(mFragment.getActivity());
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }

            });
            headerViewHolder.llFav.setOnClickListener(view -> {
            });
            headerViewHolder.iv_fav_show_more.setOnClickListener(view -> {
            });
        }
    }

    private void performItemViewCreateTasks(final ItemViewHolder holder, int position) {

        // getItem applies the header offset, so position here is the adapter position, not a list
        // index.
        final Place place = getItem(position);
        holder.cvItemMain.setVisibility(mAction.equals("action_favorite_places") ? View.GONE : View.VISIBLE); // favourites show in the list below
        holder.tvPlaceName.setText(place.getName());
        holder.tvCatName.setText(place.getSubCategoryName());

        String address = place.getAddress();
        // An invalid address hides the address line; the fav_pins branch below may show it again
        // with coordinates.
        if (StringUtils.isValidString(address)) {

            holder.tvPlaceAddress.setVisibility(View.VISIBLE);
            holder.tvPlaceAddress.setText(address);

        } else {
            holder.tvPlaceAddress.setVisibility(View.GONE);
        }

        // Dropped pins have no counts to show. Their coordinates are formatted to six decimals
        // rounded toward zero, Y first then X, so a Y of 31.5204567 becomes 31.520456; this text
        // replaces the address only when the pin's name is not itself a coordinate pair.
        if (place.getFavoriteTypeTag().equalsIgnoreCase("fav_pins")) {
            holder.rlCounts.setVisibility(View.GONE);

            DecimalFormat df = new DecimalFormat("#0.000000");
            df.setRoundingMode(RoundingMode.DOWN);

            if (!LatLngUtils.isValidLatLng(place.getName())) {
                holder.tvPlaceAddress.setVisibility(View.VISIBLE);
                holder.tvPlaceAddress.setText(StringUtils.concatenateStrings(df.format(place.getY()), df.format(place.getX())));
            }

        } else if (!mAction.equals("action_drawer_header_reviews")) {
            // Show/Hide ratings, reviews count.
            if (place.getType().equalsIgnoreCase("poi")
                    && (!StringUtils.isValidString(place.getRatingValue())
                    || !(Double.parseDouble(place.getRatingValue()) <= 0))) {
                // The outer test passes when the rating is missing or above zero, and
                // short-circuiting skips the parse when it is missing. This inner test then shows
                // only the case with text, so "4.5" shows 4.5 while "0", null or empty hide the
                // row.
                if (StringUtils.isValidString(place.getRatingValue())) {
                    holder.llRating.setVisibility(View.VISIBLE);
                    holder.tvRatingCount.setText(place.getRatingValue());
                } else {
                    holder.llRating.setVisibility(View.GONE);
                }
            } else {
                holder.llRating.setVisibility(View.GONE);
            }

            // A null or empty reviews count hides the row; any other value for a POI must parse
            // as a number.
            if (place.getType().equalsIgnoreCase("poi")
                    && StringUtils.isValidString(place.getReviewsCount())
                    && !(Double.parseDouble(place.getReviewsCount()) <= 0)) {
                // Reached only with a count above zero, so "12" shows 12, while "0" fails the
                // outer test and hides the row.
                if (StringUtils.isValidString(place.getReviewsCount())) {
                    holder.llReviews.setVisibility(View.VISIBLE);
                    holder.tvReviewsCount.setText(place.getReviewsCount());
                } else {
                    holder.llReviews.setVisibility(View.GONE);
                }
            } else {
                holder.llReviews.setVisibility(View.GONE);
            }

            if (place.getType().equalsIgnoreCase("poi")
                    && (!StringUtils.isValidString(place.getPhotosCount())
                    || !(Double.parseDouble(place.getPhotosCount()) <= 0))) {
                // Passing the outer test with text means the count parsed as a double above zero;
                // it must also parse as an int here, so "3" shows 3 while a missing count hides
                // the row.
                if (StringUtils.isValidString(place.getPhotosCount())
                        && Integer.parseInt(place.getPhotosCount()) > 0) {
                    holder.llPhotos.setVisibility(View.VISIBLE);
                    holder.tvPhotoCount.setText(place.getPhotosCount());
                } else {
                    holder.llPhotos.setVisibility(View.GONE);
                }
            } else {
                holder.llPhotos.setVisibility(View.GONE);
            }
        }
        // Contributions list: status text and time since last modification.
        if (mAction.equals("action_drawer_header_contributions")) {
            holder.rlStatus.setVisibility(View.GONE);
            holder.tvReviewDateTime.setVisibility(View.VISIBLE);
            // Matching is exact and case-sensitive; any other status leaves tvStatus with whatever
            // text and color it already had.
            switch (place.getContributedPOIStatus()) {
                case "Approved":
                    holder.tvStatus.setText(mContext.getResources().getString(R.string.poi_contribution_status_approved));
                    holder.tvStatus.setTextColor(mContext.getResources().getColor(com.telvino.R.color.app_color_greenish));
                    break;
                case "Rejected":
                    holder.tvStatus.setText(mContext.getResources().getString(R.string.poi_contribution_status_rejected));
                    holder.tvStatus.setTextColor(mContext.getResources().getColor(com.telvino.R.color.app_color_red));
                    break;
                case "Pending":
                    holder.tvStatus.setText(mContext.getResources().getString(R.string.poi_contribution_status_pending));
                    holder.tvStatus.setTextColor(mContext.getResources().getColor(com.telvino.R.color.label_pending_color));
                    break;
                case "Not Approved":
                    holder.tvStatus.setText(mContext.getResources().getString(R.string.poi_contribution_status_not_approved));
                    holder.tvStatus.setTextColor(mContext.getResources().getColor(com.telvino.R.color.app_color_red));
                    break;
            }
            // Minutes elapsed since the place's modification date go to the localized formatter
            // and the "ago" string is appended, so a place modified 90 minutes earlier passes 90
            // to the formatter.
            int timeInMinutes = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(place.getDateModified());
            String timeInHoursMinutesFormat = DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(mContext, timeInMinutes, false) + mContext.getString(R.string.str_ago);
            holder.tvReviewDateTime.setText(timeInHoursMinutesFormat);
        } else {
            holder.tvReviewDateTime.setVisibility(View.GONE);
            holder.rlStatus.setVisibility(View.GONE);
        }
        if (mAction.equals("action_drawer_header_reviews")) {

            // Review mode swaps the navigate and share actions for the detail action and the
            // review content.
            holder.tvDetail.setVisibility(View.VISIBLE);
            holder.tvReviewText.setVisibility(View.VISIBLE);
            holder.tvReviewDateTime.setVisibility(View.VISIBLE);
            holder.tvNavigate.setVisibility(View.GONE);
            holder.tvShare.setVisibility(View.GONE);

            // The review is looked up by place id in the local database and its fields are read
            // without a null check, so every place listed in this mode needs a stored review.
            final Review review = MyApplication.getInstance().getDatabaseHandler().getReviewForUser(place.getId());
            int timeInMinutes = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(review.getDateTimeModified());
            String timeInHoursMinutesFormat = DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(mContext, timeInMinutes, false) + mContext.getString(R.string.str_ago);
            holder.tvReviewDateTime.setText(timeInHoursMinutesFormat);

            // Text wins over voice: a review with both shows only its text, and one with neither
            // hides both views.
            if (StringUtils.isValidString(review.getText())) {
                holder.tvReviewText.setVisibility(View.VISIBLE);
                holder.rlReviewVoice.setVisibility(View.GONE);
                holder.tvReviewText.setText(review.getText());
            } else if (StringUtils.isValidString(review.getVoiceInputUrl())) {
                holder.tvReviewText.setVisibility(View.GONE);
                holder.rlReviewVoice.setVisibility(View.VISIBLE);
                // The "pause" state shows the play icon, so a freshly loaded voice review starts
                // idle, with the seek bar handed to the player for progress.
                setPlayButtonState(holder.fabPlayVoiceInputReview, "pause");
                audioPlayerHelper.loadAudio(review.getVoiceInputUrl(), holder.sbVoiceInputReview);
            } else {
                holder.tvReviewText.setVisibility(View.GONE);
                holder.rlReviewVoice.setVisibility(View.GONE);
            }

            // The button's tag holds its current state as set by setPlayButtonState, and is passed
            // along with the URL so the player can choose between starting and pausing.
            holder.fabPlayVoiceInputReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    audioPlayerHelper.handlePlayback(review.getVoiceInputUrl(), (String) holder.fabPlayVoiceInputReview.getTag());
                }
            });

            // Listeners are registered only for voice-only reviews, the one case where the voice
            // view is visible; they are keyed by URL in the shared player and update this holder's
            // views.
            if (!StringUtils.isValidString(review.getText()) && StringUtils.isValidString(review.getVoiceInputUrl())) {
                audioPlayerHelper.addAudioPreparedListener(review.getVoiceInputUrl(), new AudioPlayerHelper.IAudioPrepared() {
                    @Override
                    public void onAudioPrepared() {
                        // Duration is shown with the localized seconds label, and the elapsed time
                        // is reset to zero once the audio is prepared.
                        int playbackDuration = audioPlayerHelper.getPlaybackDuration(review.getVoiceInputUrl());
                        String playbackDurationLocalized = playbackDuration + " " + mContext.getString(R.string.str_sec);
                        holder.tvVoiceTimeTotal.setText(playbackDurationLocalized);
                        String totalSeconds = "0 " + mContext.getString(R.string.str_sec);
                        holder.tvVoiceTimeElapsed.setText(totalSeconds);
                    }
                });

                audioPlayerHelper.addPlayButtonStateChangeListener(review.getVoiceInputUrl(), new AudioPlayerHelper.IPlayButtonStateChange() {
                    @Override
                    public void onPlayButtonStateChange(String playButtonState) {
                        setPlayButtonState(holder.fabPlayVoiceInputReview, playButtonState);
                    }
                });

                audioPlayerHelper.addAudioProgressListener(review.getVoiceInputUrl(), new AudioPlayerHelper.IAudioProgress() {
                    @Override
                    public void onAudioProgress(int currentPosition) {
                        // Progress uses a literal " Sec" suffix rather than the localized seconds
                        // string used for the total.
                        String currentElapsedSeconds = currentPosition + " Sec";
                        holder.tvVoiceTimeElapsed.setText(currentElapsedSeconds);
                    }
                });
            }

            // Show/Hide ratings, reviews count.
            if (place.getType().equalsIgnoreCase("poi")
                    && (!StringUtils.isValidString(place.getRatingValue())
                    || !(Double.valueOf(place.getRatingValue()) <= 0))) {
                // Review mode skipped the counts branch above, so the same rating, reviews and
                // photos rules are applied here, using Double.valueOf instead of parseDouble.
                if (StringUtils.isValidString(place.getRatingValue())) {
                    holder.llRating.setVisibility(View.VISIBLE);
                    holder.tvRatingCount.setText(place.getRatingValue());
                } else {
                    holder.llRating.setVisibility(View.GONE);
                }
            } else {
                holder.llRating.setVisibility(View.GONE);
            }

            if (place.getType().equalsIgnoreCase("poi")
                    && StringUtils.isValidString(place.getReviewsCount())
                    && !(Double.valueOf(place.getReviewsCount()) <= 0)) {
                if (StringUtils.isValidString(place.getReviewsCount())) {
                    holder.llReviews.setVisibility(View.VISIBLE);
                    holder.tvReviewsCount.setText(place.getReviewsCount());
                    // Only in review mode is the rating bar set to three stars, and only when a
                    // reviews count is shown.
                    holder.rb_palce.setNumStars(3);
                } else {
                    holder.llReviews.setVisibility(View.GONE);
                }
            } else {
                holder.llReviews.setVisibility(View.GONE);
            }

            if (place.getType().equalsIgnoreCase("poi")
                    && (!StringUtils.isValidString(place.getPhotosCount())
                    || !(Double.parseDouble(place.getPhotosCount()) <= 0))) {
                if (StringUtils.isValidString(place.getPhotosCount())
                        && Integer.parseInt(place.getPhotosCount()) > 0) {
                    holder.llPhotos.setVisibility(View.VISIBLE);
                    holder.tvPhotoCount.setText(place.getPhotosCount());
                } else {
                    holder.llPhotos.setVisibility(View.GONE);
                }
            } else {
                holder.llPhotos.setVisibility(View.GONE);
            }


        } else {
            // Every mode except reviews gets navigate and share actions and hides the review-only
            // views.
            holder.tvDetail.setVisibility(View.GONE);
            holder.tvReviewText.setVisibility(View.GONE);
            holder.tvNavigate.setVisibility(View.VISIBLE);
            holder.tvShare.setVisibility(View.VISIBLE);
        }

        // Check-ins show the same elapsed-time text as contributions, taken from the place's
        // modification date.
        if (mAction.equals("action_drawer_header_check_ins")) {
            holder.tvReviewDateTime.setVisibility(View.VISIBLE);
            int timeInMinutes = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(place.getDateModified());
            String timeInHoursMinutesFormat = DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(mContext, timeInMinutes, false) + mContext.getString(R.string.str_ago);
            holder.tvReviewDateTime.setText(timeInHoursMinutesFormat);
        }

        // show detail click
        holder.tvDetail.setOnClickListener(new DebouncedOnClickListener(500) {
            @Override
            public void onDebouncedClick(View v) {
                // Any playing voice review is paused before the detail sheet opens.
                pauseCurrentPlayingAudio();
                showBottomSheet(place);
            }
        });

        // share click
        holder.tvShare.setOnClickListener(new DebouncedOnClickListener(500) {
            @Override
            public void onDebouncedClick(View v) {
                // The share event is sent before the share form is chosen; POI places are shared
                // as a POI, anything else as a dropped pin.
                MyApplication.sendActionEvent("ShareDeepLink Favorite", "ShareDeepLink_Feature");
                if (place.getType().equalsIgnoreCase("poi")) {
                    IntentUtils.sharePoi(mContext, place);
                } else {
                    IntentUtils.shareDroppedPin(mContext, place);
                }
            }
        });


        // navigate click
        holder.tvNavigate.setOnClickListener(new DebouncedOnClickListener(500) {
            @Override
            public void onDebouncedClick(View v) {

                // The event label treats every mode other than favorites as contributions,
                // including reviews and check-ins.
                if (mAction.equals("action_favorite_places")) {
                    MyApplication.sendActionEvent("Navigation through favorite places list", "Navigation_Feature");
                } else {
                    MyApplication.sendActionEvent("Navigation through contributions", "Navigation_Feature");

                }

                // The connectivity check runs after the event is sent, so an offline tap is still
                // counted but opens nothing.
                if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
                    return;
                }

                // The place becomes the navigation destination under the same action key that
                // showRouteOverview uses.
                FragmentNavigation fragment = new FragmentNavigation();
                Bundle args = new Bundle();
                args.putString("key_action", "action_navigation_from_search_list_item");
                args.putParcelable("key_navigation_to_object", place);
                fragment.setArguments(args);
                ActivityMain.addUserFragmentActivity(fragment, FragmentNavigation.class.getSimpleName());
            }
        });
    }

    public void pauseCurrentPlayingAudio() {
        // Called before the detail sheet opens so that voice playback stops when the view changes.
        if (audioPlayerHelper == null) {
            return;
        }
        audioPlayerHelper.pauseCurrentPlayingAudio();
    }

    private void setPlayButtonState(FloatingActionButton fabPlayAudio, String playButtonState) {
        // The tag records the state while the icon shows the next action: while playing the button
        // shows pause, and while paused it shows play. Any other string changes nothing.
        switch (playButtonState) {
            case "play":
                fabPlayAudio.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_pause));
                fabPlayAudio.setTag("play");
                break;
            case "pause":
                fabPlayAudio.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_play_arrow));
                fabPlayAudio.setTag("pause");
                break;
        }
    }

    /**
     * Builds a collapsed detail sheet for the place and hands it to the host activity; mContext
     * must be an ActivityMain or the cast throws ClassCastException.
     */
    private void showBottomSheet(Place place) {
        UserMapSearchResultDetailActivity searchResultDetailActivity = new UserMapSearchResultDetailActivity();
        searchResultDetailActivity.setTitle(place.getName());
        searchResultDetailActivity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        searchResultDetailActivity.setPlace(place);
        ((ActivityMain) mContext).onSearchResultDetailForMapView(searchResultDetailActivity);
    }

    /**
     * Views of the home/work header row, bound only by performHeaderViewCreateTasks.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvHomeDesc;
        private final TextView tvOfficeDesc;
        private final ImageView ivHomeOverflowMenu;
        private final ImageView ivOfficeOverflowMenu;
        private final LinearLayout llHome;
        private final LinearLayout llOffice;
        private final LinearLayout llFav;
        private ImageView iv_fav_show_more, edit_home;
        private final TextView tv_home_title;
        private final TextView tv_office_title;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            tvHomeDesc = (TextView) itemView.findViewById(R.id.tv_home_desc);

            tvOfficeDesc = (TextView) itemView.findViewById(R.id.tv_office_desc);

            ivHomeOverflowMenu = (ImageView) itemView.findViewById(R.id.iv_home_overflow_menu);

            ivOfficeOverflowMenu = (ImageView) itemView.findViewById(R.id.iv_office_overflow_menu);

            llHome = (LinearLayout) itemView.findViewById(R.id.ll_favorite_item_home);
            llOffice = (LinearLayout) itemView.findViewById(R.id.ll_favorite_item_office);
            llFav = (LinearLayout) itemView.findViewById(R.id.llFav);

            iv_fav_show_more = itemView.findViewById(R.id.iv_fav_show_more);
            edit_home = itemView.findViewById(R.id.edit_home);
            tv_home_title = itemView.findViewById(R.id.tv_home_title);
            tv_office_title = itemView.findViewById(R.id.tv_office_title);

        }
    }

    /**
     * Views of one place row; most extras start hidden here and are shown per mode during binding.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout cvItemMain;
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


        private ItemViewHolder(View itemView) {

            super(itemView);

            cvItemMain = (LinearLayout) itemView.findViewById(R.id.cv_item_search_main);

            tvPlaceName = (TextView) itemView.findViewById(R.id.tv_search_result_list_name);

            tvPlaceAddress = (TextView) itemView.findViewById(R.id.tv_search_result_list_address);

            tvNavigate = (TextView) itemView.findViewById(R.id.tv_search_result_list_navigate);

            tvShare = (TextView) itemView.findViewById(R.id.tv_search_result_list_share);

            tvDetail = (TextView) itemView.findViewById(R.id.tv_search_result_list_detail);

            tvReviewDateTime = (TextView) itemView.findViewById(R.id.tv_search_result_list_review_datetime);

            tvReviewText = (TextView) itemView.findViewById(R.id.tv_search_result_list_review_text);

            tvVoiceTimeElapsed = (TextView) itemView.findViewById(R.id.tv_voice_time_elapsed);

            tvVoiceTimeTotal = (TextView) itemView.findViewById(R.id.tv_voice_time_total);

            rlReviewVoice = (RelativeLayout) itemView.findViewById(R.id.rl_review_voice);

            fabPlayVoiceInputReview = (FloatingActionButton) itemView.findViewById(R.id.fab_play_voice_input_review);

            fabPlayVoiceInputReview.setScaleType(ImageView.ScaleType.CENTER);

            sbVoiceInputReview = (SeekBar) itemView.findViewById(R.id.sb_voice_input_review);

            rb_palce = (RatingBar) itemView.findViewById(R.id.rb_palce);

            rlStatus = (RelativeLayout) itemView.findViewById(R.id.rl_search_result_list_contributed_place_status);

            rlCounts = (RelativeLayout) itemView.findViewById(R.id.rl_search_result_list_counts);


            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);

            tvCatName = (TextView) itemView.findViewById(R.id.tv_search_result_list_cat);

            llReviews = (LinearLayout) itemView.findViewById(R.id.ll_result_reviews);

            llPhotos = (LinearLayout) itemView.findViewById(R.id.ll_result_photos);

            llRating = (LinearLayout) itemView.findViewById(R.id.ll_result_rating);

            tvReviewsCount = (TextView) itemView.findViewById(R.id.tv_search_result_list_reviews);

            tvRatingCount = (TextView) itemView.findViewById(R.id.tv_search_result_list_rating);

            tvPhotoCount = (TextView) itemView.findViewById(R.id.tv_photos_count);

            // Start hidden so a new holder shows no status, detail, review text or date until
            // binding turns them on.
            rlStatus.setVisibility(View.GONE);
            tvDetail.setVisibility(View.GONE);
            tvReviewText.setVisibility(View.GONE);
            tvReviewDateTime.setVisibility(View.GONE);

        }

        /**
         * The position is captured at bind time, so if rows move without a rebind the click
         * reports the old position. In favorite mode it is the adapter position, one above the
         * list index of the place.
         */
        public void bind(final int position, final Place place, final OnItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, place);
                }
            });
        }
    }

    public void showRouteOverview(Place mPlaceStop) {
        // An offline check returns before any fragment is removed or added.
        if (!ConnectionUtils.isInternetConnectionAvailable(mContext, true)) {
            return;
        }
        FragmentNavigation fragment = new FragmentNavigation();
        Bundle args = new Bundle();
        args.putString("key_action", "action_navigation_from_search_list_item");
        // When a stop must be added, the chosen place becomes the stop, also stored in
        // AppConstants.mPlaceStop, and AppConstants.mPlaceTo stays the destination; otherwise
        // AddStopHelper fills the bundle for routing to this place.
        if (AddStopHelper.checkIfAddStopRequired() == true) {
            AppConstants.mPlaceStop = mPlaceStop;
            args.putParcelable("key_navigation_add_stop_object", mPlaceStop);
            args.putParcelable("key_navigation_to_object", AppConstants.mPlaceTo);
        } else {
            AddStopHelper.destinationNavigateWithStopsCheck(args, mPlaceStop);
        }
        // The saved-places fragment is removed first and any failure is swallowed, so the finally
        // block still removes the search fragment and pushes navigation with the prepared
        // arguments.
        try {
            ActivityMain.mUserActivityNavigator.getMyFragmentNavigator().removeFragmentForTag(FragmentUserPlaces.class.getSimpleName());
        } catch (Exception e) {
            e.getMessage();
        } finally {
            ActivityMain.mUserActivityNavigator.getMyFragmentNavigator().removeFragmentForTag(FragmentSearch.class.getSimpleName());
            fragment.setArguments(args);
            ActivityMain.addUserFragmentActivity(fragment, FragmentNavigation.class.getSimpleName());
        }
    }


    /**
     * position is the list index. In favorite mode, list index i sits at adapter position i + 1,
     * which is the position notified.
     */
    public void remove(int position) {
        mListPlaces.remove(position);
        notifyItemRemoved(mAction.equals("action_favorite_places") ? position + 1 : position);
    }

    /**
     * position is used as both the list index and the notified adapter position, with no header
     * offset applied.
     */
    public void add(int position, Place place) {
        mListPlaces.add(position, place);
        notifyItemInserted(position);
    }

    /**
     * Moves the updated place to the top rather than replacing it in place. Updating index 3 of
     * [a, b, c, d] gives [d', a, b, c], sent as a removal followed by an insertion at the first
     * place row.
     */
    public void updateItem(int position, Place place) {
        // offset is the number of header rows before the first place row.
        int offset = mAction.equals("action_favorite_places") ? 1 : 0;
        mListPlaces.remove(position);
        notifyItemRemoved(position + offset);
        mListPlaces.add(0, place);
        notifyItemInserted(offset);
    }

}
