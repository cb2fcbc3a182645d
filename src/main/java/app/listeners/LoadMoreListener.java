package app.listeners;

/**
 * Asked by a list adapter for the next page once the user scrolls near the end.
 */
public interface LoadMoreListener {
    void onLoadMore();
}
