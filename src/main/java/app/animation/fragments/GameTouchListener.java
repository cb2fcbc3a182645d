/*
 * Touch listener that tells the owning fragment's host it is ready on each press down.
 */
package app.animation.fragments;

import android.view.MotionEvent;
import android.view.View;

public final class GameTouchListener implements View.OnTouchListener {
  public final GameBoardFragment owner;

  public GameTouchListener(GameBoardFragment gameBoardFragment) {
    this.owner = gameBoardFragment;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    GameBoardFragment gameBoardFragment = this.owner;
    // Action 0 is ACTION_DOWN. Returning false on every action leaves the event unconsumed, so the
    // view's own touch handling still runs.
    if (event.getAction() == 0) {
      gameBoardFragment.notifyHostReady();
      return false;
    }
    return false;
  }
}
