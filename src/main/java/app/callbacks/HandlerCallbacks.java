package app.callbacks;

import android.os.Handler;

import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import sandbox.art.sandbox.repositories.entities.Account;

/**
 * Every callback form does the same thing. Passing a null token to removeCallbacksAndMessages drops
 * every pending callback and message on this handler, and the arguments are ignored.
 */
public final class HandlerCallbacks implements BiConsumer, Action, Consumer {
    public final Handler handler;

    public HandlerCallbacks(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void accept(Object first, Object second) {
        Handler handler = this.handler;
        Account account = (Account) first;
        Throwable _error = (Throwable) second;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void accept(Object error) {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void run() {
        Handler handler = this.handler;
        handler.removeCallbacksAndMessages(null);
    }
}
