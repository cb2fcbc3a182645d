/*
 * Forwards a tap on a collection row to the adapter's clickListener with the position captured
 * when the row was bound. clickListener must be set before rows can be tapped, since it is called
 * without a null check.
 */
package app.adapters;

import android.view.View;

import listeners.Listener;

public final class CollectionClickListener implements View.OnClickListener {
    public final BoardCollectionAdapter adapter;
    public final BoardCollectionAdapter.CollectionViewHolder holder;
    public final int position;

    public CollectionClickListener(BoardCollectionAdapter boardCollectionAdapter, BoardCollectionAdapter.CollectionViewHolder collectionViewHolder, int i) {
        this.adapter = boardCollectionAdapter;
        this.holder = collectionViewHolder;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        BoardCollectionAdapter boardCollectionAdapter = this.adapter;
        BoardCollectionAdapter.CollectionViewHolder collectionViewHolder = this.holder;
        int i = this.position;
        Listener listener = boardCollectionAdapter.clickListener;
        View view2 = collectionViewHolder.rootView;
        listener.onItemSelected(i);
    }
}
