// Stand-in for MaterialDateRangePicker's RadialPickerLayout (the library is not served here): the
// picking area of the stand-in's TimePickerDialog, a step title over the platform's
// android.widget.TimePicker clock.
package com.borax12.materialdaterangepicker.time;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * Clock on which one time of the range is picked.
 */
public class RadialPickerLayout extends LinearLayout {
    private final TextView mTitle;
    private final TimePicker mTimePicker;

    public RadialPickerLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        mTitle.setPadding(padding, padding, padding, padding);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mTimePicker = new TimePicker(context);
        addView(mTimePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    void setIs24HourView(boolean is24HourView) {
        mTimePicker.setIs24HourView(is24HourView);
    }

    void setTime(int hourOfDay, int minute) {
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minute);
    }

    int getHours() {
        return mTimePicker.getHour();
    }

    int getMinutes() {
        return mTimePicker.getMinute();
    }
}
