/*
 * Shows a title-less confirmation dialog built from the add_poi_success_dialog layout; its one
 * wired control, btn_add, only closes it.
 */
package lordario.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.miratix.tplmaps.R;

public class Add_Poi_Success_Dialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public Context mContext;
    public Button btn_add;


    public Add_Poi_Success_Dialog(Activity a) {
        super(a);
        this.activity = a;
    }

    public Add_Poi_Success_Dialog(Context context) {
        super(context);
        this.mContext = context;
    }
    @Override
    public void onClick(View v) {
        // No case matches any id, so every click goes straight to the dismiss() call below.
        switch (v.getId()){
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView adds content, because the
        // framework rejects window feature requests after that point.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_poi_success_dialog);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

    }

}
