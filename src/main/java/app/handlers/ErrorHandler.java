package app.handlers;

import app.boards.ResultCallback;
import app.logging.Logger2;

import io.reactivex.Maybe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Error end of the feed loads: the error is logged, and a failed page source resumes empty so the
 * other source still delivers. Every kind does the same.
 */
public final class ErrorHandler implements Consumer<Throwable>, Function<Throwable, Maybe<Object>>, ResultCallback<Object> {
    public final int kind;

    public ErrorHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        Logger2.logError(error);
    }

    @Override
    public Maybe<Object> apply(Throwable error) {
        Logger2.logError(error);
        return Maybe.empty();
    }

    @Override
    public void onResult(Throwable error, Object result) {
        if (error != null) {
            Logger2.logError(error);
        }
    }
}
