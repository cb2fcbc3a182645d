/*
 * Hooks a RecyclerView's scroll events to BoardsListAdapter, calling its maybeLoadMore on every
 * scroll step so the adapter can decide whether to fetch more rows.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView;

public final class AdapterScrollListener extends RecyclerView.OnScrollListener {

    public final BoardsListAdapter adapter;

    public AdapterScrollListener(BoardsListAdapter boardsListAdapter) {
        this.adapter = boardsListAdapter;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.adapter.maybeLoadMore();
    }
}
