package app.closures;

import io.reactivex.functions.Action;

import sandbox.art.sandbox.activities.dialog.PopupDone;

/**
 * Closing step of a chain; kind tells the callers apart. Kind 5 takes down the progress popup of
 * a load, however the load ended.
 */
public final class ClosureK implements Action {
    public final Object target;
    public final int kind;

    public ClosureK(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        PopupDone popup = (PopupDone) target;
        popup.dismiss();
    }
}
