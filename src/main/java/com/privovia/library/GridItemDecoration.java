package com.privovia.library;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for a grid in which every item takes exactly one span.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The column comes straight from the adapter position, so this holds only when no item
        // spans several columns.
        int column = position % spanCount; // item column

        // For example, with spanCount 3 and spacing 30, left/right are 30/10, 20/20 and 10/30.
        // That gives 30 at both outer edges and between each pair of items. Integer division drops
        // the remainder when spacing is not a multiple of spanCount.
        if (includeEdge) {
            /*
             Spacing between Grid items includeEdge.
             1. Spacing between items = left + right
             2. Spacing between top and bottom borders = top + bottom
            */
            // spacing - column * ((1f / spanCount) * spacing)
            outRect.left = spacing - column * spacing / spanCount;
            // (column + 1) * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            /*
             Spacing between Grid items excludeEdge.
             Note:
             1. You will not be able to control spacing between top and bottom borders using this code.
            */
            outRect.left = column * spacing / spanCount; // item left
            // For example, with spanCount 3 and spacing 30, left/right are 0/20, 10/10 and 20/0.
            // Outer edges get nothing and inner gaps stay at 30.
            outRect.right = spacing - (column + 1) * spacing / spanCount; // item right
            // The first row gets no top offset, so spacing appears only between rows.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
