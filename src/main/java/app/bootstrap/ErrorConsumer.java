/*
 * Consumer that casts each value it receives to Throwable and does nothing more with it.
 */
package app.bootstrap;

import io.reactivex.functions.Consumer;

public final class ErrorConsumer implements Consumer {
    @Override
    public void accept(Object o) {
        Throwable throwable = (Throwable) o;
    }
}
