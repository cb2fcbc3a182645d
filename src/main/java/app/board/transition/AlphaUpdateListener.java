/*
 * Routes one animator update to a target chosen by kind: kind 0 treats the target as a BoardCard
 * and fades its gray image through updateGray, and any other kind writes the animated float into a
 * view's board-state progress and requests a redraw.
 */
package app.board.transition;

import android.animation.ValueAnimator;

import app.zalranix.ZalraNixView;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  public final int kind;
  public final Object target;

  public AlphaUpdateListener(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation) {
    switch (kind) {
      case 0:
        {
          BoardCard holder = (BoardCard) target;
          // The animator must produce Float values; an Integer animator fails at this cast.
          float alpha = (float) animation.getAnimatedValue();
          holder.updateGray(alpha);
          break;
        }
      default:
        {
          ZalraNixView holder = (ZalraNixView) target;
          holder.state.boardState.progress = (float) animation.getAnimatedValue();
          holder.requestRedraw();
          break;
        }
    }
  }
}
