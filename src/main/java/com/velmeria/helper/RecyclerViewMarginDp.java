/*
 * Gives each grid cell pixel offsets so that the gaps between columns, and between rows, are each
 * one margin wide. Each gap is split between the two cells beside it according to their column, so
 * every cell keeps the same width.
 */
package com.velmeria.helper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a grid of spanCount columns by a margin given in dp. With includeEdge the
 * outer edges get the margin too; rtl mirrors the columns.
 */
public class RecyclerViewMarginDp extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int margin;
    private final boolean includeEdge;
    private final boolean rtl;

    public RecyclerViewMarginDp(Context context, int spanCount, int marginDp, boolean includeEdge, boolean rtl) {
        this.spanCount = spanCount;
        // Turns dp into whole pixels: 8dp at density 2.0 gives 16px, and at density 1.5 gives
        // 12px.
        this.margin = Math.round(marginDp * context.getResources().getDisplayMetrics().density);
        this.includeEdge = includeEdge;
        this.rtl = rtl;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The column is the adapter position modulo the span count, so the items are taken to fill
        // the grid row by row.
        int column = position % spanCount;
        int start;
        int end;
        if (includeEdge) {
            // Three columns and a 30px margin give start/end pairs of 30/10, 20/20 and 10/30. Each
            // inner gap is then 10+20=30px, and both outer edges get 30px.
            start = margin - column * margin / spanCount;
            end = (column + 1) * margin / spanCount;
            // Only the first row gets a top margin; every row gets a bottom one, so rows are one
            // margin apart.
            outRect.top = position < spanCount ? margin : 0;
            outRect.bottom = margin;
        } else {
            // With the same three columns and 30px, the pairs are 0/20, 10/10 and 20/0. The inner
            // gaps are 30px and the outer edges get none.
            start = column * margin / spanCount;
            end = margin - (column + 1) * margin / spanCount;
            // Every row but the first gets a top margin, which spaces the rows without an edge
            // above the grid.
            outRect.top = position >= spanCount ? margin : 0;
        }
        // In rtl, column 0 is drawn at the right, so start and end swap sides.
        outRect.left = rtl ? end : start;
        outRect.right = rtl ? start : end;
    }
}
