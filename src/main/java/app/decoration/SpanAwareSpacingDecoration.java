/*
 * Spaces the items of a GridLayoutManager grid by their span index. Items narrower than a full row
 * get a top gap and side gaps split between neighbours, while items that span the whole row get no
 * offset.
 */
package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class SpanAwareSpacingDecoration extends RecyclerView.ItemDecoration {

    public GridLayoutManager layoutManager;
    public int spacing;

    public SpanAwareSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(
            Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (layoutManager == null) {
            // The layout manager is read once and cached, so the RecyclerView must use a
            // GridLayoutManager.
            layoutManager = (GridLayoutManager) parent.getLayoutManager();
        }

        int spanCount = layoutManager.getSpanCount();

        int adapterPosition = parent.getChildAdapterPosition(view);
        if (adapterPosition == -1) {
            return; // for cases the view is not yet prepared
        }

        // only set spacing for items that don't span across the whole row
        if (spanCount > layoutManager.getSpanSizeLookup().getSpanSize(adapterPosition)) {
            int column = layoutManager.getSpanSizeLookup().getSpanIndex(adapterPosition, spanCount);
            // With spacing 30 and 4 spans, span index 0 gets right 7 and span index 1 gets left
            // 23; those two add up to 30 between the two cells.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            outRect.top = spacing;
        }
    }
}
