/*
 * For each broadcast delivered with a non-null context, looks up the fragment registered under the
 * map tag in ActivityMain and asks it to recompute its map style. When no map fragment is
 * registered, nothing happens.
 */
package lordario.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentMap;

public class DateChangeAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            // Refresh the map style when the date changes.
            Fragment fragment = ActivityMain.getFragmentForTag(FragmentMap.TAG);
            // The instanceof test also rejects null, so a missing fragment and a wrong-type
            // fragment are both skipped.
            if (fragment != null && fragment instanceof FragmentMap) {
                ((FragmentMap) fragment).updateMapStyleByCheckingSatellite(true, null);
            }
        }
    }
}
