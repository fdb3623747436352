package lordario.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * <h1>BottomSheetFragment</h1><br>
 */

public abstract class BottomSheetFragment {

    /**
     * Is used to setup the views
     */
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
