/*
 * Abstract receiver that forwards every broadcast intent, without filtering, to the subclass's
 * onNetworkChange; the context is not passed on.
 */
package lordario.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onNetworkChange(intent);
    }

    public abstract void onNetworkChange(Intent intent);
}
