/*
 * Shows a title-less dialog confirming a vehicle was added. Its button opens
 * ActivityVehicleInsight, and any click closes the dialog. onClick starts the activity through c,
 * which only the Activity constructor sets, so that constructor is the one that supports the
 * button.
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

import androidx.annotation.NonNull;

import com.miratix.tplmaps.ActivityVehicleInsight;
import com.miratix.tplmaps.R;

public class CarAddSuccess_dialog extends Dialog implements View.OnClickListener {

    public Activity c;
    public Dialog d;
    public Context mContext; // Store the context
    public Button btn_add;

    public CarAddSuccess_dialog(Activity a) {
        super(a);
        this.c = a;
    }

    public CarAddSuccess_dialog(@NonNull Context mContext) {
        super(mContext);
        this.mContext = mContext; // Initialize the context
    }

    @Override
    public void onClick(View v) {
        // Only btn_add is registered. The dismiss after the switch runs for every click.
        switch (v.getId()) {
            case R.id.btn_add:
                c.startActivity(new Intent(c, ActivityVehicleInsight.class));
                break;
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vehicleaddsuccess_dialog);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
    }
}
