/*
 * Singleton that holds two separate listeners for live traffic. One receives new lists of
 * LiveTrafficSegment and the other receives changes in the traffic status flags. Each setter
 * replaces only its own listener, and passing null clears it. The instance is created on the first
 * getInstance call and is never reset here.
 */
package lordario.interfaces;

import java.util.ArrayList;

import lordario.structures.app.LiveTrafficSegment;

public class ClassILiveTraffic {

    private static ClassILiveTraffic mInstance = null;
    private ILiveTrafficDataUpdate mListenerLiveTrafficDataUpdate;
    private ILiveTrafficStatus mListenerLiveTrafficStatus;

    private ClassILiveTraffic() {
    }

    public static ClassILiveTraffic getInstance() {
        if (mInstance == null) {
            mInstance = new ClassILiveTraffic();
        }
        return mInstance;
    }

    public void setListenerLiveTrafficDataUpdate(ILiveTrafficDataUpdate listenerLiveTrafficDataUpdate) {
        mListenerLiveTrafficDataUpdate = listenerLiveTrafficDataUpdate;
    }

    public void setListenerLiveTrafficStatus(ILiveTrafficStatus listenerLiveTrafficStatus) {
        mListenerLiveTrafficStatus = listenerLiveTrafficStatus;
    }

    public interface ILiveTrafficDataUpdate {
        void onLiveTrafficDataUpdate(ArrayList<LiveTrafficSegment> data);
    }

    public interface ILiveTrafficStatus {
        void onLiveTrafficStatusChanged(boolean enabled, boolean reset);
    }
}
