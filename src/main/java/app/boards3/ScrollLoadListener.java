/*
 * Scroll listener that asks the RecordFragment to load more on every scroll callback, but only
 * once its adapter exists and holds at least two items.
 */
package app.boards3;

import androidx.recyclerview.widget.RecyclerView;

import sandbox.art.sandbox.activities.fragments.RecordFragment;

public final class ScrollLoadListener
        extends RecyclerView.OnScrollListener {

    public final RecordFragment fragment;


    public ScrollLoadListener(RecordFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView,
                                 int dx,
                                 int dy) {
        if (fragment.adapter != null && fragment.adapter.getItemCount() > 1)
            fragment.loadMore();
    }
}
