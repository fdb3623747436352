/*
 * Prompts the user to sign in. Sign in replaces all navigation with a fresh map fragment whose
 * arguments request the search action, sets its drop-pin flag, starts the onboarding activity and
 * clears the add-stops flag. Cancel instead finds the existing map fragment by tag and turns its
 * drop-pin flag off. Either button then dismisses the dialog.
 */
package lordario.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.cardview.widget.CardView;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.ActivityOnboarding;
import com.miratix.tplmaps.FragmentMap;
import com.miratix.tplmaps.R;

import lordario.constants.AppConstants;

public class Signin_dialog extends Dialog implements android.view.View.OnClickListener {
    public CardView signIn, cancelSignIn;
    public Dialog d;

    public Activity c;
    public Context mContext;

    /**
     * The sign-in branch starts onboarding through c, and only this constructor sets c.
     */
    public Signin_dialog(Activity activity) {
        super(activity);
        this.c = activity;
    }

    public Signin_dialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signin_dialog_revamp);
        signIn = (CardView) findViewById(R.id.btnSignIn);
        cancelSignIn = (CardView) findViewById(R.id.btn_cancel);
        signIn.setOnClickListener(this);
        cancelSignIn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new map fragment is made on every click, and the cancel branch swaps it for the one
        // already registered.
        FragmentMap fragmentMap = new FragmentMap();

        switch (v.getId()) {
            case R.id.btnSignIn:

                Bundle bundle = new Bundle();
                bundle.putString("key_action", "action_map_search");
                fragmentMap.setArguments(bundle);
                ActivityMain.mUserActivityNavigator.clearAll();
                ActivityMain.addRootUserFragmentActivity(fragmentMap, FragmentMap.class.getSimpleName());
                // The flag is set on the same instance just handed to the navigator, so the shown
                // map sees it.
                fragmentMap.droppinshow = true;
                c.startActivity(new Intent(c, ActivityOnboarding.class));
                AppConstants.ADD_STOPS = false;
                break;

            case R.id.btn_cancel:
                fragmentMap = (FragmentMap) ActivityMain.getFragmentForTag(FragmentMap.TAG);
                fragmentMap.droppinshow = false;
                break;

        }
        dismiss();
    }
}
