/*
 * Scroll listener that sets a shared AtomicBoolean to false whenever the list reports a scroll,
 * for any dx and dy, including zero.
 */
package app.carousel;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ScrollIdleListener extends RecyclerView.OnScrollListener {

    public final AtomicBoolean idle;

    public ScrollIdleListener(AtomicBoolean idle) {
        this.idle = idle;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.idle.set(false);
    }
}
