/*
 * Shows a confirmation dialog about stopping the current navigation. "No" only closes the dialog.
 * "Yes" simulates a tap on the map fragment's stop-navigation view, so the fragment's own stop
 * handling runs, and then closes the dialog. The fragmentMap passed in must still hold a created
 * iv_stop_nav when "Yes" is tapped.
 */
package lordario.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.R;

public class CloseCurrentNavigationDialog extends Dialog {
    public Activity activity;
    public FragmentMap fragmentMap;
    public Dialog d;
    public CardView btnRouteStopNo,btnRouteStopYes;
    public Context mContext; // Store the context

    /**
     * Both constructors store fragmentMap. Only this one sets activity and only the other sets
     * mContext, and neither field is read in this class.
     */
    public CloseCurrentNavigationDialog(Activity a,FragmentMap fragmentMap ) {
        super(a);
        this.activity = a;
        this.fragmentMap = fragmentMap;
    }

    public CloseCurrentNavigationDialog(@NonNull Context mContext, FragmentMap fragmentMap) {
        super(mContext);
        this.mContext = mContext; // Initialize the context
        this.fragmentMap = fragmentMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_cancel_current_navigation);
        btnRouteStopNo =findViewById(R.id.btnRouteStopNo);
        btnRouteStopYes =findViewById(R.id.btnRouteStopYes);

        btnRouteStopNo.setOnClickListener(view -> dismissDialog(view));
        btnRouteStopYes.setOnClickListener(view -> stopNavigationAndDismiss(view));

    }

    private void dismissDialog(View view) {
        dismiss();
    }

    private void stopNavigationAndDismiss(View view) {
        // performClick runs the listener already registered on that view, so the stop logic stays
        // in one place inside FragmentMap.
        fragmentMap.iv_stop_nav.performClick();
        dismiss();
    }

}
