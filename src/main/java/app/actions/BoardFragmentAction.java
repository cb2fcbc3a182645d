package app.actions;

import app.boards3.BoardsListFragment;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Work a board list posts for one of its boards; kind 1 opens the board.
 */
public final class BoardFragmentAction implements Runnable {
    public final int kind;
    public final BoardsListFragment fragment;
    public final Board board;

    public BoardFragmentAction(int kind, BoardsListFragment fragment, Board board) {
        this.kind = kind;
        this.fragment = fragment;
        this.board = board;
    }

    @Override
    public void run() {
        if (kind == 1) {
            fragment.openBoard(board, false);
        }
    }
}
