package app.listeners;

import app.adapters.BoardsListAdapter;

/**
 * What a board list does when its cards are touched. Positions are indexes into the adapter's
 * items, except for onItemPressed, which gets the adapter position. Each screen overrides the
 * calls it handles; the others do nothing.
 */
public abstract class CardActionListener {

    public void onItemPressed(int position) {
    }

    /**
     * A tap on a card. Collection rows pass a null holder.
     */
    public void onItemClick(BoardsListAdapter.BoardViewHolder holder, Integer position) {
    }

    /**
     * A long press on a card. Collection rows pass a null holder.
     */
    public void onItemLongClick(BoardsListAdapter.BoardViewHolder holder, Integer position) {
    }

    /**
     * A tap on a card's similar button.
     */
    public void onSimilarClicked(BoardsListAdapter.BoardViewHolder holder, Integer position) {
    }

    public void onItemSelected(Integer position) {
    }

    public void onItemBound(Integer position) {
    }
}
