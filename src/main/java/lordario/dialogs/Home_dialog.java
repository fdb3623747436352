/*
 * A title-less two-button dialog built from the home layout in onCreate, where this object becomes
 * the click listener for both buttons. The no button opens the user places screen through
 * ActivityMain with a bundle asking for favorite places, and every click ends by dismissing the
 * dialog.
 */
package lordario.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentUserPlaces;
import com.miratix.tplmaps.R;

public class Home_dialog extends Dialog implements android.view.View.OnClickListener {

    public Dialog d;
    public Button yes, no;
    public Activity c;
    public Home_dialog(Activity activity) {
        super(activity);
        this.c = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.homedialog);
        yes = (Button) findViewById(R.id.btn_yes);
        no = (Button) findViewById(R.id.btn_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id, so the layout must define btn_yes and btn_no.
        switch (v.getId()) {
            case R.id.btn_yes:

                break;
            case R.id.btn_no:
                FragmentUserPlaces FragmentUserPlaces = new FragmentUserPlaces();
                Bundle bundle = new Bundle();
                bundle.putString("key_action", "action_favorite_places");
                FragmentUserPlaces.setArguments(bundle);
                // The fragment is added through ActivityMain's static helper, tagged with its
                // simple class name.
                ActivityMain.addUserFragmentActivity(FragmentUserPlaces, FragmentUserPlaces.class.getSimpleName());

                break;

        }
        dismiss();
    }
}
