/*
 * Pushes a freshly loaded board into one of two targets, chosen by the integer kind given at
 * construction. Kind 0 resets a game fragment's board controller and re-saves its scroll position.
 * Any other kind swaps the board inside a coloring view's renderer, then refreshes that view's
 * mistake highlight, fill counter and UI effect.
 */
package app.animation.fragments;

import sandbox.art.sandbox.game.scene.GameSceneFillHelper;
import sandbox.art.sandbox.repositories.entities.Board;

import app.sandbox.boards.BoardChangeListener;
import app.zalranix.ColoringBoardView;
import app.render.BoardRenderer;

public final class BoardLoadCallback implements BoardChangeListener {
  public final int kind;
  public final Object target;

  @Override
  public final void onBoardChanged(Board board) {
    // The target is cast by kind, so a kind that does not match the target's type throws
    // ClassCastException.
    switch (kind) {
      case 0:
        BaseGameFragment boardFragment = (BaseGameFragment) target;
        boardFragment.boardController.reset();
        boardFragment.notifyHostReady();
        boardFragment.saveScrollPosition();
        return;
      default:
        ColoringBoardView coloringBoardView = (ColoringBoardView) target;
        BoardRenderer renderer = coloringBoardView.hitTester;
        // Board and styles are swapped under the renderer's own lock, so code holding that lock
        // never sees one updated without the other.
        synchronized (renderer) {
          renderer.board = board;
          renderer.styles.board = board;
        }
        coloringBoardView.updateMistakeHighlight();
        GameSceneFillHelper fillHelper = coloringBoardView.state.fillHelper;
        // The fill count grows by one per board change, but only while the fill helper is enabled.
        if (fillHelper.enabled) {
          fillHelper.fillCount += 1;
        }
        coloringBoardView.updateUiEffect();
        return;
    }
  }

  public BoardLoadCallback(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }
}
