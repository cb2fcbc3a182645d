package app.boards3;

import app.logging.Logger2;
import app.functions.PurchaseCallback;

import sandbox.art.sandbox.api.models.AcknowledgedModel;

/**
 * Consumer that logs errors for some kinds and ignores the value for the others.
 */
public final class ResultConsumer implements PurchaseCallback, io.reactivex.functions.Action {
    public final int kind;

    public ResultConsumer(int kind) {
        this.kind = kind;
    }

    /**
     * The completion of a preset save (kind 0, core TaskDispatcher): the preset is stored, and
     * nothing is left to do.
     */
    @Override
    public final void run() {
    }

    @Override
    public final void accept(Object result) {
        // Kinds 0 to 3 and 6 log the throwable. Kinds 4 and 5 cast it and drop it. Any other kind
        // expects an AcknowledgedModel. A value of the wrong type throws ClassCastException.
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3:
                Logger2.log((Throwable) result);
                break;
            case 4: Throwable error = (Throwable) result; return;
            case 5: Throwable th = (Throwable) result; return;
            case 6: Logger2.log((Throwable) result); return;
            default: AcknowledgedModel response = (AcknowledgedModel) result; return;
        }
    }
}
