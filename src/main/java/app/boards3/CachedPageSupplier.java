package app.boards3;

import java.util.concurrent.Callable;

import org.reactivestreams.Publisher;

import sandbox.art.sandbox.repositories.BoardRepository;

/**
 * Kind 0 supplies the cached page of the feed for a cursor, built when the flow reaches it.
 */
public final class CachedPageSupplier implements Callable<Publisher<BoardRepository>> {
    public final int kind;
    public final BoardListFragment2 fragment;
    public final String cursor;

    public CachedPageSupplier(int kind, BoardListFragment2 fragment, String cursor) {
        this.kind = kind;
        this.fragment = fragment;
        this.cursor = cursor;
    }

    @Override
    public Publisher<BoardRepository> call() {
        return fragment.createLocalBoardsSource(40, cursor);
    }
}
