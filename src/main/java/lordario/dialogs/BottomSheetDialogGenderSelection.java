/*
 * Shows a bottom sheet with two selectable cards and a close label, and forwards each tap to the
 * LocationSharingCallback supplied at construction. Tapping a card reports index 0 or 1 through
 * mapType and shows the choice by turning that card grey and the other white. The sheet keeps no
 * selection field, so the card colors are the only record of the choice. Closing goes through
 * closeSheet, because nothing here calls dismiss.
 */
package lordario.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.R;

import lordario.callback.LocationSharingCallback;

/**
 * <h3>BottomSheetDialogGenderSelection</h3><br>
 */

public class BottomSheetDialogGenderSelection extends BottomSheetDialogFragment {

    public TextView tv_close;
    public CardView ll_editMale, ll_editFemale;
    public LocationSharingCallback locationSharingCallback;

    /**
     * Stores the callback that receives both card choices and the close request.
     */
    public BottomSheetDialogGenderSelection(LocationSharingCallback locationSharingCallback) {
        this.locationSharingCallback = locationSharingCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gender_selection_sheet, container, false);
        this.tv_close = (TextView) rootView.findViewById(R.id.tv_close);
        this.ll_editMale = (CardView) rootView.findViewById(R.id.ll_editMale);
        this.ll_editFemale = (CardView) rootView.findViewById(R.id.ll_editFemale);

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationSharingCallback.closeSheet();
            }
        });

        // First card: reports 0, then turns this card grey and the other white.
        ll_editMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationSharingCallback.mapType(0);
                ll_editMale.setCardBackgroundColor(getResources().getColor(R.color.grey200));
                ll_editFemale.setCardBackgroundColor(getResources().getColor(com.telvino.R.color.white));
            }
        });

        ll_editFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second card: reports 1 and applies the same colors in reverse.
                locationSharingCallback.mapType(1);
                ll_editFemale.setCardBackgroundColor(getResources().getColor(R.color.grey200));
                ll_editMale.setCardBackgroundColor(getResources().getColor(com.telvino.R.color.white));

            }
        });

        return rootView;
    }

}
