package app.actions;

import io.reactivex.functions.Action;

/**
 * Completion callback of a save that needs no follow-up once it is done.
 */
public final class CompleteAction implements Action {
    public final int kind;

    public CompleteAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
