package app.consumers;

import app.boards3.BoardsListFragment;
import app.boards3.BoardsListFragment2;

import io.reactivex.functions.Consumer;

import sandbox.art.sandbox.repositories.BoardRepository;

/**
 * Kind 4 receives a page of the user's boards: the cards are appended, the page's cursor becomes
 * the next query, and an empty list shows the empty state.
 */
public final class ListResultConsumer implements Consumer {
    public final BoardsListFragment2 fragment;
    public final int kind;

    public ListResultConsumer(BoardsListFragment2 fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        if (kind == 4) {
            BoardRepository page = (BoardRepository) value;
            fragment.pendingQuery = page.nextCursor;
            fragment.adapter.appendItems(BoardsListFragment.toBoardItems(page));
            if (fragment.adapter.getDataSize() == 0) {
                fragment.showEmptyState();
            }
            fragment.reloadAdapterData();
        }
    }
}
