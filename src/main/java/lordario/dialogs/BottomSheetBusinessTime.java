/*
 * Collects a place's opening hours for each weekday and hands them to an ItemEditTimeListener as
 * seven strings, Monday first. onCreateView binds the views and then calls listener(), which
 * connects each day's opening and closing text to timepicker and each day's checkbox to that day's
 * string. On submit, a day string is "Closed" if its box is checked, the all-day range if the
 * always-open switch is on, and otherwise is built as "opening - closing" from the two text views.
 * listener() must run after the views are bound, because it uses every one of those fields.
 */
package lordario.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.FragmentAddEditPOI;
import com.miratix.tplmaps.R;

import java.util.Calendar;

import lordario.interfaces.ItemEditTimeListener;

/**
 * Each weekday has one opening text view, one closing text view and one closed checkbox. The seven
 * day strings are the only per-day state the submit handler reads, apart from the text views it
 * falls back to.
 */
public class BottomSheetBusinessTime extends BottomSheetDialogFragment {

    /**
     * The constructor's context, used only as the host for the TimePickerDialog that timepicker
     * opens.
     */
    public Context context;
    /**
     * When checked, it hides ll_notalways and makes submit report every day as open around the
     * clock.
     */
    public SwitchCompat switch_always;
    public LinearLayout ll_notalways;
    public TextView tv_monday_opening, tv_monday_closing, tv_tuesday_opening, tv_tuesday_closing;
    public TextView tv_wednesday_opening,tv_wednesday_closing,tv_thursday_opening,tv_thursday_closing;
    public TextView tv_friday_opening,tv_friday_closing,tv_saturday_opening,tv_saturday_closing;
    public TextView tv_sunday_opening,tv_sunday_closing,btn_add_poi_submit;
    public CheckBox cb_mon,cb_tue,cb_wed,cb_thur,cb_fri,cb_sat,cb_sun;
    /**
     * A day string stays "" until its checkbox sets it to "Closed". At submit, "" means the value
     * is built from that day's time fields.
     */
    public String monday = "",tuesday="",wed="",thurs="",fri="",sat="",sun="";
    private ImageView iv_back;
    /**
     * On submit it receives getTime with the seven day strings, then the sheet closes. Leaving
     * through the back arrow never calls it.
     */
    public ItemEditTimeListener onItemClickListener;

    /**
     * Both arguments are kept as given. The context must be able to host a dialog, because
     * timepicker passes it to TimePickerDialog.
     */
    public BottomSheetBusinessTime(ItemEditTimeListener onItemClickListener, Context context) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
    }

    /**
     * Each pick method ignores its view argument and opens the picker for one fixed text view. The
     * link between a tapped field and the field that gets updated comes only from the wiring in
     * listener().
     */
    private void pickFridayClosing(View view) {
        timepicker(tv_friday_closing);
    }

    private void pickMondayOpening(View view) {
        timepicker(tv_monday_opening);
    }


    private void pickMondayClosing(View view) {
        timepicker(tv_monday_closing);
    }


    private void pickSaturdayOpening(View view) {
        timepicker(tv_saturday_opening);
    }

    private void pickSaturdayClosing(View view) {
        timepicker(tv_saturday_closing);
    }


    private void pickSundayOpening(View view) {
        timepicker(tv_sunday_opening);
    }

    private void pickSundayClosing(View view) {
        timepicker(tv_sunday_closing);
    }

    /**
     * Uses the fields that onCreateView binds, so calling it before those findViewById calls would
     * dereference null views. It sets fourteen time-field click handlers and seven checkbox
     * handlers.
     */
    private void listener() {

        tv_monday_opening.setOnClickListener(view -> {
            pickMondayOpening(view);
        });

        tv_monday_closing.setOnClickListener(view -> {
            pickMondayClosing(view);
        });

        tv_tuesday_opening.setOnClickListener(view -> {
            pickTuesdayOpening(view);
        });

        tv_tuesday_closing.setOnClickListener(view -> {
            pickTuesdayClosing(view);
        });

        tv_wednesday_opening.setOnClickListener(view -> {
            pickWednesdayOpening(view);
        });

        tv_wednesday_closing.setOnClickListener(view -> {
            pickWednesdayClosing(view);
        });

        tv_thursday_opening.setOnClickListener(view -> {
            pickThursdayOpening(view);
        });

        tv_thursday_closing.setOnClickListener(view -> {
            pickThursdayClosing(view);
        });

        tv_friday_opening.setOnClickListener(view -> {
            pickFridayOpening(view);
        });

        tv_friday_closing.setOnClickListener(view -> {
            pickFridayClosing(view);
        });

        tv_saturday_opening.setOnClickListener(view -> {
            pickSaturdayOpening(view);
        });
        tv_saturday_closing.setOnClickListener(view -> {
            pickSaturdayClosing(view);
        });
        tv_sunday_opening.setOnClickListener(view -> {
            pickSundayOpening(view);
        });
        tv_sunday_closing.setOnClickListener(view -> {
            pickSundayClosing(view);
        });

        // Checking stores "Closed", which submit keeps because it is not empty. Unchecking
        // restores "", so the day is built from its times again. The time fields are neither
        // cleared nor disabled either way.
        cb_mon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    monday="Closed";
                } else {
                    monday="";
                }
            }
        });

        cb_tue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tuesday="Closed";
                } else {
                    tuesday="";
                }
            }
        });

        cb_wed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wed="Closed";
                } else {
                    wed="";
                }
            }
        });

        cb_thur.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    thurs="Closed";
                } else {
                    thurs="";
                }
            }
        });

        cb_fri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fri="Closed";
                } else {
                    fri="";
                }
            }
        });

        cb_sat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sat="Closed";
                } else {
                    sat="";
                }
            }
        });

        cb_sun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sun="Closed";
                } else {
                    sun="";
                }
            }
        });
    }

    private void pickTuesdayOpening(View view) {
        timepicker(tv_tuesday_opening);
    }

    private void pickTuesdayClosing(View view) {
        timepicker(tv_tuesday_closing);
    }

    private void pickWednesdayOpening(View view) {
        timepicker(tv_wednesday_opening);
    }

    private void pickWednesdayClosing(View view) {
        timepicker(tv_wednesday_closing);
    }

    /**
     * Opens a 24-hour TimePickerDialog (final argument true) preset to the device's current hour
     * and minute. It writes the chosen time into the given text view, which submit later reads as
     * text.
     */
    private void timepicker(TextView view) {
        Calendar cldr = Calendar.getInstance();
        int hour = cldr.get(Calendar.HOUR_OF_DAY);
        int minutes = cldr.get(Calendar.MINUTE);

        // time picker dialog
        TimePickerDialog picker = new TimePickerDialog(context,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                        // Hour and minute are joined as plain ints with no zero padding, so
                        // picking 9:05 writes "9:5" and midnight writes "0:0".
                        view.setText(sHour + ":" + sMinute);
                    }
                }, hour, minutes, true);
        // show() returns at once. The text changes only later, inside onTimeSet, and only if the
        // user confirms.
        picker.setTitle("Select Time");
        picker.show();
    }

    private void pickThursdayOpening(View view) {
        timepicker(tv_thursday_opening);
    }

    private void pickThursdayClosing(View view) {
        timepicker(tv_thursday_closing);
    }

    private void pickFridayOpening(View view) {
        timepicker(tv_friday_opening);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is returned, not attached (false), because the bottom-sheet dialog
        // adds it to its own window.
        View view = inflater.inflate(R.layout.add_missing_place_business, container, false);

        ll_notalways = view.findViewById(R.id.ll_notalways);
        switch_always = view.findViewById(R.id.switch_always);

        tv_monday_opening = view.findViewById(R.id.tv_monday_opening);
        tv_monday_closing = view.findViewById(R.id.tv_monday_closing);

        tv_tuesday_opening = view.findViewById(R.id.tv_tuesday_opening);
        tv_tuesday_closing = view.findViewById(R.id.tv_tuesday_closing);

        tv_wednesday_opening = view.findViewById(R.id.tv_wednesday_opening);
        tv_wednesday_closing = view.findViewById(R.id.tv_wednesday_closing);

        tv_thursday_opening = view.findViewById(R.id.tv_thursday_opening);
        tv_thursday_closing = view.findViewById(R.id.tv_thursday_closing);

        tv_friday_opening = view.findViewById(R.id.tv_friday_opening);
        tv_friday_closing = view.findViewById(R.id.tv_friday_closing);


        tv_saturday_opening = view.findViewById(R.id.tv_saturday_opening);
        tv_saturday_closing = view.findViewById(R.id.tv_saturday_closing);

        tv_sunday_opening = view.findViewById(R.id.tv_sunday_opening);
        tv_sunday_closing = view.findViewById(R.id.tv_sunday_closing);

        cb_mon = view.findViewById(R.id.cb_mon);
        cb_tue = view.findViewById(R.id.cb_tue);
        cb_wed = view.findViewById(R.id.cb_wed);
        cb_thur = view.findViewById(R.id.cb_thurs);
        cb_fri = view.findViewById(R.id.cb_fri);
        cb_sat = view.findViewById(R.id.cb_sat);
        cb_sun = view.findViewById(R.id.cb_sun);

        btn_add_poi_submit = view.findViewById(R.id.btn_add_poi_submit);
         iv_back =  view.findViewById(R.id.iv_back);

        // Called only after every view field above has been bound, because listener() uses them
        // directly.
        listener();

        // Only toggles visibility here. The always-open values themselves are applied at submit
        // time.
        switch_always.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_notalways.setVisibility(View.GONE);
                } else {
                    ll_notalways.setVisibility(View.VISIBLE);
                }
            }
        });

        // Closes without calling onItemClickListener, so the caller receives no hours.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btn_add_poi_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always open: the form's 24-hour switch turns on, and every day is open all day.
                if (switch_always.isChecked()) {
                    // Looks up the add/edit POI fragment by its tag through the activity's
                    // navigator and casts it. A fragment of that type must be registered under
                    // FragmentAddEditPOI.TAG, or the call on the next line fails.
                    FragmentAddEditPOI fragmentAddEditPOI = (FragmentAddEditPOI) ActivityMain.getUserActivityNavigator().getMyFragmentNavigator().getFragmentForTag(FragmentAddEditPOI.TAG);
                    fragmentAddEditPOI.onCheckedChanged(switch_always, true);
                    // Every day gets the same range, in the same unpadded hour:minute form that
                    // timepicker writes. No day is "" afterwards, so the per-day fallbacks below
                    // are skipped and checked "Closed" boxes are overwritten.
                    monday = tuesday = wed = thurs = fri = sat = sun = "0:0 - 23:59";
                }

                // Used only when the day is neither closed nor always-open. For example, an
                // opening of "9:0" and a closing of "17:30" give "9:0 - 17:30". If a time was
                // never picked, whatever the text view already shows is used as is.
                if (monday.equals("")) {
                    monday = tv_monday_opening.getText().toString() + " - " + tv_monday_closing.getText().toString();
                }

                if (tuesday.equals("")) {
                    tuesday = tv_tuesday_opening.getText().toString() + " - "+ tv_tuesday_closing.getText().toString();
                }

                if (wed.equals("")) {
                    wed = tv_wednesday_opening.getText().toString() + " - " + tv_wednesday_closing.getText().toString();
                }

                if (thurs.equals("")) {
                    thurs = tv_thursday_opening.getText().toString() + " - "+ tv_thursday_closing.getText().toString();
                }

                if (fri.equals("")) {
                    fri = tv_friday_opening.getText().toString() + " - "+ tv_friday_closing.getText().toString();
                }

                if (sat.equals("")) {
                    sat = tv_saturday_opening.getText().toString() + " - " + tv_saturday_closing.getText().toString();
                }

                if (sun.equals("")) {
                    sun = tv_sunday_opening.getText().toString() + " - " + tv_sunday_closing.getText().toString();
                }
                // All seven strings are passed in Monday-to-Sunday order. The sheet is then
                // dismissed, so the filled-in values are not read again.
                onItemClickListener.getTime(monday,tuesday,wed,thurs,fri,sat,sun);
                // Runs right after the callback, so the sheet closes only after the listener has
                // received all seven values.
                dismiss();
            }
        });

        return view;
    }
}
