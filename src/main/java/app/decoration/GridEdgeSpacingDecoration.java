/*
 * Sets offsets on grid cells so a fixed spacing separates columns and rows, and, while includeEdge
 * is true, also lines the outer edges. Positions before startOffset get no offset at all.
 */
package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridEdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    public boolean includeEdge;
    public int spacing; // in pixels
    public int spanCount = 3;
    public int startOffset;

    public GridEdgeSpacingDecoration(int spacing) {
        this.spacing = spacing;
        includeEdge = true;
        startOffset = 0;
    }

    @Override
    public final void getItemOffsets(
            Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - startOffset;
        if (position < 0) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
            return;
        }

        int column = position % spanCount; // item column

        if (includeEdge) {
            // Left and right shares add up to one spacing between neighbours: with spacing 30 and
            // 3 columns, column 0 gets 30/10, column 1 gets 20/20 and column 2 gets 10/30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Without edges only rows after the first get a top offset, so spacing appears only
            // between rows.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
