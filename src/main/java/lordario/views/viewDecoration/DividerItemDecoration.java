/*
 * Draws the theme's list divider beneath each child the RecyclerView currently holds, spanning the
 * list's width inside its horizontal padding. The drawable is read once from
 * android.R.attr.listDivider and reused, with its bounds reset for each child.
 */
package lordario.views.viewDecoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    private final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private final Drawable mDivider;

    //----------------------------------------------------------------------------------------------------

    public DividerItemDecoration(Context context)
    {
        // The TypedArray is a pooled object, so it is recycled as soon as the drawable has been
        // read and must not be used afterwards.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    //----------------------------------------------------------------------------------------------------

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) //Here draw the horizontal Line
    {
        // With a 1080 px wide list and 16 px of padding on each side, every divider runs from x 16
        // to x 1064.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts at the child's bottom plus its bottom margin and is as tall as
            // the drawable's intrinsic height. onDraw paints before the items, so an item that
            // overlaps this strip covers it.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
