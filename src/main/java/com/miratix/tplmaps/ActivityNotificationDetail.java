/*
 * Shows the details of one notification passed as a parcelable in the launching intent. onCreate
 * sets the layout and toolbar, then getBundle reads the notification and the from-tray flag,
 * records an opened status for tray launches and fills the views. initViews marks the notification
 * as read in the database, notifies ClassINotificationRead on success, and picks the time format
 * and message by notification type. The view-activity button hands the notification back to
 * ActivityMain together with an action string.
 */
package com.miratix.tplmaps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lordario.databases.DatabaseHandler;
import lordario.interfaces.ClassINotificationRead;
import lordario.locale.LocaleContextWrapper;
import lordario.managers.MyActivityManager;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Notification;
import lordario.structures.app.Place;
import lordario.structures.userActivities.UserMapSearchResultDetailActivity;
import lordario.utils.CommonUtilities;
import lordario.utils.DateTimeUtils;
import lordario.utils.StringUtils;

public class ActivityNotificationDetail extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    private LinearLayout llFullBody, llNavigateButtons;
    private RelativeLayout rlImageSlider;
    private WebView webView;

    /**
     * Read from the intent extras; if it stays null, the views are never filled.
     */
    private Notification mNotification = null;
    private Place mPlace = null;
    /**
     * True when the activity was launched from the notification tray; callPoiDetails forwards it
     * to ActivityMain.
     */
    private boolean isFromNotification = false;


    /**
     * Wraps mPlace and a navigation action string in a FragmentNavigation and hands it to
     * ActivityMain's static addUserFragmentActivity.
     */
    private void callFragmentNavigation() {
        Bundle bundle = new Bundle();
        bundle.putString("key_action", "action_navigation_from_poi_details");
        bundle.putParcelable("key_navigation_to_object", mPlace);

        Fragment fragNavigation = new FragmentNavigation();
        fragNavigation.setArguments(bundle);

        ActivityMain.addUserFragmentActivity(fragNavigation, FragmentNavigation.class.getSimpleName());
    }

    /**
     * Starts ActivityMain carrying the notification, the tray flag and the
     * action_activity_notification_clicked action; what opens is decided there.
     */
    private void callPoiDetails() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_from_notification_tray", isFromNotification);
        bundle.putString("key_action", "action_activity_notification_clicked");
        bundle.putParcelable("key_parcelable_data_obj", mNotification);
        Intent intent = new Intent(this, ActivityMain.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Reads the tray flag and the notification, records the opened status for tray launches, then
     * fills the views only if a notification was found.
     */
    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromNotification = bundle.getBoolean("key_from_notification_tray", false);
            mNotification = bundle.getParcelable("key_parcelable_data_obj");
        } else {
            CommonUtilities.log_e(TAG, "Bundle not found");
        }
        if (isFromNotification) {
            // For tray launches, writes the opened status string and the current timestamp against
            // the notification id.
            DatabaseHandler.getInstance(this).updateAdNotificationStatus(mNotification.getNotificationId(),
                    getString(R.string.status_opened), DateTimeUtils.getCurrentTimeStamp());
        }
        if (mNotification != null) {
            initViews(mNotification);
        } else {
            CommonUtilities.log_e(TAG, "Unable to retrieve Notification object from bundle");
        }
    }

    /**
     * Returns null for an invalid string; otherwise maps image0, image1 and so on to the entries
     * of the images field, which holds a JSON array inside a string. An array of two URLs yields
     * keys image0 and image1, and a parse error returns whatever was added before it.
     */
    private HashMap<String, String> getImageURLs(String dataObj) {
        HashMap<String, String> imagesUrlList = new HashMap<>();
        if (!StringUtils.isValidString(dataObj)) {
            CommonUtilities.log_e(TAG, "Invalid Data Object");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(dataObj);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("images"));
            imagesUrlList = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                imagesUrlList.put("image" + i, jsonArray.getString(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imagesUrlList;
    }

    private void initViews(Notification notification) {
        //Notification
        TextView tvTitle = (TextView) findViewById(R.id.tv_notif_detail_title);
        TextView tvTime = (TextView) findViewById(R.id.tv_notif_detail_time);
        TextView tvDescription = (TextView) findViewById(R.id.notif_detail_description);
        LinearLayout llButtons = (LinearLayout) findViewById(R.id.ll_notif_item_buttons);
        Button btnViewActivity = (Button) findViewById(R.id.txt_view_activity);
        // The activity itself handles the click and routes it by view id in onClick.
        btnViewActivity.setOnClickListener(this::onClick);
        tvTitle.setText(notification.getTitle());

        // Ad notifications count from their modification time, the others from their creation time
        String notifTime = String.valueOf(DateTimeUtils.getTimeInHoursMinsSecondsFormatFromMinutesWithLocalizedString(this
                , notification.getType() == Notification.TYPE_AD_NOTIFICATION
                        ? DateTimeUtils.getTimeDiffInMinsFromCurrentTime(notification.getDateTimeModified())
                        : DateTimeUtils.getTimeDiffInMinsFromCurrentTime(notification.getDateTimeCreated()), true));
        // Ad, review-comment and URL notifications show elapsed time. All other types show the
        // creation time converted from GMT to local time.
        tvTime.setText((notification.getType() == Notification.TYPE_AD_NOTIFICATION ||notification.getType() == Notification.TYPE_COMMENT_TO_REVIEW || notification.getType() == Notification.TYPE_VIEW_URL)? notifTime:
                DateTimeUtils.getConvertedLocalTimeFromGMT0(this, notification.getDateTimeCreated()));
        // Marks the notification as read in the database; ClassINotificationRead is notified only
        // when the update reports success.
        boolean isMarkedRead = DatabaseHandler.getInstance(this).updateNotificationReadStatus(notification.getNotificationId(), notification.getDateTimeCreated(), true);
        if (isMarkedRead) {
            ClassINotificationRead.getInstance().onNotificationRead(notification.getNotificationId());
        }
        tvDescription.setVisibility(View.VISIBLE);
        String message;
        // URL notifications hide the button row and show their own message; every other type shows
        // text built from two string resources around the notification's username.
        if (notification.getType() == Notification.TYPE_VIEW_URL) {
            llButtons.setVisibility(View.GONE);
            message = notification.getMessage();
        } else {
            message = getString(R.string.reviews_creating_buzz) + notification.getUsername() + " " + getString(R.string.thanks_for_contributing);
        }
        tvDescription.setText(message);

    }

    /**
     * Builds a detail fragment with the place name as its title, a collapsed bottom-sheet state
     * and the place itself.
     */
    private void showBottomSheet(final Place place) {
        final UserMapSearchResultDetailActivity fragDetails = new UserMapSearchResultDetailActivity();
        fragDetails.setTitle(place.getName());

        fragDetails.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        fragDetails.setPlace(place);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only uiMode from the override and takes everything else from the locale-wrapped
        // base context.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        // Only the view-activity button is handled here.
        if (view.getId() == R.id.txt_view_activity) {
            callPoiDetails();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        MyActivityManager.getInstance().addActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_notification_detail);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.notifications));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Must follow setContentView, because initViews looks up views in this layout.
        getBundle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like back, and super is still called afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Foreground flag in AppPreferences: cleared on pause and set again on resume.
        AppPreferences.getInstance(this).setIsAppRunning(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPreferences.getInstance(this).setIsAppRunning(true);
    }
}
