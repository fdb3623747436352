/*
 * First step of adding a car: the user chooses a body type. Each of the four type tiles dismisses
 * this sheet and shows a new BottomSheetCarDrive whose vehicleType is "sedan", "hatchback", "suv"
 * or "truck". The back arrow returns to BottomSheetAddVehicleType in the same way.
 */
package lordario.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.R;

public class BottomSheetCarType extends BottomSheetDialogFragment {
    /**
     * Four tappable tiles, one per body type. Only their click handlers are used.
     */
    public LinearLayout sedan, hatchback, suv, truck;
    public ImageView imageViewBack;

    @Override
    public int getTheme() {
        return R.style.NoBackgroundDialogTheme;
    }

    /**
     * Dismisses this sheet, then shows a new vehicle-type sheet on the activity's fragment manager
     * under the same "ModalBottomSheet" tag.
     */
    private void openAddVehicleTypeSheet(View v) {
        dismiss();
        BottomSheetAddVehicleType dialog = new BottomSheetAddVehicleType();
        dialog.show(requireActivity().getSupportFragmentManager(), "ModalBottomSheet");
    }

    /**
     * Sedan, hatchback, SUV and truck all open a new BottomSheetCarDrive the same way, each with
     * its own vehicleType.
     */
    private void openDriveFromSedan(View v) {
        // Dismisses first, then sets the type on the new sheet before show(), so the type is in
        // place before addCar can read it.
        dismiss();
        BottomSheetCarDrive bottomSheetCarDrive = new BottomSheetCarDrive();
        bottomSheetCarDrive.vehicleType = "sedan";
        bottomSheetCarDrive.show(requireActivity().getSupportFragmentManager(), "ModalBottomSheet");
    }

    private void openDriveFromHatchback(View view) {
        dismiss();
        BottomSheetCarDrive dialog = new BottomSheetCarDrive();
        dialog.vehicleType = "hatchback";
        dialog.show(requireActivity().getSupportFragmentManager(), "ModalBottomSheet");
    }

    private void openDriveFromSuv(View v) {
        dismiss();
        BottomSheetCarDrive dialog = new BottomSheetCarDrive();
        dialog.vehicleType = "suv";
        dialog.show(requireActivity().getSupportFragmentManager(), "ModalBottomSheet");
    }

    private void openDriveFromTruck(View view) {
        dismiss();
        BottomSheetCarDrive carDrive = new BottomSheetCarDrive();
        carDrive.vehicleType = "truck";
        // Unlike the other three handlers, it takes the fragment manager from getActivity() rather
        // than requireActivity().
        carDrive.show(getActivity().getSupportFragmentManager(), "ModalBottomSheet");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated unattached, with the four tiles and the back arrow bound from it before their
        // listeners are set.
        View view = inflater.inflate(R.layout.addcartype_sheet, container, false);
        sedan =  view.findViewById(R.id.sedan);
        hatchback =  view.findViewById(R.id.hatchback);
        suv =  view.findViewById(R.id.suv);
        truck =  view.findViewById(R.id.truck);
        imageViewBack =  view.findViewById(R.id.ivBackCarType);

        imageViewBack.setOnClickListener(view1 -> {
            openAddVehicleTypeSheet(view1);
        });

        sedan.setOnClickListener(view1 -> {
            openDriveFromSedan(view1);
        });

        hatchback.setOnClickListener(view1 -> {
            openDriveFromHatchback(view1);
        });

        suv.setOnClickListener(view1 -> {
            openDriveFromSuv(view1);
        });

        truck.setOnClickListener(view1 -> {
            openDriveFromTruck(view1);
        });
        return view;
    }
}
