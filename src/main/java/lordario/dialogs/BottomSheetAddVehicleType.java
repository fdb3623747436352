/*
 * Lets the user pick a vehicle type in the add-vehicle flow; it is opened by BottomSheetAddVehicle
 * and by the back arrow of BottomSheetBikeType. Tapping the car or bike row dismisses this sheet
 * and shows BottomSheetCarType or BottomSheetBikeType on the activity's fragment manager. Both use
 * the same ModalBottomSheet tag.
 */
package lordario.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.R;

public class BottomSheetAddVehicleType extends BottomSheetDialogFragment {

    public LinearLayout car, bike;
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addvehicletype_sheet, container, false);
        //Car sheet
        car = (LinearLayout) view.findViewById(R.id.car);
        car.setOnClickListener(v -> {
            openCarSheet(v);
        });

        //Bike sheet
        bike = (LinearLayout) view.findViewById(R.id.bike);
        bike.setOnClickListener(v -> {
            openBikeSheet(v);
        });

        return view;
    }

    private void openCarSheet(View view){
        // Closing this sheet before showing the next keeps only one sheet of the flow on screen.
        // The next sheet goes on the activity's manager, so it lives independently of this
        // fragment. openBikeSheet follows the same sequence.
        dismiss();
        BottomSheetCarType bottomSheetCarTypeFragment = new BottomSheetCarType();
        bottomSheetCarTypeFragment.show(getActivity().getSupportFragmentManager(), "ModalBottomSheet");
    }
    private void openBikeSheet(View view){
        dismiss();
        BottomSheetBikeType bottomSheetBikeTypeFragment = new BottomSheetBikeType();
        bottomSheetBikeTypeFragment.show(getActivity().getSupportFragmentManager(), "ModalBottomSheet");
    }

    @Override
    public int getTheme() {
        return R.style.NoBackgroundDialogTheme;
    }

}
