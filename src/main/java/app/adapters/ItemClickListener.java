/*
 * Handles a tap on a board row in BoardsListAdapter, reading the position at tap time so it stays
 * right after rows move.
 */
package app.adapters;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    public final BoardsListAdapter.BoardViewHolder holder;

    public final BoardsListAdapter.BoardViewHolder clickedHolder;

    public ItemClickListener(BoardsListAdapter.BoardViewHolder boardViewHolder, BoardsListAdapter.BoardViewHolder boardViewHolder2) {
        this.holder = boardViewHolder;
        this.clickedHolder = boardViewHolder2;
    }

    @Override
    public final void onClick(View view) {
        BoardsListAdapter.BoardViewHolder boardViewHolder = this.holder;
        BoardsListAdapter.BoardViewHolder boardViewHolder2 = this.clickedHolder;
        int position = boardViewHolder.getAdapterPosition();
        if (position != -1) {
            // onItemPressed gets the raw adapter position while onItemClick gets it converted by
            // toDataIndex; unlike the long-press path, no size check is made. A position of -1
            // means the holder is detached and the tap is dropped.
            boardViewHolder.adapter.listener.onItemPressed(position);
            BoardsListAdapter boardsListAdapter = boardViewHolder.adapter;
            boardsListAdapter.listener.onItemClick(boardViewHolder2, boardsListAdapter.toDataIndex(position));
        }
    }
}
