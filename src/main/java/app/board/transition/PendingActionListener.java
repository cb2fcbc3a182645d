/*
 * Listens to a view Animation on behalf of a SecretCardHolder. When the animation ends, it runs
 * the holder's pendingAction and clears it. Each repeat increments the holder's repeatCount, and
 * hide() reads that count to choose the remaining blinks.
 */
package app.board.transition;

import android.view.animation.Animation;

/**
 * Used to execute the pending action after the animation ends
 */
public final class PendingActionListener implements Animation.AnimationListener {

  public final SecretCardHolder owner;

  public PendingActionListener(SecretCardHolder owner) {

    this.owner = owner;
  }

  @Override
  public final void onAnimationStart(Animation animation) {
    // Do nothing
  }

  @Override
  public final void onAnimationEnd(Animation animation) {

    if (owner.pendingAction != null) {

      owner.pendingAction.run();
      owner.pendingAction = null;
    }
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {

    owner.repeatCount++;
  }
}
