package app.rx;

import app.boards3.SearchFragment;

import io.reactivex.functions.Consumer;

/**
 * A tick of a timer (kind 8: the search screen's retry after repeated failures loads the search
 * again).
 */
public final class ConsumerDispatcher implements Consumer<Object> {
    public final Object target;
    public final int kind;

    public ConsumerDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object tick) {
        ((SearchFragment) target).loadBoards();
    }
}
