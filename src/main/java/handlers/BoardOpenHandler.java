package handlers;

import io.reactivex.functions.Function;

import app.animation.fragments.BoardDetailFragment;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * The step of opening a board screen that keeps the loaded board as the screen's active board,
 * which the board editor is then made for.
 */
public final class BoardOpenHandler implements Function {
    public final BoardDetailFragment fragment;
    public final int kind;

    public BoardOpenHandler(BoardDetailFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public Object apply(Object board) {
        fragment.activeBoard = (Board) board;
        return board;
    }
}
