/*
 * A title-less dialog built from the email-sent layout, whose single okay card closes it. The
 * listener is attached in onCreate, and each constructor fills only the activity or the mContext
 * field.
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

public class ResetPasswordDialog extends Dialog {

	public CardView btnOkay;
	public Dialog d;
	public Activity activity;
	public Context mContext;

	public ResetPasswordDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	private void onOkayClicked(View view) {
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_email_send_dialog);
		btnOkay = findViewById(R.id.btnOkay);
		btnOkay.setOnClickListener(this::onOkayClicked);
	}

	public ResetPasswordDialog(Context mContext) {
		super(mContext);
		this.mContext = mContext;
	}
}
