/*
 * Reacts to in-app notification broadcasts that carry a Notification parcelable. How it responds
 * depends on the screen currently on top and on whether the broadcast came from a tap in the
 * notification tray. The public onReceive filters the intent and hands off to a private overload.
 * That overload refreshes the drawer's unread count for a logged-in user, then shows an alert
 * dialog or, for tray taps, navigates directly. Navigation leads either to the user-places
 * fragment in contributions mode, which needs a login, or to the notification detail activity. The
 * UI paths cast the constructor's context to Activity or ActivityMain, so they are written for a
 * receiver built with the main activity's context.
 */
package lordario.receiver;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.ActivityNotificationDetail;
import com.miratix.tplmaps.ActivitySignIn;
import com.miratix.tplmaps.FragmentNotifications;
import com.miratix.tplmaps.FragmentUserPlaces;
import com.miratix.tplmaps.R;

import lordario.databases.DatabaseHandler;
import lordario.managers.ToolbarManager;
import lordario.preferences.AppPreferences;
import lordario.structures.app.Notification;
import lordario.structures.userActivities.UserFragmentActivity;
import lordario.structures.userActivities.UserMapTBTNavigationOverviewActivity;
import lordario.utils.DialogUtils;

public class BroadcastReceiverNotification extends BroadcastReceiver {
    private static final String TAG = BroadcastReceiverNotification.class.getSimpleName();
    /**
     * Context supplied at construction; preferences, database, dialogs and activity launches all
     * go through it rather than through the context passed to onReceive.
     */
    private final Context mContext;

    public BroadcastReceiverNotification(Context context) {
        this.mContext = context;
    }

    /**
     * Opens the contributions list. A logged-out user instead gets a dialog whose only button
     * launches sign-in. A logged-in user has the navigator stack cleared down to its root and
     * every toolbar except the normal main one hidden. A FragmentUserPlaces carrying a key_action
     * argument is then pushed.
     */
    private void callFragmentContributedPlaces() {
        if (!AppPreferences.getInstance(mContext).isUserLoggedIn()) {
            DialogUtils.createAlertDialog(mContext, 0, mContext.getString(R.string.str_need_to_log_in_first), mContext.getString(R.string.str_login_to_view_contribution), true, true, new String[]{mContext.getString(R.string.str_sign_in)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    switch (arg1) {
                        case DialogInterface.BUTTON_POSITIVE:
                            mContext
                                    .startActivity(new Intent(mContext, ActivitySignIn.class));
                            break;
                    }
                }
            });

        } else {
            // Clearing above the root first means the contributions fragment is pushed directly
            // over the root, whatever screen was open before.
            ActivityMain.getUserActivityNavigator().popAllUserActivitiesExceptRoot();
            ActivityMain.mToolbarManager.hideAllToolbarsExceptTag(ToolbarManager.ToolBarType.MAIN_TOOLBAR_NORMAL);
            Bundle arguments = new Bundle();
            FragmentUserPlaces fragmentUserPlaces = new FragmentUserPlaces();
            arguments.putString("key_action", "action_drawer_header_contributions");
            fragmentUserPlaces.setArguments(arguments);
            ActivityMain.addUserFragmentActivity(fragmentUserPlaces, FragmentUserPlaces.class.getSimpleName());

        }
    }

    /**
     * Starts the detail activity with the notification under key_parcelable_data_obj. Unlike
     * openNotificationDetails, it neither cancels the system notification nor sets
     * key_from_notification_tray, so the detail screen finds that flag absent.
     */
    private void callNotificationDetailFragment(Notification notification) {
        Activity activityMain = (Activity) mContext;
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_parcelable_data_obj", notification);
        Intent detailIntent = new Intent(mContext, ActivityNotificationDetail.class);
        detailIntent.putExtras(bundle);
        activityMain.startActivity(detailIntent);
    }

    /**
     * notificationId is a decimal string; a non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    private void clearNotification(String notificationId) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, in which case nothing is cancelled.
        if (notificationManager != null) {
            // NotificationManager.cancel removes only a posted notification with this exact int
            // id, so the notification's id string must hold the id it was posted under.
            notificationManager.cancel(Integer.parseInt(notificationId));
        }
    }

    /**
     * Returns the context as ActivityMain, or null when it is null or any other kind of context.
     * onReceive treats a non-null result as meaning the receiver lives in the main activity.
     */
    private ActivityMain getActivityMainByContext(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ActivityMain) {
            return ((ActivityMain) context);
        }
        return null;
    }


    /**
     * True only when the navigator's last user activity is a UserFragmentActivity whose fragment's
     * simple class name equals fragmentTag. The tag passed in must therefore be the fragment
     * class's simple name to ever match.
     */
    private boolean isFragmentOnTop(String fragmentTag) {
        if (ActivityMain.getUserActivityNavigator().getLastUserActivity() instanceof
                UserFragmentActivity
                && ((UserFragmentActivity)
                ActivityMain.getUserActivityNavigator().getLastUserActivity())
                .getFragment().getClass().
                getSimpleName().equals(fragmentTag)) {
            return true;
        }
        return false;
    }

    /**
     * Compares the exact runtime class of the navigator's last user activity, so a subclass of
     * activityClass does not match.
     */
    private boolean isTopActivity(Class activityClass) {
        return   (ActivityMain.getUserActivityNavigator().getLastUserActivity().getClass().equals(activityClass));
    }

    /**
     * Tray path to the detail screen. A null notification is ignored. Otherwise the system
     * notification is cancelled first so it leaves the tray, then the detail activity starts with
     * key_from_notification_tray set to true alongside the parcelable.
     */
    private void openNotificationDetails(Notification notification) {
        if (notification != null) {
            clearNotification(notification.getNotificationId());
            Activity activityMain = (Activity) mContext;

            Bundle bundle = new Bundle();
            bundle.putBoolean("key_from_notification_tray", true);
            bundle.putParcelable("key_parcelable_data_obj", notification);
            Intent detailIntent = new Intent(mContext, ActivityNotificationDetail.class);
            detailIntent.putExtras(bundle);
            activityMain.startActivity(detailIntent);
        }

    }

    /**
     * Entry gate: the intent needs an action and the parcelable extra. It then passes only if the
     * receiver's own context is ActivityMain or the action is the app's notification-received
     * action. A null parcelable is dropped, and key_from_notification_tray defaults to false when
     * absent.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        /*
         * All the notifications along with their data parcelable obj received comes here.
         * We show different behaviours for each type of notification.
         * */
        if (intent != null && intent.getAction() != null && intent.hasExtra("key_parcelable_data_obj")) {
            // Example: for a receiver built with a non-main context, an intent with any other
            // action is ignored here even though it carries the parcelable.
            if (getActivityMainByContext(mContext) != null || intent.getAction().equals("com.miratix.tplmaps.action.notification.received")) {
                Notification notification = intent.getParcelableExtra("key_parcelable_data_obj");
                boolean fromNotTray = intent.getBooleanExtra("key_from_notification_tray", false);
                if (notification != null) {
                    onReceive(context, notification, fromNotTray);
                }
            }
        }
    }

    /**
     * Decides presentation from the top of the navigator stack, then handles tray taps. With the
     * notifications list or any ordinary screen on top, a dialog appears only for non-tray
     * broadcasts. During the turn-by-turn overview a dialog appears every time, with an extra line
     * appended.
     */
    private void onReceive(Context context, Notification notification, boolean fromNotTray) {

        // Refreshes the drawer's notification count before any dialog, only for a logged-in user,
        // using the database count for the stored user id.
        if (AppPreferences.getInstance(mContext).isUserLoggedIn()) {

            String mUserId = AppPreferences.getInstance(mContext).getUserId();

            getActivityMainByContext(mContext).setNotificationsCount(R.id.mi_drawer_item_notifications,
                    DatabaseHandler.getInstance(mContext).getNotificationsCountByUserId(0, mUserId));
        }

        // The notifications-list branch and the final fallback branch act alike: a dialog with the
        // plain message, and only when the broadcast did not come from the tray.
        if (isFragmentOnTop(FragmentNotifications.TAG)) {
            String msg = notification.getMessage();
            if (!fromNotTray) {
                showNotificationDialog(msg, notification);
            }
        } else if (isTopActivity(UserMapTBTNavigationOverviewActivity.class)) {
            // Appended because choosing View in the dialog calls onBackPressed on the overview
            // screen before navigating.
            String msg = notification.getMessage()
                    + "\n\n" + context.getString(R.string.tbt_notification_cancel_tbt);

            showNotificationDialog(msg, notification);
        } else {
            String msg = notification.getMessage();
            if (!fromNotTray) {
                showNotificationDialog(msg, notification);
            }
        }

        // Tray taps while the turn-by-turn overview is on top get no navigation here; the dialog
        // above is the only response. Otherwise a contribution-image notification opens the
        // contributions list.
        if (fromNotTray && !isTopActivity(UserMapTBTNavigationOverviewActivity.class)) {

            if (notification.getType() == Notification.TYPE_CONTRIBUTION_IMAGE_UPLOADED) {
                callFragmentContributedPlaces();
            } else if (notification.getType() != Notification.TYPE_CNG_PAK_IMAGE_UPLOADED && notification.getType() != Notification.TYPE_FEEDBACK_IMAGE_UPLOADED && notification.getType() == Notification.TYPE_COMMENT_TO_REVIEW) {
                openNotificationDetails(notification);
            }
        }


    }

    /**
     * Builds a cancelable dialog titled with the notification's title and showing msg. View opens
     * the contributions list for the contribution-image type and the detail activity for every
     * other type; Dismiss cancels the dialog.
     */
    private void showNotificationDialog(String msg, final Notification notification) {
        // Types 8 and 7 get no dialog
        if (notification.getType() == Notification.TYPE_CNG_PAK_IMAGE_UPLOADED || notification.getType() == Notification.TYPE_FEEDBACK_IMAGE_UPLOADED)
            return;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(notification.getTitle());
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(true);


        alertDialogBuilder.setPositiveButton(R.string.view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Checked at click time rather than when the dialog was built, so the back press
                // happens only if the overview is still on top. The cast requires the constructor
                // context to be ActivityMain.
                if (isTopActivity(UserMapTBTNavigationOverviewActivity.class)) {
                    ((ActivityMain) mContext).onBackPressed();
                }
                if (notification.getType() == Notification.TYPE_CONTRIBUTION_IMAGE_UPLOADED) {
                    callFragmentContributedPlaces();
                } else {
                    callNotificationDetailFragment(notification);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
