/*
 * Handles the exit-navigation action sent from a notification. It cancels the map fragment's
 * turn-by-turn GPS tasks, pops the top user activity from the navigator, and then removes the
 * notification whose id came in the intent. Intents with no action or no extras, or with a
 * different action, are ignored; the action is compared case-insensitively.
 */
package lordario.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;

import lordario.structures.userActivities.UserFragmentActivity;
import lordario.utils.NotificationUtils;

public class ExitNavNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getExtras() != null) {
            if (intent.getAction().equalsIgnoreCase("action_notif_exit_navigation")) {
                // Bundle.getInt returns 0 when notif_id is missing, and 0 passes the check below,
                // so notification 0 is cleared in that case.
                int notifId = intent.getExtras().getInt("notif_id");

                if (ActivityMain.getUserActivityNavigator() != null) {
                    UserFragmentActivity userFragmentActivity = ActivityMain
                            .getUserActivityNavigator().getUserFragmentActivityForTag(FragmentMap.TAG);

                    // The pop happens only when the fragment is a FragmentMap, after its GPS tasks
                    // are cancelled, and it removes whichever user activity is on top.
                    if (userFragmentActivity.getFragment() instanceof FragmentMap) {
                        ((FragmentMap) userFragmentActivity.getFragment()).getMapTurnByTurnNavigationManager()
                                .cancelGPSNavigationTasks();
                        ActivityMain.getUserActivityNavigator().popUserActivity();
                    }
                }

                // An id of -1 or lower means there is no notification to clear.
                if (notifId > -1) {
                    new NotificationUtils(context).clearNotification(notifId);
                }
            }
        }
    }
}
