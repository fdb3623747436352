package lordario.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import lordario.preferences.AppPreferences;
import lordario.receiver.NamazNotificationReceiver;
import lordario.utils.DateTimeUtils;
import lordario.utils.PrayTime;

@SuppressLint("Registered")
public class NamazSeharNotificationService extends Service {

    // We will be setting up alarms for Sehar, Fajr, Zohr, Asr, Maghrib and Isha. (NamazNotificationReceiver.java)

    // These id's are used as request codes for the alarms and passed along to the receiver.
    public static final int CODE_SEHAR = 786001, CODE_FAJR = 786002, CODE_ZOHR = 786003, CODE_ASR = 786004, CODE_MAGHRIB = 786005, CODE_ISHA = 786006;

    // these keys are used to pass the id's as extras in the broadcasts
    public static final String REQUEST_NAMAZ_TIME = "request_namaz_time";
    public static final String NAMAZ_TIME = "namaz_time";

    // this is used to get the time of the prayers
    private static final PrayTime prayers = new PrayTime();

    // since it is a static method therefore we are going to use this context for building up the notifications, alarms, and actions.
    private static Context context = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (context == null){
            context = this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        context = this;
        calculateNamazTime(this);

        return Service.START_STICKY;
    }

    /**
     * This method is responsible for calculating the namaz notification data for a single day for a particular location provided.
     *
     * @param context Handle to current context to get the current app preference instance.
     */
    private static void calculateNamazTime(Context context) {
        // get current day & month
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();

        // set the date to be equal to system date, so that we can retrieve the current day & month.
        calendar.setTime(now);

        if (NamazSeharNotificationService.context == null){
            NamazSeharNotificationService.context = context;
        }

        // get current location receive from the app preference
        double latitude = AppPreferences.getInstance(NamazSeharNotificationService.context).getLocationLatForNamazSeharNotificaiton();
        double longitude = AppPreferences.getInstance(NamazSeharNotificationService.context).getLocationLngForNamazSeharNotificaiton();

        // if current location is empty then dont do anything.
        if (latitude != 0 && longitude != 0){
            // this is designed as per the PrayTimes class library logic

            // set time to be presented in format: 24 hour.
            prayers.setTimeFormat(prayers.Time24);

            // set calculation method to be fetched from MWL (Muslim world league)
            prayers.setCalcMethod(prayers.MWL);

            // set the asr time to be based on hanafi.
            prayers.setAsrJuristic(prayers.Hanafi);

            // adjust the times for high latitudes using the angle based method.
            prayers.setAdjustHighLats(prayers.AngleBased);

            // this method is used for fine tuning the time received inside namaz timings. For example plus 2 minutes to Tuloo-e-aftaab.
            int[] offsets = {0, 0, 0, 0, 0, 0, 0}; // {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}
            prayers.tune(offsets);

            prayers.setLat(latitude);
            prayers.setLng(longitude);

            // start the calculation part
            // the 5.0 is the timezone offset.
            ArrayList<String> prayersTime = prayers.getPrayerTimes(calendar, latitude, longitude, 5);

            // set up the alarms for the calculated namaz times.
            startOrUpdateNotificationIntents(prayersTime);
        }
    }

    /**
     * This method schedules the alarm whose broadcast displays the notification, or cancels it if the time has passed.
     *
     * @param requestCode  The prayer time id, used as the request code of the pending intent.
     * @param timeInMillis The wall clock time at which the alarm will be delivered as a PendingIntent.
     * @param namazTime    The namaz time passed to the receiver.
     */

    private static void displayNotification(int requestCode, Date timeInMillis, String namazTime) {

        Calendar calendar = Calendar.getInstance();

        if (context == null) {
            return;
        }

        // create an intent of the broadcast receiver
        Intent intent = new Intent(context, NamazNotificationReceiver.class);

        if (timeInMillis.getTime() >= calendar.getTimeInMillis()) {

            intent.putExtra(NAMAZ_TIME, namazTime);
            intent.putExtra(REQUEST_NAMAZ_TIME, requestCode);

            // create a pending intent with respect to the current context, with the intent being the intent formed above, with the request code being the prayer id, and flag indicating that if current pending intent exists then update it with the intent.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, requestCode,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // create an alarm object
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis.getTime(), pIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, timeInMillis.getTime(), pIntent);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, timeInMillis.getTime(), pIntent);
            }
        } else {

            PendingIntent pIntent = PendingIntent.getBroadcast(context, requestCode,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pIntent);

        }
    }

    /**
     * This method is essentially used to create a pending intent that will trigger a broadcast which once received by the receiver will display the notification, described above.
     *
     * @param namazTimes This contains the prayer times presented in 24 hrs format.
     */

    private static void startOrUpdateNotificationIntents(ArrayList<String> namazTimes) {
        // Sehar is 30 mins before the Fajr time.
        Date alarmSehar = new Date(DateTimeUtils.getDate(namazTimes.get(0)).getTime() - new Date(1800000).getTime());

        // creation of intent to sehar
        displayNotification(CODE_SEHAR, alarmSehar, namazTimes.get(0));

        // creation of intent to Fajr
        displayNotification(CODE_FAJR, DateTimeUtils.getDate(namazTimes.get(0)), namazTimes.get(0));

        // creation of intent to Zohr
        displayNotification(CODE_ZOHR, DateTimeUtils.getDate(namazTimes.get(2)), namazTimes.get(2));

        // creation of intent to Asr
        displayNotification(CODE_ASR, DateTimeUtils.getDate(namazTimes.get(3)), namazTimes.get(3));

        // creation of intent to Maghrib
        displayNotification(CODE_MAGHRIB, DateTimeUtils.getDate(namazTimes.get(5)), namazTimes.get(5));

        // creation of intent to Isha
        displayNotification(CODE_ISHA, DateTimeUtils.getDate(namazTimes.get(6)), namazTimes.get(6));
    }
}
