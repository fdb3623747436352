/*
 * Shows a title-less dialog from the vehiclebikedeletesuccess_dialog layout. Tapping the delete
 * row opens ActivityVehicleInsight, finishes the host activity and dismisses the dialog.
 */
package lordario.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.miratix.tplmaps.ActivityVehicleInsight;
import com.miratix.tplmaps.R;

public class BikeDelete_dialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public Context mContext;
    public LinearLayout delete;

    public BikeDelete_dialog(Activity a) {
        super(a);
        this.activity = a;
    }

    public BikeDelete_dialog(Context context) {
        super(context);
        this.mContext = context;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // This path reads activity, which only the Activity constructor sets; the Context
            // constructor leaves it null. Control then flows through default into dismiss().
            case R.id.delete:
                activity.startActivity(new Intent(activity, ActivityVehicleInsight.class));
                activity.finish();
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vehiclebikedeletesuccess_dialog);
        // The tap target is a LinearLayout rather than a button, so the whole row takes the click.
        delete = (LinearLayout) findViewById(R.id.delete);
        delete.setOnClickListener(this);

    }

}
