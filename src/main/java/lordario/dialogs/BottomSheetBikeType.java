/*
 * Lets the user pick a bike type. The standard and heavy rows each dismiss this sheet and show a
 * new BottomSheetBikeDrive, and the back arrow returns to BottomSheetAddVehicleType. Neither row
 * passes anything to the drive sheet, so both open the same form.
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

public class BottomSheetBikeType extends BottomSheetDialogFragment {

    public ImageView imageViewBack;
    public LinearLayout standard, heavy;
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addbiketype_sheet, container, false);
        //Standard bike
        standard = (LinearLayout) view.findViewById(R.id.standard);
        heavy = (LinearLayout) view.findViewById(R.id.heavy);
        imageViewBack = (ImageView) view.findViewById(R.id.ivBackBikeType);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation reopens the previous step as a new instance, because
                // BottomSheetAddVehicleType dismissed itself rather than staying on a back stack.
                dismiss();
                BottomSheetAddVehicleType bottomSheetAddVehicleTypeFragment = new BottomSheetAddVehicleType();
                bottomSheetAddVehicleTypeFragment.show(requireActivity().getSupportFragmentManager(), "ModalBottomSheet");
            }
        });
        standard.setOnClickListener( v -> {
            openStandardBikeDrive(v);
        });
        heavy.setOnClickListener( v -> {
            openHeavyBikeDrive(v);
        });

        return view;
    }

    private void openStandardBikeDrive(View view){
        // Same steps as openHeavyBikeDrive, except that this one reaches the fragment manager
        // through requireActivity() instead of getActivity().
        dismiss();
        BottomSheetBikeDrive bottomSheetBikeDriveFragment = new BottomSheetBikeDrive();
        bottomSheetBikeDriveFragment.show(requireActivity().getSupportFragmentManager(), "ModalBottomSheet");
    }

    private void openHeavyBikeDrive(View view){
        dismiss();
        BottomSheetBikeDrive bottomSheetBikeDriveFragment = new BottomSheetBikeDrive();
        bottomSheetBikeDriveFragment.show(getActivity().getSupportFragmentManager(), "ModalBottomSheet");
    }


    @Override
    public int getTheme() {
        return R.style.NoBackgroundDialogTheme;
    }

}
