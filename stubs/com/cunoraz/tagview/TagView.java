// Stand-in for TagView (the library is not served here): shows tags as rounded coloured labels
// that wrap onto as many rows as they need, and reports taps on them.
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out left to right in wrapping rows.
 */
public class TagView extends ViewGroup {
    private static final float SPACING_DP = 6f;
    private static final float PADDING_H_DP = 10f;
    private static final float PADDING_V_DP = 5f;
    private static final float RADIUS_DP = 12f;
    private static final String DELETE_MARK = "  \u00d7";

    private final List<Tag> mTags = new ArrayList<>();
    private final float mDensity;
    private OnTagClickListener mOnTagClickListener;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    /**
     * Adds each tag that is not shown yet, after those shown.
     */
    public void addTags(List<Tag> tags) {
        if (tags == null) {
            return;
        }
        for (Tag tag : new ArrayList<>(tags)) {
            if (tag != null && !mTags.contains(tag)) {
                mTags.add(tag);
                addView(createTagView(tag));
            }
        }
        refreshPositions();
    }

    /**
     * Removes the tag at the position, if there is one.
     */
    public void remove(int position) {
        if (position < 0 || position >= mTags.size()) {
            return;
        }
        mTags.remove(position);
        removeViewAt(position);
        refreshPositions();
    }

    private View createTagView(final Tag tag) {
        TextView view = new TextView(getContext());
        view.setText(tag.isDeletable ? tag.text + DELETE_MARK : tag.text);
        view.setTextColor(tag.tagTextColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        view.setSingleLine(true);
        view.setPadding(dp(PADDING_H_DP), dp(PADDING_V_DP), dp(PADDING_H_DP), dp(PADDING_V_DP));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, roundedRect(tag.layoutColorPress));
        background.addState(new int[]{}, roundedRect(tag.layoutColor));
        view.setBackground(background);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mTags.indexOf(tag);
                if (mOnTagClickListener != null && position >= 0) {
                    mOnTagClickListener.onTagClick(tag, position);
                }
            }
        });
        return view;
    }

    /**
     * Re-lays out the rows after a change.
     */
    private void refreshPositions() {
        requestLayout();
        invalidate();
    }

    private GradientDrawable roundedRect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(RADIUS_DP * mDensity);
        return drawable;
    }

    private int dp(float value) {
        return Math.round(value * mDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        int spacing = dp(SPACING_DP);
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, contentWidth), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > 0 && x + child.getMeasuredWidth() > contentWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight;
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : Math.min(maxWidth, widest + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentWidth = r - l - getPaddingLeft() - getPaddingRight();
        int spacing = dp(SPACING_DP);
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > contentWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    /**
     * Receives taps on tags.
     */
    public interface OnTagClickListener {

        /**
         * @param position the tag's place among those shown
         */
        void onTagClick(Tag tag, int position);
    }
}
