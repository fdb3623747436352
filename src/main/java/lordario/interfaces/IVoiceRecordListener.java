package lordario.interfaces;

import android.view.View;

import java.util.List;

/**
 * Callback for received voice results
 */
public interface IVoiceRecordListener {

    /**
     * Passes the list of recognized phrases together with the view they belong to.
     */
    void onVoiceReceived(View view, List<String> voiceResults);


}
