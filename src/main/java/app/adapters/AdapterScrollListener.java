package app.adapters;

import androidx.recyclerview.widget.RecyclerView;

public final class AdapterScrollListener extends RecyclerView.q_2 {

    public final BoardsListAdapter adapter;

    public AdapterScrollListener(BoardsListAdapter boardsListAdapter) {
        this.adapter = boardsListAdapter;
    }

    /**
     * Called on every scroll; the adapter decides whether another page is needed.
     */
    @Override
    public final void b(RecyclerView recyclerView, int dx, int dy) {
        this.adapter.maybeLoadMore();
    }
}
