/*
 * Second step of adding a car: the user picks make, model and consumption from string-array lists,
 * then the details are posted to the server. Each list opens in a child BottomSheetItemsDialog,
 * with this sheet's layout hidden while it is shown. The layout, the target text view and both
 * edit texts are handed to that dialog. vehicleType is set by whoever creates the sheet and is
 * sent as the car's type. The back arrow replaces this sheet with the car-type sheet, and a
 * successful add replaces it with a success dialog.
 */
package lordario.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.HttpUtils.AppServices;
import com.miratix.tplmaps.HttpUtils.ServiceListener;
import com.miratix.tplmaps.R;

import java.util.Arrays;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import lordario.preferences.AppPreferences;

/**
 * Its fields hold the view references bound in onCreateView, plus the vehicle type set by the
 * opener.
 */
public class BottomSheetCarDrive extends BottomSheetDialogFragment {
    public EditText editTextVMakeOther;
    public CoordinatorLayout coordinatorLayoutCarDrive;
    public TextView textViewVehicleConsumption;
    public TextView textViewCarMake;
    public TextView textViewCarModel;
    public EditText editTextVConsumption;
    public Button btn_add;
    public ImageView imageViewBack;
    /**
     * Set by BottomSheetCarType before show() and sent as "type" by addCar. It stays "" if the
     * opener does not set it.
     */
    public String vehicleType = "";

    /**
     * Applies the no-background style to this sheet's dialog.
     */
    @Override
    public int getTheme() {
        return R.style.NoBackgroundDialogTheme;
    }

    /**
     * Dismisses this sheet before showing a fresh BottomSheetCarType on the activity's fragment
     * manager, so only one of the two is visible.
     */
    private void openCarTypeSheet(View view) {
        dismiss();
        BottomSheetCarType dialog = new BottomSheetCarType();
        dialog.show(requireActivity().getSupportFragmentManager(), "ModalBottomSheet");
    }

    /**
     * Hides this sheet's layout first, then shows the make list as a child dialog. The layout is
     * passed along with the dialog's other arguments.
     */
    private void showMakePicker(View view) {
        coordinatorLayoutCarDrive.setVisibility(View.GONE);
        String[] list;
        list = getResources().getStringArray(R.array.sedan_make);

        // Of the three pickers, only the make picker passes true as the fifth argument. Its list
        // comes from the sedan_make array whatever vehicleType is.
        BottomSheetItemsDialog bottomSheetDialog = new BottomSheetItemsDialog(Arrays.asList(list), textViewCarMake, coordinatorLayoutCarDrive, editTextVMakeOther, true, editTextVConsumption, false);
        bottomSheetDialog.show(getChildFragmentManager(), "BottomSheetFragment");
    }

    /**
     * Same as showMakePicker but with the sedan_cars array, and the result goes into
     * textViewCarModel.
     */
    private void showModelPicker(View view) {
        coordinatorLayoutCarDrive.setVisibility(View.GONE);
        String[] list;
        list = getResources().getStringArray(R.array.sedan_cars);

        BottomSheetItemsDialog bottomSheetDialog = new BottomSheetItemsDialog(Arrays.asList(list), textViewCarModel, coordinatorLayoutCarDrive, editTextVMakeOther, false, editTextVConsumption, false);
        bottomSheetDialog.show(getChildFragmentManager(), "BottomSheetFragment");
    }

    /**
     * Only the consumption picker passes true as the last argument. Its choices come from the
     * yes_no array.
     */
    private void showConsumptionPicker(View view) {
        coordinatorLayoutCarDrive.setVisibility(View.GONE);
        String[] list;
        list = getResources().getStringArray(R.array.yes_no);

        BottomSheetItemsDialog bottomSheetDialog = new BottomSheetItemsDialog(Arrays.asList(list), textViewVehicleConsumption, coordinatorLayoutCarDrive, editTextVMakeOther, false, editTextVConsumption, true);
        bottomSheetDialog.show(getChildFragmentManager(), "BottomSheetFragment");
    }

    /**
     * Dismisses this sheet, then shows the success dialog with a transparent window background.
     */
    private void showAddSuccessDialog(View view) {
        dismiss();
        Dialog dialog = new CarAddSuccess_dialog(getActivity());
        Window window = dialog.getWindow();

        // requireNonNull throws if the dialog has no window, so the background is never set on
        // null.
        Objects.requireNonNull(window).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Sends the car with the signed-in user's id, the chosen type and the sheet's fields. A make of
     * "Other" is sent as the typed name. The success dialog shows once the server accepts it.
     */
    public void addCar() {
        // The make text is read once, so the "Other" check below and the value sent both use the
        // same text.
        String make = textViewCarMake.getText().toString();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("user_id", AppPreferences.getInstance(requireContext()).getUserId());
            jsonObject.put("category","car");
            jsonObject.put("type",vehicleType);
            // A make of exactly "Other" (case-sensitive) is replaced by the text in
            // editTextVMakeOther; any other make is sent as shown.
            jsonObject.put("make",make.equals("Other") ? editTextVMakeOther.getText().toString() : make);
            jsonObject.put("model",textViewCarModel.getText().toString());
            jsonObject.put("mileage",editTextVConsumption.getText().toString());
        }catch (JSONException e ){e.printStackTrace();}

        // Runs even if one of the put calls above threw, in which case only the fields put before
        // the failure are sent. The class name is passed as the first argument.
        AppServices.Add_vehicle(BottomSheetCarDrive.class.getSimpleName(), jsonObject, new ServiceListener<JSONObject, JSONObject>() {
            @Override
            public void success(JSONObject jsonObject) {
                showAddSuccessDialog(btn_add);
            }

            // Does nothing, so on failure the sheet stays open with its fields unchanged and the
            // user is not told.
            @Override
            public void error(JSONObject jsonObject) {

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cardrive_sheet, container, false);
        btn_add =  view.findViewById(R.id.btnAddCar);
        editTextVConsumption =  view.findViewById(R.id.etVehicleConsumptionCar);
        imageViewBack =  view.findViewById(R.id.ivBackCarSheet);

        coordinatorLayoutCarDrive = view.findViewById(R.id.layoutCarDriveSheet);

        editTextVMakeOther = view.findViewById(R.id.etVehicleMakeOther);

        textViewVehicleConsumption = view.findViewById(R.id.tvVehicleConsumption);
        textViewCarMake = view.findViewById(R.id.tvVehicleCarMake);
        textViewCarModel = view.findViewById(R.id.tvVehicleCarModel);


        // Each listener forwards to its private handler. The view argument is not used by any of
        // them.
        imageViewBack.setOnClickListener(view1 -> {
            openCarTypeSheet(view1);
        });

        textViewCarMake.setOnClickListener(view1 -> {
            showMakePicker(view1);
        });

        textViewCarModel.setOnClickListener(view1 -> {
            showModelPicker(view1);
        });

        textViewVehicleConsumption.setOnClickListener(view1 -> {
            showConsumptionPicker(view1);
        });

        btn_add.setOnClickListener(view1 -> {
            addCar();
        });

        if (vehicleType.equalsIgnoreCase("sedan")) {

        }
        return view;
    }
}
