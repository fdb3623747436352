/*
 * Shows a picker bottom sheet that lists strings through AdapterBottomSheetItems and narrows the
 * list as search text changes. The adapter reports taps back to onItemClick, which writes the
 * chosen string into the caller's TextView and dismisses the sheet. Two flags adapt the sheet.
 * FromVehicleMake shows an extra EditText when "Other" is picked. FromVehicleConsumption hides the
 * search box and shows its EditText when "Yes" is picked. Every dismissal, however it happens,
 * makes the caller's CoordinatorLayout visible again. The caller's views are passed in and changed
 * directly, so they must outlive the sheet.
 */
package lordario.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.R;

import java.util.ArrayList;
import java.util.List;

import lordario.adapters.AdapterBottomSheetItems;

public class BottomSheetItemsDialog extends BottomSheetDialogFragment implements AdapterBottomSheetItems.OnItemClickListener{
    /**
     * These flags are unboxed in if statements, so both must be non-null or onCreateView and
     * onItemClick throw NullPointerException.
     */
    public Boolean FromVehicleMake,FromVehicleConsumption;
    public TextView textViewSheet;
    public CoordinatorLayout coordinatorLayoutCarDrive;
    public EditText editTextVMakeOther,editTextVConsumption;
    private AdapterBottomSheetItems adapter;
    private SearchView searchView;
    private List<String> list =new ArrayList<>();
    private RecyclerView recyclerView;

    public BottomSheetItemsDialog(List<String> list,TextView textViewSheet,CoordinatorLayout coordinatorLayoutCarDrive,EditText editTextVMakeOther,Boolean FromVehicleMake,EditText editTextVConsumption,Boolean FromVehicleConsumption) {
        this.textViewSheet = textViewSheet;
        this.list = list;
        this.coordinatorLayoutCarDrive = coordinatorLayoutCarDrive;
        this.editTextVMakeOther=editTextVMakeOther;
        this.FromVehicleMake=FromVehicleMake;
        this.FromVehicleConsumption=FromVehicleConsumption;
        this.editTextVConsumption=editTextVConsumption;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =inflater.inflate(R.layout.layout_bottom_sheet_items,container,false);

        recyclerView = rootView.findViewById(R.id.rvItemsList);
        searchView=rootView.findViewById(R.id.searchView);
        int textColor = Color.parseColor("#015122");
        int hintColor = Color.parseColor("#858585");

        // The inner text field of the SearchView is looked up by resource id so that its text and
        // hint colors can be changed, which the SearchView does not expose directly.
        EditText searchEditText = (EditText) searchView.findViewById(com.facebook.R.id.search_src_text);

        // Change the color of the text
        searchEditText.setTextColor(textColor);
        // Change the color of the hint (placeholder)
        searchEditText.setHintTextColor(hintColor);

        // Create and set up the RecyclerView adapter
        adapter = new AdapterBottomSheetItems(list,this);
        // The adapter was given this sheet as its click listener, so item taps arrive in
        // onItemClick.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
       // The consumption list has no search box, and its minimum height is cleared so the short
       // list is not padded.
       if(FromVehicleConsumption){
           searchView.setVisibility(View.GONE);
           recyclerView.setMinimumHeight(0);
       }else{
           searchView.setVisibility(View.VISIBLE);
       }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Perform filtering based on the query when the text changes
                adapter.filter(newText);
                // The adapter is filtered on every change, including when the text is cleared.
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });



        return rootView;
    }

    /**
     * Supplies the dialog style to use when the sheet's dialog is created.
     */
    @Override
    public int getTheme() {
        return R.style.NoBackgroundDialogTheme;
    }

    @Override
    public void onItemClick(String item) {

        // The two checks are independent, so if both flags are true both run. The comparisons are
        // case-sensitive. For example, with FromVehicleMake true, picking "Other" shows the extra
        // field, and a later pick of "Audi" hides it again.
        if(FromVehicleMake){
            if(item.equals("Other")){
                editTextVMakeOther.setVisibility(View.VISIBLE);
            }else{
                editTextVMakeOther.setVisibility(View.GONE);
            }
        }

        if(FromVehicleConsumption){
            if(item.equals("Yes")){
                editTextVConsumption.setVisibility(View.VISIBLE);
            }else{
                editTextVConsumption.setVisibility(View.GONE);
            }
        }

        // The text is set before dismiss, so the caller's view holds the choice when onDismiss
        // runs.
        textViewSheet.setText(item);
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // onDismiss runs for an item pick, the back key and a tap outside, so the coordinator
        // layout is restored in each case.
        super.onDismiss(dialog);
        coordinatorLayoutCarDrive.setVisibility(View.VISIBLE);

    }
}
