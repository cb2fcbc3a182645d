package app.core;

import app.logging.Logger2;

import io.reactivex.functions.Consumer;

/** Logs the error that ends a background save or load; kind tells the callers apart. */
public final class ErrorConsumer implements Consumer<Throwable> {
    public final int kind;

    public ErrorConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        Logger2.log(error);
    }
}
