package app.consumers;

import app.boards3.BoardsListFragment2;
import app.logging.Logger2;

import io.reactivex.functions.Consumer;

/**
 * Kind 1 receives a failed load of the user's boards: it is logged and loading stops.
 */
public final class ListErrorConsumer implements Consumer {
    public final BoardsListFragment2 fragment;
    public final int kind;

    public ListErrorConsumer(BoardsListFragment2 fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        if (kind == 1) {
            Logger2.logError((Throwable) value);
            fragment.adapter.disableLoading();
        }
    }
}
