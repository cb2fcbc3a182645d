package app.core;

import app.animation.fragments.BoardDetailFragment;

/**
 * Run on the UI thread once a board screen's save is done (kind 7): the screen shows the state
 * the saved board is in, as it does when the board first loads.
 */
public final class UiTask implements Runnable {
    public final BoardDetailFragment fragment;
    public final int kind;

    public UiTask(BoardDetailFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        fragment.updateState();
    }
}
