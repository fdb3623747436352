/*
 * Starts the add-vehicle flow as a bottom sheet. Its btn_add closes the sheet and opens
 * BottomSheetAddVehicleType, so the next sheet replaces this one rather than stacking on it.
 */
package lordario.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.R;

public class BottomSheetAddVehicle extends BottomSheetDialogFragment {

    public Button btn_add;
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addvehicle_sheet, container, false);
        btn_add = (Button) view.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(v -> {
            showVehicleTypeSheet(v);
        });
        return view;
    }
    private void showVehicleTypeSheet(View view){
        dismiss();
        // The new sheet is shown through the activity's support fragment manager, not this
        // fragment's child manager, so it does not depend on the sheet just dismissed.
        BottomSheetAddVehicleType bottomSheetVehicleTypeFragment = new BottomSheetAddVehicleType();
        bottomSheetVehicleTypeFragment.show(getActivity().getSupportFragmentManager(), "ModalBottomSheet");
    }

    @Override
    public int getTheme() {
        return R.style.NoBackgroundDialogTheme;
    }

}
