package app.core;

import io.reactivex.functions.Action;

/** Completion callback of a background step that needs no follow-up once it is done. */
public final class CompletionAction implements Action {
    public final int kind;

    public CompletionAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
