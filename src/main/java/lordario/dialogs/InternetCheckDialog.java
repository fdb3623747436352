/*
 * A title-less dialog with retry and not-now cards, and tapping either card just closes it. The
 * listeners are attached in onCreate through method references, so the card fields stay null until
 * the dialog is first created.
 */
package lordario.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.cardview.widget.CardView;

import com.miratix.tplmaps.R;

public class InternetCheckDialog extends Dialog {

    public CardView btnNotNow;
    public Dialog d;
    public CardView btnRetry;
    public Activity activity;
    public Context mContext;

    /**
     * The two constructors fill different fields: this one sets activity and the Context one sets
     * mContext, so the other stays null.
     */
    public InternetCheckDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void onNotNowClicked(View view) {
        dismiss();
    }

    private void onRetryClicked(View view) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_internet_check_dialog);
        btnRetry = findViewById(R.id.btnInternetRetry);
        btnNotNow = findViewById(R.id.btnInternetNotNow);
        btnNotNow.setOnClickListener(this::onNotNowClicked);
        btnRetry.setOnClickListener(this::onRetryClicked);
    }

    public InternetCheckDialog(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }
}
