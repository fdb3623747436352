/*
 * Shows a title-less dialog confirming a vehicle was deleted. Tapping the delete row opens
 * ActivityVehicleInsight and finishes the calling activity, so that activity is removed from the
 * back stack. Any click also dismisses the dialog. Only the Activity constructor sets c, which
 * this path requires.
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

import androidx.annotation.NonNull;

import com.miratix.tplmaps.ActivityVehicleInsight;
import com.miratix.tplmaps.R;

public class CarDelete_dialog extends Dialog implements View.OnClickListener{

    public Activity c;
    public Dialog d;
    public Context mContext; // Store the context
    public LinearLayout delete;

    public CarDelete_dialog(Activity a) {
        super(a);
        this.c = a;
    }

    public CarDelete_dialog(@NonNull Context mContext) {
        super(mContext);
        this.mContext = mContext; // Initialize the context
    }

    @Override
    public void onClick(View v) {
        // Only the delete row is registered. The activity is started before finish, and dismiss
        // runs after the switch for every click.
        switch (v.getId()) {
            case R.id.delete:
                c.startActivity(new Intent(c, ActivityVehicleInsight.class));
                c.finish();
                break;
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the window API requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vehicledeletesuccess_dialog);
        delete = (LinearLayout) findViewById(R.id.delete);
        delete.setOnClickListener(this);
    }
}
