package app.core;

import app.animation.fragments.BoardDetailFragment;

/**
 * Run on the UI thread once a board screen's save is done (kind 7, MultiActionListener.onDone):
 * the save was asked for by the record button (showPurchaseIfNeeded), so the record screen opens.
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
        fragment.openRecordScreen();
    }
}
