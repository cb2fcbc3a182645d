/*
 * Tells a GridLayoutManager how many columns each row of BoardsListAdapter takes: view types 1, 2,
 * 4 and 5 fill the full spanCount, and every other type takes one column.
 */
package app.adapters;

import androidx.recyclerview.widget.GridLayoutManager;

public final class CollectionSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public final BoardsListAdapter adapter;

    public CollectionSpanSizeLookup(BoardsListAdapter boardsListAdapter) {
        this.adapter = boardsListAdapter;
    }

    @Override
    public final int getSpanSize(int i) {
        int itemViewType = this.adapter.getItemViewType(i);
        return (itemViewType == 2 || itemViewType == 1 || itemViewType == 4 || itemViewType == 5) ? this.adapter.spanCount : 1;
    }
}
