// Stand-in for AwesomeSpinner (the library is not served here): a spinner that shows a hint (the
// android:hint attribute) until the user picks an item from the list it opens on a tap, and then
// reports the pick. Unlike the platform Spinner it selects nothing by itself.
package com.isapanah.awesomespinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Spinner with a hint and no initial selection.
 */
public class AwesomeSpinner extends FrameLayout {
    private final TextView mTextView;
    private ArrayAdapter<String> mAdapter;
    private onSpinnerItemClickListener<String> mListener;
    private int mSelectedPosition = -1;

    public AwesomeSpinner(Context context) {
        this(context, null);
    }

    public AwesomeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        mTextView.setPadding(padding, padding, padding, padding);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
            mTextView.setHint(array.getText(0));
            array.recycle();
        }
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showItems();
            }
        });
    }

    /**
     * Sets the items to pick from; any earlier pick is cleared.
     */
    public void setAdapter(ArrayAdapter<String> adapter) {
        mAdapter = adapter;
        mSelectedPosition = -1;
        mTextView.setText(null);
    }

    public void setOnSpinnerItemClickListener(onSpinnerItemClickListener<String> listener) {
        mListener = listener;
    }

    private void showItems() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(mAdapter, mSelectedPosition, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mSelectedPosition = which;
                        String item = mAdapter.getItem(which);
                        mTextView.setText(item);
                        if (mListener != null) {
                            mListener.onItemSelected(which, item);
                        }
                    }
                })
                .show();
    }

    /**
     * Receives the user's pick.
     */
    public interface onSpinnerItemClickListener<T> {

        void onItemSelected(int position, T itemAtPosition);
    }
}
