/*
 * Runs a delayed step chosen by kind. Kind 0 ends board loading and then plays or shows the hint.
 * Any other kind asks RateManager to maybe show the rating dialog.
 */
package app.animation.fragments;

import androidx.fragment.app.Fragment;

import app.ui.RateManager;

public final class DelayedAction implements Runnable {

  public final int kind;
  public final HintFragment owner;

  public DelayedAction(HintFragment owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0: {
        HintFragment self = owner;
        self.boardLoading = false;
        // A hint comes only when the fragment is not paused and a sound change is pending. It
        // plays only when the last slide offset is exactly 0 and the board allows animation;
        // otherwise it is shown without playing.
        if (!self.paused && self.pendingSoundChange) {
          if (Float.compare(self.lastSlideOffset, 0f) == 0 && self.boardService.board.isAllowedAnimation()) {
            self.playHint();
          } else {
            self.showHint();
          }
        }
        return;
      }
      default: {
        Fragment self = owner;
        new RateManager(self.getActivity()).maybeShowRatingDialog();
        return;
      }
    }
  }
}
