/*
 * Shows a title-less success dialog in which pressing btn_add opens ActivityVehicleInsight,
 * finishes the host activity and closes the dialog. BottomSheetBikeDrive creates it through the
 * Activity constructor right after dismissing itself.
 */
package lordario.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.miratix.tplmaps.ActivityVehicleInsight;
import com.miratix.tplmaps.R;

public class BikeAddSuccess_dialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public Context mContext;
    public Button btn_add;

    public BikeAddSuccess_dialog(Activity a) {
        super(a);
        this.activity = a;
    }

    public BikeAddSuccess_dialog(Context context) {
        super(context);
        this.mContext = context;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // After the insight screen is launched and the caller finished, control runs on
            // through default to the shared dismiss() below, so the dialog closes on every path.
            case R.id.btn_add:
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
        // Requested before setContentView, as the framework requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bikeaddsuccess_dialog);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

    }

}
