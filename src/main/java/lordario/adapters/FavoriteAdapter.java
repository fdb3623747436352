/*
 * Binds a list of saved Place records into favourite rows for a RecyclerView and turns row actions
 * into callbacks or navigation. onCreateViewHolder inflates one row layout into an ItemViewHolder,
 * and onBindViewHolder fills the row through performItemViewCreateTasks before attaching the row
 * tap through ItemViewHolder.bind. Delete, edit and the overflow popup's edit and delete items
 * report the Place and its bind-time position to the FavoritesOnItemClickListener, while sharing
 * goes straight to IntentUtils. The static route fields in AppConstants are shared state: they
 * decide whether the overflow button shows and whether a tap goes to the OnItemClickListener or
 * opens FragmentNavigation through showRouteOverview.
 */
package lordario.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.FragmentNavigation;
import com.miratix.tplmaps.FragmentUserPlaces;
import com.miratix.tplmaps.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.callback.FavoritesOnItemClickListener;
import lordario.constants.AppConstants;
import lordario.helper.AddStopHelper;
import lordario.interfaces.OnItemClickListener;
import lordario.structures.app.Place;
import lordario.utils.ConnectionUtils;
import lordario.utils.IntentUtils;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Analytics properties handed to the tracker in showRouteOverview, which is the only method
     * here that writes them.
     */
    public JSONObject props = new JSONObject();
    private final FragmentUserPlaces mFragment;
    /**
     * The caller's list itself, not a copy: getItem, getItemCount and binding read it directly, so
     * the caller must notify the adapter after changing it.
     */
    private final ArrayList<Place> mListPlaces;
    private final OnItemClickListener mListener;
    private final Context mContext;
    /**
     * Receives edit and delete requests from the row buttons and popup items; the adapter never
     * changes mListPlaces itself, so removing a Place after a delete is up to this listener.
     */
    private final FavoritesOnItemClickListener favoritesOnItemClickListener;
    public MenuBuilder menuBuilder;
    public MenuPopupHelper menuPopupHelper;
    public MenuInflater menuInflater;
    private Menu menuList;

    private void hideMenu() {
    }

    public FavoriteAdapter(FragmentUserPlaces mFragment, Context context, ArrayList<Place> list_places, OnItemClickListener listener, FavoritesOnItemClickListener mOnItemClickListener) {
        super();
        this.mFragment = mFragment;
        this.mListPlaces = list_places;
        this.mListener = listener;
        this.mContext = context;
        this.favoritesOnItemClickListener = mOnItemClickListener;
    }

    /**
     * A position outside 0..size-1 throws IndexOutOfBoundsException, as ArrayList.get does.
     */
    private Place getItem(int position) {
        return mListPlaces.get(position);
    }

    @SuppressLint("RestrictedApi")
    private void performItemViewCreateTasks(final ItemViewHolder holder, final int position) {
        final Place place = getItem(position);
        holder.cvItemMain.setVisibility(View.VISIBLE);
        holder.tvCatName.setText(place.getSubCategoryName());

        holder.tvReviewsCount.setText("(" + place.getReviewsCount() + ")");
        // The rating is kept as a string and parsed here, so a non-numeric value throws
        // NumberFormatException during binding.
        holder.rb_palce.setRating(Float.valueOf(place.getRatingValue()));
        // Only the exact string "0" is padded: "0" shows as "0.0", while values such as "4.5" or
        // "3" are shown unchanged.
        if (place.getRatingValue().equals("0")) {
            holder.tvRatingCount.setText(place.getRatingValue() + ".0");
        } else {
            holder.tvRatingCount.setText(place.getRatingValue());
        }

        // While a route start point is set in AppConstants the overflow button is hidden;
        // otherwise it is made visible again, which matters because rows are recycled.
        if (AppConstants.mPlaceFrom != null) {
            holder.iv_fav_show_more.setVisibility(View.GONE);
        } else {
            holder.iv_fav_show_more.setVisibility(View.VISIBLE);
        }

        // The delete icon skips the popup and reports the Place and bind-time position straight to
        // the favourites listener.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                favoritesOnItemClickListener.onItemDeleteListener(place, position);
            }
        });

        // A fresh popup view and window are built on every bind, so each row holds the popup that
        // showOverflowMenu later positions and wires; the last constructor argument makes the
        // window focusable.
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.layout_popup_menu, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // The lambda captures this bind's popup, Place and position, so a recycled row never opens
        // a popup wired for the Place it showed before.
        holder.iv_fav_show_more.setOnClickListener(v -> showOverflowMenu(popupView, holder, popupWindow, place, position, v));

        // Reset to visible first because a recycled row may have had its address hidden by the
        // null-address branch below.
        holder.tvPlaceAddress.setVisibility(View.VISIBLE);
        // A name with a slash holds "name/address": split with limit -1 keeps empty parts, and the
        // contains check guarantees index 1 exists. For example "Office / Main Road" gives
        // "Office" and "Main Road", "Home/" gives "Home" and an empty address, and in "A/B/C" the
        // "C" part is not shown.
        if (place.getName().contains("/")) {
            String[] name_address_split = place.getName().split("/", -1);
            holder.tvPlaceName.setText(name_address_split[0].trim());
            holder.tvPlaceAddress.setText(name_address_split[1].trim());

            if (place.getType().equalsIgnoreCase("house") || place.getType().equalsIgnoreCase("poi")) {
                hideMenu();
            }

        } else {
            {
                hideMenu();
                holder.tvPlaceName.setText(place.getName());
                // Only a name without a slash uses the separate address field; a null address
                // hides the address line instead of showing empty text.
                if (place.getAddress() != null) {
                    holder.tvPlaceAddress.setText(place.getAddress());
                } else {
                    holder.tvPlaceAddress.setVisibility(View.GONE);
                }
            }
        }

        // Unlike the popup's edit item, this button is not hidden for names without a slash, so
        // edit requests can arrive for any Place.
        holder.edit.setOnClickListener(v -> editFromButton(place, position, v));


    }

    /**
     * Shows this row's popup under the overflow icon and wires its items. measure(0, 0) uses
     * unspecified measure specs, so the popup's natural width is known before it is on screen. The
     * x position centres the popup on the icon and then moves it 150 px left; y is the icon's
     * bottom edge minus 20 px. Example: icon at x 900 with width 60 and popup width 300 gives 900
     * + 30 - 150 = 780, then 630.
     */
    private void showOverflowMenu(View popupView, ItemViewHolder holder, PopupWindow popupWindow, Place place, int position, View anchor) {
        popupView.measure(0, 0);
        int popupWidth = popupView.getMeasuredWidth();
        int[] loc = new int[2];
        holder.iv_fav_show_more.getLocationOnScreen(loc);
        int cursorX = loc[0];
        int cursorY = loc[1];
        int posX = cursorX + (holder.iv_fav_show_more.getWidth() / 2) - popupWidth / 2;
        int posY = cursorY + holder.iv_fav_show_more.getHeight() - 20;
        popupWindow.showAtLocation(holder.iv_fav_show_more, Gravity.NO_GRAVITY, posX - 150, posY);

        // The items come from the popup view built for this bind; their listeners are set again
        // each time the popup opens, replacing the previous ones.
        TextView tvEdit = popupView.findViewById(R.id.tvEditMenu);
        TextView tvDelete = popupView.findViewById(R.id.tvDeleteMenu);
        TextView tvShare = popupView.findViewById(R.id.tvShareMenu);

        // Only names with an address part ("name/address") can be edited
        if (!place.getName().contains("/")) {
            tvEdit.setVisibility(View.GONE);
        }

        tvEdit.setOnClickListener(v1 -> editFromMenu(place, position, popupWindow, v1));
        tvDelete.setOnClickListener(v1 -> deleteFromMenu(place, position, popupWindow, v1));
        tvShare.setOnClickListener(v1 -> shareFromMenu(place, popupWindow, v1));
        popupWindow.setBackgroundDrawable(null);
    }

    /**
     * Forwards the edit request and then closes the popup; editFromButton below does the same with
     * no popup to close.
     */
    private void editFromMenu(Place place, int position, PopupWindow popupWindow, View v) {
        favoritesOnItemClickListener.onItemEditListener(place, position);
        popupWindow.dismiss();
    }

    private void editFromButton(Place place, int position, View v) {
        favoritesOnItemClickListener.onItemEditListener(place, position);
    }

    /**
     * Forwards the delete request and closes the popup; the list itself is not changed here.
     */
    private void deleteFromMenu(Place place, int position, PopupWindow popupWindow, View v) {
        favoritesOnItemClickListener.onItemDeleteListener(place, position);
        popupWindow.dismiss();
    }

    /**
     * Picks the share format: sharePoi only for a Place whose type is "poi" in any letter case and
     * whose FKey is not "-1". Every other Place, for example type "POI" with FKey "-1" or any pin,
     * is shared as a dropped pin, and the popup is closed afterwards.
     */
    private void shareFromMenu(Place place, PopupWindow popupWindow, View v) {
        if (place.getType().equalsIgnoreCase("poi")) {
            if (!place.getFKey().equalsIgnoreCase("-1")) {
                //share poi
                IntentUtils.sharePoi(mContext, place);
            } else {
                //share regular
                IntentUtils.shareDroppedPin(mContext, place);
            }
        } else {
            //pin - share regular
            IntentUtils.shareDroppedPin(mContext, place);
        }
        popupWindow.dismiss();
    }

    private PopupWindow popupDisplay(Place place, int position) {

        final PopupWindow popupWindow = new PopupWindow(mContext);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.layout_popup_menu, null);

        TextView tvEdit = view.findViewById(R.id.tvEditMenu);
        TextView tvDelete = view.findViewById(R.id.tvDeleteMenu);
        TextView tvShare = view.findViewById(R.id.tvShareMenu);

        if (!place.getName().contains("/")) {
            tvEdit.setVisibility(View.GONE);
        }

        tvEdit.setOnClickListener(v -> editFromPopup(place, position, popupWindow, v));

        tvDelete.setOnClickListener(v -> deleteFromPopup(place, position, popupWindow, v));

        tvShare.setOnClickListener(v -> shareFromPopup(place, popupWindow, v));

        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(null);

        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);

        return popupWindow;

    }

    private void editFromPopup(Place place, int position, PopupWindow popupWindow, View v) {
        favoritesOnItemClickListener.onItemEditListener(place, position);
        popupWindow.dismiss();
    }

    private void deleteFromPopup(Place place, int position, PopupWindow popupWindow, View v) {
        favoritesOnItemClickListener.onItemDeleteListener(place, position);
        popupWindow.dismiss();
    }

    private void shareFromPopup(Place place, PopupWindow popupWindow, View v) {
        if (place.getType().equalsIgnoreCase("poi")) {
            if (!place.getFKey().equalsIgnoreCase("-1")) {
                //share poi
                IntentUtils.sharePoi(mContext, place);
            } else {
                //share regular
                IntentUtils.shareDroppedPin(mContext, place);
            }
        } else {
            //pin - share regular
            IntentUtils.shareDroppedPin(mContext, place);
        }
        popupWindow.dismiss();
    }

    @Override
    public int getItemCount() {
        // The row count follows the caller's list directly, so it changes only as that list
        // changes.
        return mListPlaces.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns an ItemViewHolder for every view type.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Content is filled before bind sets the row tap, so both use the same Place at this
        // position.
        performItemViewCreateTasks(itemViewHolder, position);
        itemViewHolder.bind(position, mListPlaces.get(position), mListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_favorite, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Holds the views of one inflated row; the constructor hides the status block, detail, review
     * text and review time once, and since binding never shows them again they stay hidden across
     * recycling.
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
        private final ImageView iv_delete;
        private final ImageView iv_fav_show_more;
        private final ImageView edit;


        /**
         * Sets the whole-row tap. With no route start, end or stop set in AppConstants the tap
         * goes to the list listener; otherwise the Place is taken into route planning through
         * showRouteOverview. The route state is read at tap time, not at bind time.
         */
        public void bind(final int position, final Place place, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConstants.mPlaceFrom == null && AppConstants.mPlaceTo == null && AppConstants.mPlaceStop == null) {
                        listener.onItemClick(position, place);
                    } else {
                        showRouteOverview(place, position, listener);
                    }
                }
            });
        }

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
            // CENTER scaling keeps the play icon at its own size instead of scaling it to the
            // button.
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
            iv_delete = view.findViewById(R.id.iv_delete);
            iv_fav_show_more = view.findViewById(R.id.iv_fav_show_more);
            edit = view.findViewById(R.id.edit);
            rlStatus.setVisibility(View.GONE);
            tvDetail.setVisibility(View.GONE);
            tvReviewText.setVisibility(View.GONE);
            tvReviewDateTime.setVisibility(View.GONE);

        }
    }

    /**
     * Sends the Place into navigation from the favourites screen. The analytics event is sent
     * before the connection check, so it is logged even when the method then returns without
     * navigating. Depending on AddStopHelper, the Place becomes an added stop with the current
     * destination kept, or AddStopHelper fills the bundle for it as a destination.
     */
    public void showRouteOverview(final Place mPlaceStop, final int position, OnItemClickListener listener) {
        // add event track
        try {
            // props is renewed before each event, so only this key is sent.
            props = new JSONObject();
            props.put("Button_Saved_GoToFavourite", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FragmentMap.mMixpanel.track("Saved Screen", props);
        // direct navigation after route overview screen
        boolean mIsInternetAvailable = ConnectionUtils.isInternetConnectionAvailable(mContext, true);
        // With no connection the method stops here, and no fragment is removed or added.
        if (!mIsInternetAvailable) {
            return;
        }
        Fragment fragmentNavigation = new FragmentNavigation();
        Bundle mArgsBundle = new Bundle();
        mArgsBundle.putString("key_action", "action_navigation_from_search_list_item");

        // In the stop branch the static AppConstants.mPlaceStop is replaced, so later row taps and
        // other screens see this Place as the stop.
        if (AddStopHelper.checkIfAddStopRequired()) {
            AppConstants.mPlaceStop = mPlaceStop;
            // send object as argument
            mArgsBundle.putParcelable("key_navigation_add_stop_object", mPlaceStop);

            // send "to" point as param
            mArgsBundle.putParcelable("key_navigation_to_object", AppConstants.mPlaceTo);


        } else {
            AddStopHelper.destinationNavigateWithStopsCheck(mArgsBundle, mPlaceStop);
        }


        // The favourites fragment is removed first; the finally block makes sure the navigation
        // fragment is still given its arguments and added even if the removal throws.
        try {
            ActivityMain.mUserActivityNavigator.getMyFragmentNavigator().removeFragmentForTag(
                    FragmentUserPlaces.class.getSimpleName()
            );
        } catch (Exception e) {
            e.getMessage();
        } finally {
            fragmentNavigation.setArguments(mArgsBundle);
            ActivityMain.addUserFragmentActivity(fragmentNavigation, FragmentNavigation.class.getSimpleName());
        }

    }


}
