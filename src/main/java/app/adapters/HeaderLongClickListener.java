/*
 * Reports a long press on a collection header to the adapter's listener as a data index with no
 * view holder. A position of -1, meaning the holder is no longer bound, or an index past the data
 * list is ignored and returns false, so the press is not consumed.
 */
package app.adapters;

import android.view.View;

public final class HeaderLongClickListener implements View.OnLongClickListener {

    public final BoardsListAdapter.CollectionViewHolder holder;

    public HeaderLongClickListener(BoardsListAdapter.CollectionViewHolder collectionViewHolder) {
        this.holder = collectionViewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        BoardsListAdapter.CollectionViewHolder collectionViewHolder = this.holder;
        int position = collectionViewHolder.getAdapterPosition();
        if (position != -1) {
            int dataIndex = collectionViewHolder.adapter.toDataIndex(position);
            if (dataIndex < collectionViewHolder.adapter.items.size()) {
                collectionViewHolder.adapter.listener.onItemLongClick(null, dataIndex);
                return true;
            }
        }
        return false;
    }
}
