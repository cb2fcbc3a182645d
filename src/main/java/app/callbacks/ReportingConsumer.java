/*
 * Reactive consumer that reports a throwable by kind: kinds 0 to 3 and 8 write it to the app log,
 * kind 4 sends it to App Center crash reporting, kind 5 does both, and all other kinds ignore the
 * value.
 */
package app.callbacks;

import com.microsoft.appcenter.crashes.Crashes;

import app.logging.Logger2;

public final class ReportingConsumer implements io.reactivex.functions.Consumer {
    public final int kind;

    public ReportingConsumer(int i) {
        this.kind = i;
    }

    @Override
    public final void accept(Object obj) {
        Throwable th;
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
                Logger2.log((Throwable) obj);
                break;
            case 4:
                Crashes.trackError((Throwable) obj);
                break;
            case 5:
                th = (Throwable) obj;
                Crashes.trackError(th);
                Logger2.log(th);
                break;
            default:
                // The remaining kinds accept the value without acting on it.
                break;
        }
    }
}
