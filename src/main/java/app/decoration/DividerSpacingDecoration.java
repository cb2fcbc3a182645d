/*
 * Computes left and right offsets for fixed-width items laid out in columns, so the RecyclerView's
 * leftover width is split into equal gaps between the columns and at both edges.
 */
package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class DividerSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int itemSpacing;
    public final int itemWidth;

    public DividerSpacingDecoration(int itemWidth, int itemSpacing) {
        this.itemWidth = itemWidth;
        this.itemSpacing = itemSpacing;
    }

    @Override
    public final void getItemOffsets(
            Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int eachSpacing;
        int position = parent.getChildAdapterPosition(view);
        if (position == -1) {
            return;
        }

        // Integer division: width 1000, itemWidth 300 and spacing 20 give 980 / 320 = 3 columns;
        // the result is already truncated before floor runs.
        int columns = (int) Math.floor((parent.getWidth() - itemSpacing) / (itemWidth
                + itemSpacing));
        if (columns <= 0) {
            return;
        }
        // With those numbers the gap is (1000 - 900) / 4 = 25, one gap for each of the four edges
        // around three columns.
        eachSpacing = (int) (1f * (parent.getWidth() - itemWidth * columns) / (columns + 1));
        int leftSpacing, rightSpacing;
        // The last item's right offset is whatever width remains after its column: in column 1 of
        // 3 with gap 25, it is 1000 - 325 * 2 = 350.
        if (parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) {
            leftSpacing = eachSpacing / 2;
            int i = position % columns;
            rightSpacing = (eachSpacing + itemWidth) * (i + 1);
            rightSpacing = parent.getWidth() - rightSpacing;
        } else {
            // The first column takes a full gap on its left and the last column a full gap on its
            // right. Inner edges take half a gap from each neighbour, which together make one gap.
            if (position % columns == 0) {
                leftSpacing = eachSpacing;
                rightSpacing = eachSpacing / 2;
            } else if ((position + 1) % columns == 0) {
                leftSpacing = eachSpacing / 2;
                rightSpacing = eachSpacing;
            } else {
                leftSpacing = eachSpacing / 2;
                rightSpacing = eachSpacing / 2;
            }
        }

        outRect.set(leftSpacing, 0, rightSpacing, 0);
    }
}
