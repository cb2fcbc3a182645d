/*
 * Turns a long press on a board row into onItemLongClick with the clicked holder and its data
 * index. The position comes from getAdapterPosition at press time, so it stays right after rows
 * are inserted above.
 */
package app.adapters;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {

    public final BoardsListAdapter.BoardViewHolder holder;

    public final BoardsListAdapter.BoardViewHolder clickedHolder;

    public ItemLongClickListener(BoardsListAdapter.BoardViewHolder boardViewHolder, BoardsListAdapter.BoardViewHolder boardViewHolder2) {
        this.holder = boardViewHolder;
        this.clickedHolder = boardViewHolder2;
    }

    @Override
    public final boolean onLongClick(View view) {
        BoardsListAdapter.BoardViewHolder boardViewHolder = this.holder;
        BoardsListAdapter.BoardViewHolder boardViewHolder2 = this.clickedHolder;
        int position = boardViewHolder.getAdapterPosition();
        if (position != -1) {
            // A data index past the end of items returns false, as does a detached holder, so the
            // long press is left for other handlers.
            int dataIndex = boardViewHolder.adapter.toDataIndex(position);
            if (dataIndex < boardViewHolder.adapter.items.size()) {
                boardViewHolder.adapter.listener.onItemLongClick(boardViewHolder2, dataIndex);
                return true;
            }
        }
        return false;
    }
}
