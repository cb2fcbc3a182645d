package app.errors;

import app.logging.Logger2;

import io.reactivex.functions.Consumer;

/**
 * Ends a chain of a screen whose own step has already shown the error (kind 0: the
 * congratulations screen's wallpaper chain): the error is only logged.
 */
public final class ErrorConsumer implements Consumer<Throwable> {
    public final Object target;
    public final int kind;

    public ErrorConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        Logger2.log(error);
    }
}
