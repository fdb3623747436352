/*
 * Runs when a prayer-time or sehar alarm broadcast arrives, identified by the request_namaz_time
 * code and the namaz_time string in the intent. It reads the map-style setting from the default
 * SharedPreferences. At the fajr and maghrib codes, with the stored style equal to "10", it asks
 * the map fragment to refresh its style unless satellite view is on. It then checks the sehar or
 * azan preference against the code and a three-minute window after the scheduled time.
 */
package lordario.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.R;

import java.util.Calendar;
import java.util.Date;

import lordario.services.NamazSeharNotificationService;
import lordario.utils.DateTimeUtils;

public class NamazNotificationReceiver extends BroadcastReceiver {
    /**
     * Set on every onReceive before changeMapStyle reads it.
     */
    private String selectedMapStyle;

    @Override
    public void onReceive(Context context, Intent intent) {
        String namazTimeString = intent.getStringExtra("namaz_time");
        // 0 is used when the extra is missing.
        int requestCode = intent.getIntExtra("request_namaz_time", 0);

        // Get the notification string msg
        getMessageString(context, requestCode);

        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "10" when no style is stored, so that default also qualifies for the fajr
        // and maghrib refresh below.
        selectedMapStyle = mSharedPreferences.getString(context.getString(R.string.key_map_style_setting), "10");

        // Must run after selectedMapStyle is assigned, because changeMapStyle calls a method on
        // it.
        changeMapStyle(requestCode);

        boolean sehar = mSharedPreferences.getBoolean(context.getString(R.string.key_sehar_notification_pref), true);
        // The sehar branch needs the sehar preference (default true), the sehar code and a time
        // inside the window. Otherwise the azan branch needs the azan preference (default true)
        // and one of the five prayer codes.
        if (sehar && requestCode == NamazSeharNotificationService.CODE_SEHAR
                && shouldShowNotification(namazTimeString)) {

        } else if (mSharedPreferences.getBoolean(context.getString(R.string.key_azan_pref), true)
                && isRequestNamazTime(requestCode)) {
            final boolean isNotificationWithAzan = mSharedPreferences.getBoolean(context.getString(R.string.key_notification_with_azan), false);
            if (namazTimeString != null && shouldShowNotification(namazTimeString)) {
            }
        }
    }

    /**
     * True for the five prayer codes; the sehar code and any other value return false.
     */
    private boolean isRequestNamazTime(int requestCode) {
        switch (requestCode) {
            case NamazSeharNotificationService.CODE_FAJR:
            case NamazSeharNotificationService.CODE_ZOHR:
            case NamazSeharNotificationService.CODE_ASR:
            case NamazSeharNotificationService.CODE_MAGHRIB:
            case NamazSeharNotificationService.CODE_ISHA:
                return true;
        }
        return false;
    }

    /**
     * Only the fajr and maghrib codes trigger a refresh, and only when the stored style is "10".
     * Every other code, sehar included, leaves the map alone.
     */
    private void changeMapStyle(int requestCode) {
        switch (requestCode) {
            case NamazSeharNotificationService.CODE_FAJR:
                if (selectedMapStyle.equalsIgnoreCase("10") && selectedMapStyle.equalsIgnoreCase("10")) {
                    updateMapStyleByCheckingSatellite("vibrant");
                }
                break;
            case NamazSeharNotificationService.CODE_MAGHRIB:
                if (selectedMapStyle.equalsIgnoreCase("10") && selectedMapStyle.equalsIgnoreCase("10")) {
                    updateMapStyleByCheckingSatellite("vibrant");
                }
                break;
        }
    }

    /**
     * Refreshes the map fragment's style only when a FragmentMap is registered, its context is
     * ActivityMain, and the satellite switch is unchecked. The fragment's own update method is
     * called with true and null.
     */
    private void updateMapStyleByCheckingSatellite(String mapStyle) {
        Fragment fragment = ActivityMain.getFragmentForTag(FragmentMap.TAG);
        if (fragment != null && fragment instanceof FragmentMap && fragment.requireContext() != null && fragment.requireContext() instanceof ActivityMain) {
            ActivityMain activityMain = (ActivityMain) fragment.requireContext();
            if (!ActivityMain.getSwitchSatelliteView().isChecked()) {
                ((FragmentMap) fragment).updateMapStyleByCheckingSatellite(true, null);
            }
        }
    }

    /**
     * Joins a prayer name, a space and a phrase: sehar takes the will-be-finished phrase, each of
     * the five prayers the has-started phrase. Any other code gives an empty string.
     */
    private String getMessageString(Context context, int requestCode) {
        String messageString = "";
        switch (requestCode) {
            case NamazSeharNotificationService.CODE_SEHAR:
                messageString = context.getString(R.string.str_sehar)
                        + " " + context.getString(R.string.str_will_be_finished_in);
                break;
            case NamazSeharNotificationService.CODE_FAJR:
                messageString = context.getString(R.string.str_fajar)
                        + " " + context.getString(R.string.str_has_started_at);
                break;
            case NamazSeharNotificationService.CODE_ZOHR:
                messageString = context.getString(R.string.str_zohar)
                        + " " + context.getString(R.string.str_has_started_at);
                break;
            case NamazSeharNotificationService.CODE_ASR:
                messageString = context.getString(R.string.str_asar)
                        + " " + context.getString(R.string.str_has_started_at);
                break;
            case NamazSeharNotificationService.CODE_MAGHRIB:
                messageString = context.getString(R.string.str_maghrib)
                        + " " + context.getString(R.string.str_has_started_at);
                break;
            case NamazSeharNotificationService.CODE_ISHA:
                messageString = context.getString(R.string.str_isha)
                        + " " + context.getString(R.string.str_has_started_at);
                break;
        }

        return messageString;
    }

    private boolean shouldShowNotification(String scheduledNamazTime) {
        /*
         * If the diff between scheduled and current time is less than 3 minutes, do show the notification
         * */

        // Get current date
        Date currentDate = new Date();
        // Create an instance of Calendar to set current date/time in it.
        Calendar now = Calendar.getInstance();
        now.setTime(currentDate);
        // Set current date and time
        long currentTime = now.getTimeInMillis();

        // The time string is parsed by DateTimeUtils.getDate, and only its epoch milliseconds are
        // used, so both sides of the comparison are instants.
        Date scheduledDate = new Date(DateTimeUtils.getDate(scheduledNamazTime).getTime());
        long scheduledTime = scheduledDate.getTime();

        long diffInTime = currentTime - scheduledTime;

        // Example: with a schedule of 05:00:00, a check at 05:02:59 gives a diff of 179000 ms and
        // returns true. At 05:03:00 the diff is 180000 and returns false. Any time before 05:00:00
        // is earlier than the schedule and returns false.
        return currentTime >= scheduledTime && (diffInTime < 180000/*3 minute*/);
    }
}
