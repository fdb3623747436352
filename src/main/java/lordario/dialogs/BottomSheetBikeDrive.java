/*
 * Collects bike details in the add-vehicle flow and is reached from both rows of
 * BottomSheetBikeType. Tapping the make, model or consumption text view hides the sheet's
 * coordinator layout. It then opens a BottomSheetItemsDialog filled from a string-array resource
 * and passes it the tapped text view, that layout and both edit texts. The back arrow returns to
 * BottomSheetBikeType, and the mileage icon shows an info popup placed relative to it. btn_add
 * closes the sheet and shows BikeAddSuccess_dialog.
 */
package lordario.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.R;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class BottomSheetBikeDrive extends BottomSheetDialogFragment {

    public ImageView imageViewBack;
    private ImageView ivMillage;
    /**
     * Created in onCreateView as focusable and reused by showInfoPopup, so each tap shows the same
     * window instead of a new one.
     */
    private PopupWindow popupWindow;
    public Button btn_add;
    public TextView textViewBikeMake, textViewBikeModel, textViewVConsumptionBike;
    public EditText editTextVMakeOtherBike, editTextVConsumptionBike;
    /**
     * Each picker hides this layout before it opens and receives it; this sheet never makes it
     * visible again itself.
     */
    public CoordinatorLayout coordinatorLayoutBikeDrive;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bikedrive_sheet, container, false);

        btn_add = (Button) view.findViewById(R.id.btn_add);
        ivMillage = (ImageView) view.findViewById(R.id.ivMillageInfo);
        imageViewBack = (ImageView) view.findViewById(R.id.ivBackBikeSheet);
        editTextVConsumptionBike = (EditText) view.findViewById(R.id.etVehicleConsumptionBike);
        imageViewBack = (ImageView) view.findViewById(R.id.ivBackBikeSheet);
        coordinatorLayoutBikeDrive = (CoordinatorLayout) view.findViewById(R.id.layoutBikeDriveSheet);
        editTextVMakeOtherBike = (EditText) view.findViewById(R.id.etVehicleBikeMakeOther);
        textViewVConsumptionBike = (TextView) view.findViewById(R.id.tvVehicleConsumptionBike);
        textViewBikeMake = (TextView) view.findViewById(R.id.tvVehicleBikeMake);
        textViewBikeModel = (TextView) view.findViewById(R.id.tvVehicleBikeModel);


        imageViewBack.setOnClickListener(v -> {
            openBikeTypeSheet(v);
        });

        textViewBikeMake.setOnClickListener(v -> {
            showMakePicker(v);
        });

        textViewBikeModel.setOnClickListener(v -> {
            showModelPicker(v);
        });

        textViewVConsumptionBike.setOnClickListener(v -> {
            showConsumptionPicker(v);
        });

        View popupInfoMsg = getLayoutInflater().inflate(R.layout.layout_info_pop_up, null);
        popupWindow = new PopupWindow(popupInfoMsg, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        ivMillage.setOnClickListener(v -> {
            showInfoPopup(popupInfoMsg, v);
        });

        btn_add.setOnClickListener(v ->{
            showAddSuccessDialog(v);
        });


        return view;
    }

    private void openBikeTypeSheet(View view){
        dismiss();
        BottomSheetBikeType bottomSheetBikeTypeFragment = new BottomSheetBikeType();
        bottomSheetBikeTypeFragment.show(requireActivity().getSupportFragmentManager(), "ModalBottomSheet");
    }

    private  void showMakePicker(View view){
        coordinatorLayoutBikeDrive.setVisibility(View.GONE);
        String[] listItems = getResources().getStringArray(R.array.bikes_makes);
        List<String> bike_makeList = Arrays.asList(listItems);

        // The three pickers differ only in the string array, the target text view and the two
        // flags: make passes true,false; model passes false,false; consumption passes false,true.
        // The child fragment manager ties each picker to this sheet.
        BottomSheetItemsDialog bottomSheetItemsDialog = new BottomSheetItemsDialog(bike_makeList, textViewBikeMake, coordinatorLayoutBikeDrive, editTextVMakeOtherBike, true, editTextVConsumptionBike, false);

        bottomSheetItemsDialog.show(getChildFragmentManager(), "BottomSheetFragment");
    }

    private void showModelPicker(View view){
        coordinatorLayoutBikeDrive.setVisibility(View.GONE);
        String[] listItems = getResources().getStringArray(R.array.bike_models);
        List<String> bike_modelList = Arrays.asList(listItems);
        BottomSheetItemsDialog bottomSheetItemsDialog = new BottomSheetItemsDialog(bike_modelList, textViewBikeModel, coordinatorLayoutBikeDrive,editTextVMakeOtherBike, false, editTextVConsumptionBike, false);
        bottomSheetItemsDialog.show(getChildFragmentManager(), "BottomSheetFragment");
    }

    private void showConsumptionPicker(View view){
        coordinatorLayoutBikeDrive.setVisibility(View.GONE);
        // The choices come from the yes_no array rather than from a list of consumption values.
        String[] listItems = getResources().getStringArray(R.array.yes_no);

        List<String> consumptionList = Arrays.asList(listItems);
        BottomSheetItemsDialog bottomSheetItemsDialog = new BottomSheetItemsDialog(consumptionList, textViewVConsumptionBike, coordinatorLayoutBikeDrive,editTextVMakeOtherBike, false, editTextVConsumptionBike, true);
        bottomSheetItemsDialog.show(getChildFragmentManager(), "BottomSheetFragment");
    }
    private void showInfoPopup(View popupInfoMsg, View v){
        // Measuring with zero (UNSPECIFIED) specs yields the popup's natural width before layout,
        // when getWidth() would still be 0.
        popupInfoMsg.measure(0,0);
        int width = popupInfoMsg.getMeasuredWidth();
        int[] locations = new int[2];
        ivMillage.getLocationOnScreen(locations);
        int totalX = locations[0];
        int totalY = locations[1];
        // Centres the popup horizontally on the icon and puts its top 90 pixels above the icon's
        // bottom edge. For an icon at (100, 500) sized 40x40 and a popup 200 wide, x = 100 + 20 -
        // 100 = 20 and y = 500 + 40 - 90 = 450.
        totalX = totalX + (ivMillage.getWidth() / 2) - (width / 2);
        totalY = totalY + ivMillage.getHeight() - 90;

        popupWindow.showAtLocation(ivMillage, Gravity.NO_GRAVITY, totalX, totalY);
    }

    private void showAddSuccessDialog(View view){
        dismiss();
        // The Activity constructor is used so that the dialog's button can start
        // ActivityVehicleInsight and finish the host.
        Dialog dialog = new BikeAddSuccess_dialog(getActivity());
        // Setting the window background to transparent leaves only the layout's own drawing
        // visible.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    @Override
    public int getTheme() {
        return R.style.NoBackgroundDialogTheme;
    }

}
