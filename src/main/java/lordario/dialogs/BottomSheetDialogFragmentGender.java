/*
 * Lets the user pick a gender in a bottom sheet and reports the choice to an IGenderSelection.
 * setupDialog inflates the layout and attaches a callback that dismisses the fragment when the
 * sheet is hidden. It also makes the fragment the click listener of the two labels.
 * setGenderSelectListener must be called before a tap, since onClick calls the listener directly.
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
 * Fragment Dialog Window for Selecting Gender;
 */

public class BottomSheetDialogFragmentGender extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Dismisses the fragment when the sheet is dragged fully hidden; slide offsets are ignored.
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
    private IGenderSelection genderSelectListener;
    private TextView tvMale;
    private TextView tvFemale;

    /**
     * Reports a fixed key together with the label's displayed text, so a caller can keep one and
     * show the other. The keys are passed exactly as written, "male" and "Female". Other view ids
     * are ignored, and the sheet stays open after a choice.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_male:
                genderSelectListener.onGenderSelected("male", tvMale.getText().toString());
                break;
            case R.id.tv_female:
                genderSelectListener.onGenderSelected("Female", tvFemale.getText().toString());
                break;
        }
    }

    public void setGenderSelectListener(IGenderSelection genderSelectListener) {
        this.genderSelectListener = genderSelectListener;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(requireContext(), R.layout.layout_bottomsheet_dialog_gender, null);
        dialog.setContentView(contentView);

        // get the content view & set behavior
        // noinspection ConstantConditions
        final CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        // Only a BottomSheetBehavior gets the hide callback; the sheet's initial state is left as
        // the dialog sets it.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

        // Both labels must exist in the inflated layout, because onClick reads their text.
        tvMale = contentView.findViewById(R.id.tv_male);
        tvFemale = contentView.findViewById(R.id.tv_female);

        tvMale.setOnClickListener(this);
        tvFemale.setOnClickListener(this);

    }

    /**
     * gender is the fixed key chosen in onClick, and label is the text shown on the tapped view.
     */
    public interface IGenderSelection {
        void onGenderSelected(String gender, String label);
    }
}
