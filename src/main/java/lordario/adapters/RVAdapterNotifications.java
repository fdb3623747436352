/*
 * Binds a list of notifications to card rows in a RecyclerView and handles taps, swipes and
 * read-state updates. Each row's view type is its notification type, so ItemViewHolder reveals the
 * map and navigate buttons only for POI notifications, and binding attaches their listeners only
 * for that same type. Tapping a card marks it opened in the database, cancels its system
 * notification and opens the detail screen; swiping deletes it from the database and the list. The
 * constructor registers the adapter for read events, whose callback sets the read flag and
 * redraws, and the mPlace field carries the chosen place from the navigate button to
 * callFragmentNavigation.
 */
package lordario.adapters;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.ActivityNotificationDetail;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.FragmentNavigation;
import com.miratix.tplmaps.FragmentNotifications;
import com.miratix.tplmaps.MyApplication;
import com.miratix.tplmaps.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.databases.DatabaseHandler;
import lordario.interfaces.ClassINotificationRead;
import lordario.interfaces.IItemTouchHelperCallback;
import lordario.modules.deeplink.DLManager;
import lordario.structures.app.Notification;
import lordario.structures.app.Place;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.ConnectionUtils;
import lordario.utils.DateTimeUtils;
import lordario.utils.ResourceUtils;
import lordario.utils.StringUtils;
import lordario.utils.WidgetUtils;

public class RVAdapterNotifications extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IItemTouchHelperCallback, ClassINotificationRead.INotificationRead {

    private static final String TAG = RVAdapterNotifications.class.getSimpleName() ;
    /**
     * Holds the place from the last navigate press; callFragmentNavigation reads it, so it must be
     * set first.
     */
    private Place mPlace = null ;

    private final ArrayList<Notification> mListNotifications;
    private final Context                 mContext;
	
   
    public RVAdapterNotifications(Context context, ArrayList<Notification> listNotifications, RecyclerView recyclerView) {
        // The list is kept by reference, so add, insert and swipe removals change the caller's
        // list as well.
        this.mListNotifications = listNotifications;
        this.mContext           = context;


        // Registers this adapter with the read-event singleton so that later read events reach
        // onNotificationRead.
        ClassINotificationRead.getInstance().setListener(this);
    }
    
    /**
     * Opens the navigation screen with a fixed action key and mPlace as the destination.
     */
    private void callFragmentNavigation() {
    	Fragment fragmentNavigation  = new FragmentNavigation() ;
    	Bundle args = new Bundle() ;
        args.putString("key_action", "action_navigation_from_poi_details");
		args.putParcelable("key_navigation_to_object", mPlace);
    	fragmentNavigation.setArguments(args);
		ActivityMain.addUserFragmentActivity(fragmentNavigation, FragmentNavigation.class.getSimpleName());
	}
    
    /**
     * The id string is parsed as an int to cancel the matching system notification, so a
     * non-numeric id throws NumberFormatException.
     */
    private void clearNotification(String notificationId){
        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager!=null)
            notificationManager.cancel(Integer.parseInt(notificationId));
    }

	/**
	 * Parses a JSON string with string fields lng, lat, poiName and poiId; for example
	 * {"lng":"74.3","lat":"31.5",...} gives x 74.3 and y 31.5, with type "poi". It returns null
	 * only for an invalid input string; on a JSONException it returns the partly filled place, and
	 * a non-numeric lat or lng throws NumberFormatException, which this catch does not handle.
	 */
	private Place getPlaceObject(String dataObject) {
    	
    	if (!StringUtils.isValidString(dataObject)) {
    		CommonUtilities.log_e(TAG, "Invalid Data Object");
    		return null;
    	}

		Place place = new Place();

		try {
			JSONObject jsonObject = new JSONObject(dataObject);

			place.setX(Double.parseDouble(jsonObject.getString("lng")));
			place.setY(Double.parseDouble(jsonObject.getString("lat")));
			place.setName(jsonObject.getString("poiName"));

			place.setFKey(jsonObject.getString("poiId"));
			place.setType("poi");


		} catch (JSONException e) {
			e.printStackTrace();
		}

    	return place ;
	}

	// only type 1 notifications carry the map and navigate buttons
    private boolean shouldPopulateButtonComponents(int notificationType) {
    	// Used both when a holder is created and when one is bound, so the buttons are looked up
    	// exactly for the rows that later get listeners; otherwise btn1 and btn2 stay null.
    	return notificationType == Notification.TYPE_VIEW_POI;

    }

    /**
     * Order: log the event, store the opened status with the current timestamp, cancel the tray
     * notification, then start the detail activity with the notification parcel. mContext is cast
     * to Activity, so the adapter must be built with an Activity.
     */
    private void notifItemClickTask(Notification notificationObject){
    	
    	if(notificationObject == null) return;
        MyApplication.sendActionEvent("Notification list item clicked","Notification_Feature");
        DatabaseHandler.getInstance(mContext).updateAdNotificationStatus(notificationObject.getNotificationId(), mContext.getString(R.string.status_opened), DateTimeUtils.getCurrentTimeStamp());
        clearNotification(notificationObject.getNotificationId());

        Activity   activity = (Activity)mContext;
        Bundle     bundle   = new Bundle();
        bundle                .putBoolean(  "key_from_notification_tray", false);
        bundle                .putParcelable("key_parcelable_data_obj"  , notificationObject);
        Intent     intent     = new         Intent(mContext, ActivityNotificationDetail.class);
        intent                .putExtras(  bundle);
        activity              .startActivity(intent);
    }
	
	private void settingViewsAndListeners(final ItemViewHolder itemViewHolder, int position) {

        final Notification notification = getItem(position);
        if (notification==null) {
            CommonUtilities.log_e(TAG, "notification object is null");
            return;
        }

        // Sets background and font weight before any text, from the notification's read flag.
        updateUIForReadStatus(itemViewHolder, notification.isRead());

        itemViewHolder.tvTitle.setText(notification.getTitle());

        itemViewHolder.cardViewNotification.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The catch keeps a failure in the click task, such as an id that cannot be
                // parsed, from crashing the tap; it only prints the trace.
                try {
                    notifItemClickTask(notification);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        String message = notification.getMessage();

		/// types 4, 5 and 9 show a relative time; the others show the local time and may have buttons
		if (notification.getType() == Notification.TYPE_VIEW_URL
				|| notification.getType() == Notification.TYPE_AD_NOTIFICATION || notification.getType() == Notification.TYPE_COMMENT_TO_REVIEW){

			String summaryNews;
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
				summaryNews = Html.fromHtml(notification.getDescription(),Html.FROM_HTML_MODE_LEGACY).toString().replaceAll("\n","").trim();

			} else {
				summaryNews = Html.fromHtml(notification.getDescription()).toString().replaceAll("\n","").trim();

			}

			// Review-comment notifications show a fixed localized message instead of their own.
			if(notification.getType() == Notification.TYPE_COMMENT_TO_REVIEW){
				message = mContext.getString(R.string.new_reply_or_like);
			}

			itemViewHolder.tvDesc.setText(message);

			// Ad notifications measure their age from the modified time and the others from the
			// created time; the minute difference is then turned into a localized relative string.
			int notifArrivedTime = 0;
			if (notification.getType() == Notification.TYPE_AD_NOTIFICATION) {
				notifArrivedTime = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(notification.getDateTimeModified());
			} else {
				notifArrivedTime = DateTimeUtils.getTimeDiffInMinsFromCurrentTime(notification.getDateTimeCreated());
			}
			String dateNotif = DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(mContext, notifArrivedTime, true);
			itemViewHolder.tvDateTime.setText(String.valueOf(dateNotif));

		} else {

			itemViewHolder.tvDesc.setText(message);

			if(notification.getType() == Notification.TYPE_AD_NOTIFICATION){
				itemViewHolder.tvDateTime.setText(DateTimeUtils.getConvertedLocalTimeFromGMT0(mContext, notification.getDateTimeModified()));

			} else {
				itemViewHolder.tvDateTime.setText(DateTimeUtils.getConvertedLocalTimeFromGMT0(mContext, notification.getDateTimeCreated()));

			}

			// Non-POI rows stop here, so only POI rows get button listeners, matching the buttons
			// their holders revealed.
			if(!shouldPopulateButtonComponents(notification.getType())) return ;

			// Parsed once per bind and shared by both listeners; it may be null, and both
			// listeners then do nothing.
			final Place place = getPlaceObject(notification.getUrl());

			itemViewHolder.btn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Without a connection the tap returns with no action.
					boolean isInternetAvailable = ConnectionUtils.isInternetConnectionAvailable(mContext, true);
					if (!isInternetAvailable) {
						return;
					}

					if (place!=null) {
						showBottomSheet(place);
                	}
				}
			});

			itemViewHolder.btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					boolean isInternetAvailable = ConnectionUtils.isInternetConnectionAvailable(mContext, true);
					if (!isInternetAvailable) {
						return;
					}

					if (place!=null) {
						// mPlace must be set before callFragmentNavigation, which reads it.
						mPlace = place;
                		callFragmentNavigation();
                	}
				}
			});
		}
    }
	
	@Override
    public int getItemViewType(int position) {
        // Returning the type keeps holders of different types apart, so a recycled holder always
        // has the button visibility its type needs.
        return mListNotifications.get(position).getType();
    }
	
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_notification, parent, false);
        return new ItemViewHolder(itemView, viewType);
    }
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ItemViewHolder) {
        	settingViewsAndListeners((ItemViewHolder) holder, position);
        }
    }
    
    /**
     * New notifications go to the top of the list.
     */
    public void add(Notification object) {
        mListNotifications.add(0, object);
        notifyItemInserted(0);
    }
    
    public void updateNotification(int position, Notification object) {
    	// Inserts at the given position, shifting later items down by one, and notifies an
    	// insertion there.
    	mListNotifications.add(position, object);
    	notifyItemInserted(position);
    }
    
    @Override
    public int getItemCount() {
        return mListNotifications.size();
    }
    
    /**
     * Builds a collapsed detail sheet for the place. If the map fragment exists and its map is
     * ready, the sheet is handed to ActivityMain at once; otherwise it is queued in DLManager.
     * mContext is cast to ActivityMain.
     */
    private void showBottomSheet(Place place) {

		UserMapSearchResultDetailActivity fragment = new UserMapSearchResultDetailActivity();
		fragment.setTitle(place.getName());
		fragment.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
		fragment.setPlace(place);

		FragmentMap                       mapFragment = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
		if (mapFragment!=null && mapFragment.isMapReady()) {
			((ActivityMain)mContext).onSearchResultDetailForMapView(fragment);
			return ;
		}

		// map not ready yet: queue the task for later
		DLManager                         dlManager   = DLManager.getInstance(mContext);
		dlManager.enqueueTask(fragment);

    }

    @Override
    public void onItemSwiped(int position) {

        CommonUtilities.log_i(TAG, "Item Dismissed Position: " + position);

        // The database and tray steps read the entry before it is removed from the list; removing
        // it first would shift the position onto the next item.
        Notification notification = mListNotifications.get(position);
        DatabaseHandler.getInstance(mContext).removeNotification(mListNotifications.get(position).getNotificationId());
        DatabaseHandler.getInstance(mContext).updateAdNotificationDeletedStatus(notification.getNotificationId(), mContext.getString(R.string.status_dismissed), DateTimeUtils.getCurrentTimeStamp());
        clearNotification(mListNotifications.get(position).getNotificationId());

        mListNotifications.remove(position);
        notifyItemRemoved(position);

        // When the last row goes, the notifications fragment switches to its empty-state layout.
        if(mListNotifications.size()<= 0){
            showEmptyState();
        }

    }

    private void showEmptyState(){

        FragmentManager fragmentManager=((ActivityMain)mContext).getSupportFragmentManager();
        // Looks the fragment up by tag and does nothing when it is not found.
        FragmentNotifications mFragmentNotifications = (FragmentNotifications) fragmentManager.findFragmentByTag(FragmentNotifications.TAG);
        if(mFragmentNotifications!=null){
            mFragmentNotifications.setEmptyStateLayout();
        }

    }
    
    /**
     * An inner class so that init can use mContext and shouldPopulateButtonComponents; btn1 and
     * btn2 are assigned only for POI rows.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

    	private TextView  tvTitle;
    	private TextView  tvDesc ;
    	private TextView  tvDateTime ;

    	private Button    btn1;
    	private Button    btn2 ;
    	private LinearLayout llParent;
    	private CardView cardViewNotification;

    	private ItemViewHolder(View itemView, int notifType) {
            super(itemView);
            init(itemView, notifType);
        }

        public void init(View rootView, int notifType) {
        	llParent = (LinearLayout)  rootView.findViewById(R.id.ll_notification_parent_layout);
        	cardViewNotification = (CardView) rootView.findViewById(R.id.cardview_notification);
        	tvTitle           = (TextView)      rootView.findViewById(R.id.tv_notification_title);
        	tvDesc            = (TextView)rootView.findViewById(R.id.tv_notification_desc);
        	tvDateTime        = (TextView)rootView.findViewById(R.id.tv_notification_datetime);

            if(shouldPopulateButtonComponents(notifType)){
                rootView.findViewById(R.id.v_notification_divider1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.rl_notification_buttons_layout).setVisibility(View.VISIBLE);

                btn1 = (Button) rootView.findViewById(R.id.btn_notification_button1);
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(mContext.getString(R.string.show_on_map));
                WidgetUtils.setButtonDrawable(btn1, R.drawable.notification_showonmap_grey,0,0,0);


                btn2 = (Button) rootView.findViewById(R.id.btn_notification_button2);
                btn2.setVisibility(View.VISIBLE);
                btn2.setText(mContext.getString(R.string.navigate));
                WidgetUtils.setButtonDrawable(btn2, R.drawable.notification_navigate_grey,0,0,0);

            }else {
                rootView.findViewById(R.id.v_notification_divider1).setVisibility(View.GONE);
                rootView.findViewById(R.id.rl_notification_buttons_layout).setVisibility(View.GONE);
            }
        }
    }

    public Notification getItem(int position){
        return mListNotifications.get(position);
    }



    private void updateUIForReadStatus(ItemViewHolder itemViewHolder, String readStatus){
        // "0" means unread and any other value means read; the title stays bold in both cases, and
        // the string must not be null.
        if(readStatus.equals("0")){ /// unread
            itemViewHolder.llParent.setBackgroundColor(ResourceUtils.getColor(mContext, com.telvino.R.color.unread_item_background_color));
            itemViewHolder.tvTitle.setTypeface(null, Typeface.BOLD);
            itemViewHolder.tvDesc.setTypeface(null, Typeface.BOLD);
            itemViewHolder.tvDateTime.setTypeface(null, Typeface.BOLD);

            if(itemViewHolder.btn1!=null)
                itemViewHolder.btn1.setTypeface(null, Typeface.BOLD);

            if(itemViewHolder.btn2!=null)
                itemViewHolder.btn2.setTypeface(null, Typeface.BOLD);

        }else{ /// read
            itemViewHolder.llParent.setBackgroundColor(ResourceUtils.getColor(mContext, com.telvino.R.color.white));
            itemViewHolder.tvTitle.setTypeface(null, Typeface.BOLD);
            itemViewHolder.tvDesc.setTypeface(null, Typeface.NORMAL);
            itemViewHolder.tvDateTime.setTypeface(null, Typeface.NORMAL);

            if(itemViewHolder.btn1!=null)
                itemViewHolder.btn1.setTypeface(null, Typeface.NORMAL);

            if(itemViewHolder.btn2!=null)
                itemViewHolder.btn2.setTypeface(null, Typeface.NORMAL);

        }
    }

    @Override
    public void onNotificationRead(String notificationId) {
        // Only the first entry whose id matches is marked "1"; the full refresh runs even when
        // nothing matched.
        for (Notification notification : mListNotifications) {
            if(notification.getNotificationId().equals(notificationId)){
                notification.setIsRead("1");
                break;
            }
        }

        notifyDataSetChanged();

    }

    /**
     * Drag moves are accepted but change neither the list nor the views.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {

    }
}
