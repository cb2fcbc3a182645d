/*
 * Reactive consumer that, by kind, either ignores its value (kinds 1, 4 and 5) or logs it; every
 * other kind requires a Throwable, or the cast fails.
 */
package app.callbacks;

import app.logging.Logger2;

import io.reactivex.functions.Consumer;

public final class ErrorLoggingConsumer implements Consumer {
    public final int kind;

    public ErrorLoggingConsumer(int i) {
        this.kind = i;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 1:
            case 4:
            case 5:
                // These kinds accept the value without acting on it.
                return;
            default:
                Logger2.log((Throwable) obj);
                return;
        }
    }
}
