package handlers;

import app.animation.fragments.BoardDetailFragment;
import app.zalranix.DrawListener;

/**
 * Set on the game view of a locked board: a touch on the board opens the purchase screen instead
 * of colouring.
 */
public final class DrawCallback implements DrawListener {
    public final int kind;
    public final BoardDetailFragment fragment;
    public final String boardId;

    public DrawCallback(int kind, BoardDetailFragment fragment, String boardId) {
        this.kind = kind;
        this.fragment = fragment;
        this.boardId = boardId;
    }

    @Override
    public boolean onDraw() {
        fragment.launchInAppPurchase();
        return true;
    }
}
