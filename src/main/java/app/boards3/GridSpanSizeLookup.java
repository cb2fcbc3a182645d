/*
 * Grid span lookup that gives position 0 the full row and every other position a single column.
 * For example, with spanCount 3, position 0 spans 3 and position 5 spans 1.
 */
package app.boards3;

import androidx.recyclerview.widget.GridLayoutManager;

import sandbox.art.sandbox.activities.fragments.RecordFragment;

public final class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public final RecordFragment fragment;
    public final int spanCount;

    public GridSpanSizeLookup(RecordFragment fragment, int spanCount) {
        this.fragment = fragment;
        this.spanCount = spanCount;
    }

    @Override
    public final int getSpanSize(int position) {
        // The first item takes the whole row
        return position == 0 ? spanCount : 1;
    }
}
