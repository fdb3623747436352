/*
 * Offers three choices in a bottom sheet and reports the displayed text of the tapped one to an
 * IDonationSelection. setupDialog inflates the layout and attaches a callback that dismisses the
 * fragment when the sheet is hidden. It also registers the fragment itself as the click listener
 * of the three text views, and onClick then routes by view id. setListener must be called before a
 * choice is tapped, since onClick uses the listener directly.
 */
package lordario.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.R;

/**
 * Fragment Dialog Window for User Donation;
 */

public class BottomSheetDialogFragmentDonation extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Dismisses the fragment once the user drags the sheet fully hidden; slide offsets are
     * ignored.
     */
    private final BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
    private IDonationSelection listener;
    private TextView tvYes;
    private TextView tvNo;
    private TextView tvNotSure;

    /**
     * The value reported is the label's current text, so it is whatever the layout shows. Ids
     * other than the three labels do nothing. The fragment does not dismiss itself after a choice.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_yes:
                listener.onDonationSelected(tvYes.getText().toString());
                break;
            case R.id.tv_no:
                listener.onDonationSelected(tvNo.getText().toString());
                break;
            case R.id.tv_not_sure:
                listener.onDonationSelected(tvNotSure.getText().toString());
                break;
        }
    }

    public void setListener(IDonationSelection listener) {
        this.listener = listener;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(requireContext(), R.layout.layout_bottomsheet_dialog_donation, null);
        dialog.setContentView(contentView);

        // get the content view & set behavior
        // noinspection ConstantConditions
        final CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        // Only a BottomSheetBehavior gets the hide callback. Unlike the searchable sheets, no
        // collapse skipping or forced expansion is set here.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        // These three views must exist in the inflated layout, because onClick reads their text
        // later.
        tvYes = contentView.findViewById(R.id.tv_yes);
        tvNo = contentView.findViewById(R.id.tv_no);
        tvNotSure = contentView.findViewById(R.id.tv_not_sure);

        tvYes.setOnClickListener(this);
        tvNo.setOnClickListener(this);
        tvNotSure.setOnClickListener(this);

    }

    /**
     * Receives the displayed text of the selected option.
     */
    public interface IDonationSelection {
        void onDonationSelected(String donation);
    }
}
