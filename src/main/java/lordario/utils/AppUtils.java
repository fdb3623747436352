/*
 * Static helpers grouped around a few tasks: looking up cities in a hard-coded ID/name table,
 * showing permission-rationale dialogs, formatting and sorting distances, shortening turn-by-turn
 * voice text, and reading package or user details. The city helpers call getCityList, which builds
 * a new list on each call, so they share no state. The permission dialogs either ask again through
 * PermissionUtils or open this app's system settings page. Distance sorting reads the current fix
 * from the static LocationService.mLocation, so its order depends on whatever fix that field holds
 * when the sort runs.
 */
package lordario.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.miratix.tplmaps.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lordario.databases.DatabaseHandler;
import lordario.preferences.AppPreferences;
import lordario.services.LocationService;
import lordario.structures.app.City;
import lordario.structures.app.POICategory;
import lordario.structures.app.Place;

public class AppUtils {
    /**
     * Returns the straight-line distance in meters from LocationService.mLocation to the place,
     * reading the place's Y as latitude and X as longitude.
     */
    private static float getDistanceOfLocFromCurrLocat(Place loc) {
        Location locLocation = new Location("Temp Location Sort");
        locLocation.setLatitude(loc.getY());
        locLocation.setLongitude(loc.getX());

        Location mLocation = LocationService.mLocation;
        // Stays -1 when there is no current location, so every place then gets the same distance.
        float distance = (float) -1;
        if (mLocation != null) {
            distance = mLocation.distanceTo(locLocation);
        }
        return distance;
    }

    /**
     * Loads all POI categories from the database and returns the one whose ID matches, or a new
     * empty POICategory when none does.
     */
    public static POICategory getPOICategoryItemForID(Context context, int poiID) {
        POICategory mPOICategoryItem = new POICategory();
        DatabaseHandler db = DatabaseHandler.getInstance(context);

        // The loop has no break, so if several categories share the ID, the last one in database
        // order wins.
        for (POICategory itm : db.getAllPOICategories()) {
            if (itm.getId() == poiID) {
                mPOICategoryItem = itm;
            }
        }

        return mPOICategoryItem;
    }

    /**
     * Returns the name of the first city in getCityList order with this ID, or an empty string
     * when no city matches.
     */
    public static String getCityForID(int cityID) {
        String cityName = "";

        // Each getCityList() call here builds a fresh list, so size and lookups use separate but
        // identical copies.
        for (int i = 0; i < getCityList().size(); i++) {
            if (cityID == getCityList().get(i).getId()) {
                cityName = getCityList().get(i).getName();
                break;
            }
        }

        return cityName;
    }

    /**
     * Matches the name ignoring case and returns the first matching city's ID, or -1 when the name
     * is unknown.
     */
    public static int getCityID(String cityName) {
        int cityID = -1;

        for (int i = 0; i < getCityList().size(); i++) {
            if (cityName.equalsIgnoreCase(getCityList().get(i).getName())) {
                cityID = getCityList().get(i).getId();
                break;
            }
        }

        return cityID;
    }

    /**
     * Both version getters read this app's own PackageInfo and pass on NameNotFoundException to
     * the caller instead of catching it.
     */
    public static int getApplicationVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static String getApplicationVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Builds a new mutable list on every call, so callers may change it without affecting later
     * calls. The order of the adds sets the positions that getCityArrayIndexForID returns, so
     * inserting or moving an entry shifts the indexes of the entries after it.
     */
    public static ArrayList<City> getCityList() {
        ArrayList<City> list = new ArrayList<>();
        list.add(new City(63, "Abbottabad"));
        list.add(new City(74, "Adam Khel"));
        list.add(new City(71, "Attok"));

        list.add(new City(126, "Awaran"));

        list.add(new City(45, "Badin"));

        list.add(new City(68, "Bagh"));
        list.add(new City(36, "Bahawalnagar"));
        list.add(new City(3, "Bahawalpur"));
        list.add(new City(15, "Bajaur"));
        list.add(new City(83, "Bannu"));
        list.add(new City(37, "Barkhan"));
        list.add(new City(61, "Battagram"));

        list.add(new City(27, "Bhakkar"));
        list.add(new City(79, "Bhimber"));
        list.add(new City(96, "Bhittani"));

        list.add(new City(2, "Bolan"));

        list.add(new City(18, "Buner"));

        list.add(new City(88, "Chagai"));
        list.add(new City(82, "Chakwal"));
        list.add(new City(62, "Charsadda"));
        list.add(new City(55, "Chilas"));
        list.add(new City(47, "Chitral"));


        list.add(new City(127, "Dadu"));
        list.add(new City(111, "Dera Bugti"));
        list.add(new City(108, "Dera Ghazi Khan"));
        list.add(new City(22, "Dera Ismail Khan"));
        list.add(new City(56, "Dir"));

        list.add(new City(131, "Disputed Area 1"));
        list.add(new City(130, "Disputed Area 2"));

        list.add(new City(102, "Faisalabad"));

        list.add(new City(121, "Ghotki"));
        list.add(new City(46, "Gilgit"));
        list.add(new City(50, "Gilgit (Tribal Territory)"));
        list.add(new City(94, "Gujarat"));
        list.add(new City(26, "Gujranwala"));
        list.add(new City(51, "Gujrat"));
        list.add(new City(39, "Gwadar"));

        list.add(new City(25, "Hafizabad"));
        list.add(new City(13, "Hangu"));
        list.add(new City(66, "Haripur"));
        list.add(new City(42, "Hyderabad"));

        list.add(new City(76, "Islamabad"));

        list.add(new City(12, "Jafarabad"));
        list.add(new City(120, "Jakobabad"));
        list.add(new City(38, "Jamshoro"));
        list.add(new City(118, "Jhal Magsi"));
        list.add(new City(99, "Jhang"));
        list.add(new City(78, "Jhelum"));

        list.add(new City(5, "Kalat"));
        list.add(new City(140, "Karachi"));
        list.add(new City(77, "Karak"));
        // Shares ID 45 with Badin. The ID lookups stop at the first match, so ID 45 resolves to
        // Badin and Badin's index, while getCityID("Kargil") still returns 45.
        list.add(new City(45, "Kargil"));
        list.add(new City(119, "Kashmore"));
        list.add(new City(85, "Kasur"));
        list.add(new City(11, "Kech"));
        list.add(new City(125, "Khairpur"));
        list.add(new City(30, "Khanewal"));
        list.add(new City(6, "Kharan"));
        list.add(new City(1, "Kholu"));

        list.add(new City(95, "Khushab"));
        list.add(new City(117, "Khuzdar"));
        list.add(new City(65, "Khyber"));
        list.add(new City(8, "Kohat"));
        list.add(new City(54, "Kohistan"));
        list.add(new City(9, "Kotli"));

        list.add(new City(52, "Kupwara (Gilgit Wazarat)"));
        list.add(new City(69, "Kurram"));

        list.add(new City(49, "Ladakh (Leh)"));
        list.add(new City(103, "Lahore"));
        list.add(new City(92, "Lakki Marwat"));
        list.add(new City(100, "Largha Shirani"));
        list.add(new City(124, "Larkana"));
        list.add(new City(138, "Lasbela"));
        list.add(new City(105, "Layyah"));
        list.add(new City(31, "Loralai"));

        list.add(new City(19, "Malakand P.A."));
        list.add(new City(58, "Mansehra"));
        list.add(new City(21, "Mardan"));
        list.add(new City(116, "Mastung"));
        list.add(new City(40, "Matiari"));
        list.add(new City(81, "Mianwali"));
        list.add(new City(41, "Mirphurkhas"));
        list.add(new City(14, "Mirpur"));
        list.add(new City(134, "Mithi"));
        list.add(new City(17, "Mohmand"));

        list.add(new City(34, "Multan"));
        list.add(new City(104, "Musakhel"));
        list.add(new City(20, "Muzaffarabad"));
        list.add(new City(114, "Muzaffargarh"));

        list.add(new City(16, "N. Waziristan"));

        list.add(new City(101, "Nankana Sahib"));
        list.add(new City(84, "Narowal 1"));
        list.add(new City(24, "Narowal 2"));
        list.add(new City(7, "Nasirabad"));
        list.add(new City(129, "Naushahro Firoz"));
        list.add(new City(10, "Nawab Shah"));
        list.add(new City(60, "Neelum"));
        list.add(new City(57, "Nowshera"));

        list.add(new City(86, "Okara"));
        list.add(new City(113, "Okara 1"));
        list.add(new City(73, "Orakzai"));

        list.add(new City(87, "Pakpattan"));
        list.add(new City(128, "Panjgur"));
        list.add(new City(67, "Peshawar"));
        list.add(new City(110, "Pishin"));
        list.add(new City(72, "Poonch"));

        list.add(new City(109, "Qilla Abdullah"));
        list.add(new City(106, "Qilla Saifullah"));

        list.add(new City(33, "Quetta"));

        list.add(new City(90, "Rahimyar Khan"));
        list.add(new City(4, "Rajan Pur"));
        list.add(new City(91, "Rann of Kutch"));
        list.add(new City(70, "Rawalpindi"));

        list.add(new City(80, "S. Waziristan"));
        list.add(new City(112, "Sahiwal"));
        list.add(new City(132, "Sanghar"));
        list.add(new City(97, "Sargodha"));
        list.add(new City(59, "Shangla"));
        list.add(new City(29, "Sheikhupura"));
        list.add(new City(122, "Shikarpur"));
        list.add(new City(93, "Sialkot"));
        list.add(new City(115, "Sibi"));
        list.add(new City(75, "Sudhnati"));
        list.add(new City(123, "Sukkur"));
        list.add(new City(64, "Swabi"));
        list.add(new City(53, "Swat"));

        list.add(new City(135, "Tando Allahyar"));
        list.add(new City(133, "Tando M. Khan"));
        list.add(new City(23, "Tank"));
        list.add(new City(141, "Thatta"));
        list.add(new City(107, "Toba Tek Singh"));

        list.add(new City(44, "Umerkot"));

        list.add(new City(35, "Vehari"));

        list.add(new City(28, "Zhob"));
        list.add(new City(32, "Ziarat"));

        return list;
    }

    /**
     * Returns the position of the first city with this ID in getCityList order, or -1 when none
     * matches. For example, 63 gives 0 because Abbottabad is added first.
     */
    public static int getCityArrayIndexForID(int cityID) {
        int pos = -1;

        for (int i = 0; i < getCityList().size(); i++) {
            if (cityID == getCityList().get(i).getId()) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * Explains why storage access is needed; the retry button asks for the permission again
     * through PermissionUtils, and the other button only closes the dialog.
     */
    public static void dialogReasonStoragePermission(final Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(activity.getString(R.string.reason_storage_permission));
        // Without cancel, back press and outside touches do nothing, so the user must pick one of
        // the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(activity.getString(R.string.str_retry), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                PermissionUtils.requestStoragePermission(activity);
            }
        });

        alertDialog.setNegativeButton(activity.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * Shows the record-permission reason in a dialog that cannot be cancelled, with a retry button
     * and a dismiss button.
     */
    public static void dialogReasonRecordPermission(final Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(activity.getString(R.string.reason_record_permission));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(activity.getString(R.string.str_retry), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                PermissionUtils.requestStoragePermission(activity);
            }
        });

        alertDialog.setNegativeButton(activity.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * Used when asking again in-app is no longer useful: the positive button opens this app's
     * system details page so the user can grant storage access there.
     */
    public static void dialogReasonStoragePermissionToSettings(final Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(activity.getString(R.string.reason_storage_permission));
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton("Go to Settings", (dialog, which) -> goToAppDetailsForPermissionSettings(activity));

        alertDialog.setNegativeButton("Dismiss", (dialogInterface, i) -> dialogInterface.dismiss());

        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * buttonText must hold at least two entries: index 0 labels the settings button and index 1
     * the dismiss button. A shorter array throws ArrayIndexOutOfBoundsException before the dialog
     * is shown.
     */
    public static void dialogReasonPermissionSettings(final Activity activity, String message, String[] buttonText) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(buttonText[0], new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                goToAppDetailsForPermissionSettings(activity);
            }
        });

        alertDialog.setNegativeButton(buttonText[1], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * Same flow as the storage dialog, but retry calls PermissionUtils.requestLocationPermission.
     */
    public static void dialogReasonLocationPermission(final Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(activity.getString(R.string.reason_location_permission));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(activity.getString(R.string.str_retry), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                PermissionUtils.requestLocationPermission(activity);
            }
        });

        alertDialog.setNegativeButton(activity.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * Location counterpart of the storage settings dialog: its positive button opens the app
     * details page instead of asking again.
     */
    public static void dialogReasonLocationPermissionToSettings(final Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(activity.getString(R.string.reason_location_permission));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Go to Settings", (dialog, which) -> goToAppDetailsForPermissionSettings(activity));

        alertDialog.setNegativeButton("Dismiss", (dialogInterface, i) -> dialogInterface.dismiss());

        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * Builds an APPLICATION_DETAILS_SETTINGS intent whose package URI is this app's own package
     * name, so the system opens this app's details page.
     */
    private static void goToAppDetailsForPermissionSettings(Activity activity) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // Started for a result, so the activity's onActivityResult is called with request code
        // 3995 when the user returns.
        activity.startActivityForResult(intent, 3995);
    }

    /**
     * A logged-in user's stored ID takes priority; otherwise the Android ID from DeviceUtils
     * identifies the device.
     */
    public static String getUserIdOrDeviceId(Context context) {
        String userIdOrDeviceId;
        if (AppPreferences.getInstance(context).isUserLoggedIn()) {
            userIdOrDeviceId = AppPreferences.getInstance(context).getUserId();
        } else {
            DeviceUtils mDeviceUtils = new DeviceUtils(context);
            userIdOrDeviceId = mDeviceUtils.getDeviceAndroidID();
        }

        return userIdOrDeviceId;
    }

    /**
     * Returns true only when the first-install and last-update times are equal, meaning the app
     * has not been updated since it was installed; returns false if the package lookup fails.
     */
    public static boolean isFirstInstall(Context context) {
        try {
            long firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            long lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            if (firstInstallTime == lastUpdateTime)
                return true;
            else
                return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Deletes the external cache directory and all its contents, the directory itself included;
     * any exception is caught and printed, so this never throws.
     */
    public static void deleteAppCache(Context context) {
        try {
            File dir = context.getExternalCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first and returns false as soon as one child fails, which leaves the remaining
     * entries in place.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            // Children are removed before the directory because File.delete fails on a non-empty
            // directory.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {

            // Reached for null or for a path that is neither a directory nor a file, such as one
            // that does not exist.
            return false;
        }
    }

    /**
     * Compares against the localized yes/no strings, so the value must be in the current locale's
     * wording. Yes maps to "1", no to "0", and any other text, empty text included, to "2".
     */
    public static String getDonationIndexByValue(Context context, String donationValue) {

        if (donationValue.equals(context.getString(R.string.yes))) {
            return "1";
        } else if (donationValue.equals(context.getString(R.string.no))) {
            return "0";
        } else {
            return "2";
        }
    }

    /**
     * Reverse of getDonationIndexByValue: "1" gives yes, "0" gives no, and any other index gives
     * the not-sure string.
     */
    public static String getDonationValueByIndex(Context context, String donationIndex) {

        switch (donationIndex) {
            case "1":
                return context.getString(R.string.yes);
            case "0":
                return context.getString(R.string.no);
            default://case 2
                return context.getString(R.string.not_sure);
        }
    }

    /**
     * Below 1000 the meters are rounded up, so 12.1 gives "13 m" and 999.2 gives "1000 m". From
     * 1000 on, the kilometer value goes to ConversionUtils.formatUpToDecimalPoints with 1 as the
     * second argument, with " Km" appended. NaN fails both tests and returns an empty string.
     */
    public static String getDistanceStringFromMeters2(double distanceInMeters) {
        String displayText = "";

        if (distanceInMeters < 1000.0) {//< 1km
            displayText = (int) Math.ceil(distanceInMeters) + " m";
        } else if (distanceInMeters >= 1000.0) {
            displayText = ConversionUtils.formatUpToDecimalPoints((distanceInMeters / 1000.0), 1) + " Km";
        }

        return displayText;
    }

    /**
     * Same thresholds and rounding as getDistanceStringFromMeters2, but with the long unit words,
     * so 250.3 gives "251 meters".
     */
    public static String getDistanceStringFromMeters(double distanceInMeters) {
        String displayText = "";

        if (distanceInMeters < 1000.0) {//< 1km
            displayText = (int) Math.ceil(distanceInMeters) + " meters";
        } else if (distanceInMeters >= 1000.0) {
            displayText = ConversionUtils.formatUpToDecimalPoints((distanceInMeters / 1000.0), 1) + " kilo meters";
        }

        return displayText;
    }

    /**
     * Rounds to the nearest meter instead of rounding up, so 12.4 gives "12 m" and 999.6 gives
     * "1000 m".
     */
    public static String getRoundDistanceStringFromMeters2(double distanceInMeters) {
        String displayText = "";

        if (distanceInMeters < 1000.0) {//< 1km
            displayText = (int) Math.round(distanceInMeters) + " m";
        } else if (distanceInMeters >= 1000.0) {
            displayText = ConversionUtils.formatUpToDecimalPoints((distanceInMeters / 1000.0), 1) + " Km";
        }

        return displayText;
    }

    /**
     * Uses the localized short unit strings, and for 1000 meters or more passes the kilometer
     * value to ConversionUtils.discardUpToOneDecimalPoint instead of formatUpToDecimalPoints.
     */
    public static String getRoundDistanceStringFromMeters2WithLocalizedString(Context context, double distanceInMeters) {
        String displayText = "";

        if (distanceInMeters < 1000.0) {//< 1km
            displayText = (int) Math.round(distanceInMeters) + " " + context.getString(R.string.meter_short);
        } else if (distanceInMeters >= 1000.0) {
            displayText = ConversionUtils.discardUpToOneDecimalPoint((distanceInMeters / 1000.0)) + " " + context.getString(R.string.kilometer_short);
        }

        return displayText;
    }

    /**
     * Shortens a turn instruction for speech by cutting off everything from the first " on" or "
     * at" in each " and "-joined part. For example, "Turn left on Main Road and continue at
     * roundabout" becomes "turn left and continue".
     */
    public static String getSpeakText(Context context, String speakText) {
        if (!StringUtils.isValidString(speakText)) {
            return "";
        }
        // Any text mentioning "destination", in any case, is returned untouched, with its original
        // case and spacing.
        if (speakText.toLowerCase().contains("destination")) {
            return speakText;
        }
        String[] extraAnnounce = {" on", " at"};

        // Lowercased here, so every shortened result except the keep-going-straight string comes
        // back in lowercase.
        String validText = speakText.trim().toLowerCase();

        String[] speakTextsArray;
        if (validText.contains(" and ")) {
            speakTextsArray = validText.split(" and ");
        } else {
            speakTextsArray = new String[]{validText};
        }

        // Matching is by plain substring, so " onto" or " atlantic" also trigger a cut. " on" is
        // applied before " at", and each cut keeps only the text before the first match.
        for (int i = 0; i < speakTextsArray.length; i++) {
            for (int j = 0; j < extraAnnounce.length; j++) {
                if (speakTextsArray[i].contains(extraAnnounce[j])) {
                    int index = speakTextsArray[i].indexOf(extraAnnounce[j]);
                    speakTextsArray[i] = speakTextsArray[i].substring(0, index);
                }
            }
        }

        // Several parts are joined back with " and ". A single part that reduces to go, continue
        // or continue to stay is replaced: for example, "Continue on Canal Road" becomes
        // "continue" and then the localized keep-going-straight string.
        if (speakTextsArray.length > 1) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < speakTextsArray.length; i++) {
                if (i == 0) {
                    stringBuilder.append(speakTextsArray[i]);
                } else {
                    stringBuilder.append(" and ").append(speakTextsArray[i]);
                }
            }
            speakText = stringBuilder.toString();
        } else {
            if (speakTextsArray[0].trim().equalsIgnoreCase("go")
                    || speakTextsArray[0].trim().equalsIgnoreCase("continue")
                    || speakTextsArray[0].trim().equalsIgnoreCase("continue to stay")) {
                speakText = context.getString(R.string.tbt_keep_going_straight);
            } else {
                speakText = speakTextsArray[0];
            }
        }

        return speakText;
    }

    public static String getYamlPath(Context context, boolean isForMapBox) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        File directory = contextWrapper.getFilesDir();

        String userDir = directory + "/YamlResource";

        if (isForMapBox) {
            return "asset:///" + "tplscene_mobile.yaml";
        } else {
            return userDir + "/tplscene_mobile.yaml";
        }
    }

    /**
     * Sorts the given list in place, nearest first, and returns that same list. With no current
     * location every distance is -1, so the comparator returns 0 for every pair and the stable
     * sort keeps the input order.
     */
    public static ArrayList<Place> sortListByDistance(ArrayList<Place> places) {
        Collections.sort(places, new Comparator<Place>() {

            @Override
            public int compare(Place o1, Place o2) {
                // Reduces the float difference to its sign, because casting a small fraction to
                // int would truncate it to 0 and treat the two places as equal.
                double diff = getDistanceOfLocFromCurrLocat(o1) - getDistanceOfLocFromCurrLocat(o2);
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return places;
    }
}
