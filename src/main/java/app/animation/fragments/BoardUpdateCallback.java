/*
 * Works like the load callback but for a board update. Kind 0 resets a game board fragment's
 * controller. Any other kind only swaps the board in a view's renderer, with no highlight, fill or
 * effect refresh.
 */
package app.animation.fragments;

import sandbox.art.sandbox.repositories.entities.Board;

import app.sandbox.boards.BoardChangeListener;
import app.zalranix.ZalraNixView;
import app.render.BoardRenderer;

public final class BoardUpdateCallback implements BoardChangeListener {
  public final int kind;
  public final Object target;

  @Override
  public final void onBoardChanged(Board board) {
    switch (kind) {
      case 0:
        GameBoardFragment boardFragment = (GameBoardFragment) target;
        boardFragment.boardController.reset();
        boardFragment.notifyHostReady();
        boardFragment.saveScrollPosition();
        return;
      default:
        BoardRenderer renderer = ((ZalraNixView) target).hitTester;
        // Both board references change under the renderer's lock so readers holding that lock see
        // them together.
        synchronized (renderer) {
          renderer.board = board;
          renderer.styles.board = board;
          return;
        }
    }
  }

  public BoardUpdateCallback(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }
}
