// Stand-in for MaterialDateRangePicker's TimePickerDialog (the library is not served here): a
// platform DialogFragment that picks a time range on the platform's TimePicker clock in two
// steps, the start time (under the first tab title) and then the end time (under the second), and
// hands both to the OnTimeSetListener. Its content is the fragment's view, so isVisible() tells
// whether it shows.
package com.borax12.materialdaterangepicker.time;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Dialog that picks a start and an end time.
 */
public class TimePickerDialog extends DialogFragment {
    private OnTimeSetListener mCallback;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private boolean mIs24HourMode;
    private int mStartHour;
    private int mStartMinute;
    private int mEndHour;
    private int mEndMinute;
    private String mStartTabTitle;
    private String mEndTabTitle;
    private String mTitle;
    private int mAccentColor = 0;
    private boolean mPickingEnd = false;
    private RadialPickerLayout mPickerLayout;

    /**
     * Needed by the platform to recreate the fragment; use newInstance.
     */
    public TimePickerDialog() {
    }

    /**
     * @param callback     told the picked range
     * @param hourOfDay    start hour, 0 to 23
     * @param minute       start minute
     * @param is24HourMode whether the clock shows 24 hours
     * @param hourOfDayEnd end hour, 0 to 23
     * @param minuteEnd    end minute
     */
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
                                               boolean is24HourMode, int hourOfDayEnd, int minuteEnd) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mCallback = callback;
        dialog.mIs24HourMode = is24HourMode;
        dialog.setStartTime(hourOfDay, minute);
        dialog.setEndTime(hourOfDayEnd, minuteEnd);
        return dialog;
    }

    public void setStartTime(int hourOfDay, int minute) {
        mStartHour = hourOfDay;
        mStartMinute = minute;
    }

    public void setEndTime(int hourOfDay, int minute) {
        mEndHour = hourOfDay;
        mEndMinute = minute;
    }

    /**
     * Titles of the start and end steps.
     */
    public void setTabIndicators(String startTitle, String endTitle) {
        mStartTabTitle = startTitle;
        mEndTabTitle = endTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Colour of the dialog's buttons.
     */
    public void setAccentColor(int color) {
        mAccentColor = color;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * The clock of the current step over Cancel and OK buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPickerLayout = new RadialPickerLayout(getActivity());
        mPickerLayout.setIs24HourView(mIs24HourMode);
        showStep();
        Button cancel = new Button(getActivity());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    getDialog().cancel();
                }
            }
        });
        Button ok = new Button(getActivity());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStepDone(mPickerLayout.getHours(), mPickerLayout.getMinutes());
            }
        });
        if (mAccentColor != 0) {
            cancel.setTextColor(mAccentColor);
            ok.setTextColor(mAccentColor);
        }
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setGravity(Gravity.END);
        buttons.addView(cancel);
        buttons.addView(ok);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mPickerLayout);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void showStep() {
        String step = mPickingEnd ? mEndTabTitle : mStartTabTitle;
        String title = TextUtils.isEmpty(mTitle) ? step
                : TextUtils.isEmpty(step) ? mTitle : mTitle + ": " + step;
        mPickerLayout.setTitle(title);
        mPickerLayout.setTime(mPickingEnd ? mEndHour : mStartHour, mPickingEnd ? mEndMinute : mStartMinute);
    }

    /**
     * After the start time, moves on to the end time; after the end time, closes and reports the
     * range.
     */
    private void onStepDone(int hourOfDay, int minute) {
        if (!mPickingEnd) {
            setStartTime(hourOfDay, minute);
            mPickingEnd = true;
            showStep();
            return;
        }
        setEndTime(hourOfDay, minute);
        mPickingEnd = false;
        dismiss();
        if (mCallback != null) {
            mCallback.onTimeSet(mPickerLayout, mStartHour, mStartMinute, mEndHour, mEndMinute);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mPickingEnd = false;
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    /**
     * Receives the picked range.
     */
    public interface OnTimeSetListener {

        /**
         * @param view the clock the range was picked on
         */
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }
}
