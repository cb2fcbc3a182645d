/*
 * Forwards each frame of a ValueAnimator to one target, picked by the kind number given at
 * construction. The target is kept as an Object and cast inside onAnimationUpdate. The kind must
 * therefore match the target's type, or the first frame throws ClassCastException. Kinds 0 to 3
 * read the animated value as a Float, so their animators must be created with ofFloat.
 */
package app.palette;

import android.animation.ValueAnimator;

import app.zalranix.ZalraNixView;
import sandbox.art.sandbox.game.scene.SceneHolder;
import scroll.ScrollSync;
import app.board.transition.BoardCard;

public final class AnimatorDispatcher implements ValueAnimator.AnimatorUpdateListener {

  public final int kind;
  public final Object target;

  public AnimatorDispatcher(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animator) {
    switch (kind) {
      case 0: {
        FramesPanel target0 = (FramesPanel) target;
        // Unboxing the animated value needs a Float, so this animator has to come from
        // ValueAnimator.ofFloat.
        float animatedValue = (float) animator.getAnimatedValue();
        // The extra height is expandedMargin scaled by the value, and the value also sets the
        // overlay alpha. For example, a value of 0.5 with a 40 px margin gives 20 px of extra
        // height and alpha 0.5.
        target0.applyOffset(target0.expandedMargin * animatedValue, animatedValue);
        break;
      }
      case 1: {
        BoardCard target1 = (BoardCard) target;
        target1.setProgress((float) animator.getAnimatedValue());
        break;
      }
      case 2: {
        ScrollSync target2 = (ScrollSync) target;
        // The one-pixel nudge runs only when neither view is already syncing. Both flags are set
        // before either scrollBy, so a frame that arrives during a sync does nothing.
        if (!target2.firstSyncing.get() && !target2.secondSyncing.get()) {
          target2.firstSyncing.set(true);
          target2.secondSyncing.set(true);
          target2.firstView.scrollBy(1, 0);
          target2.secondView.scrollBy(1, 0);
        }
        break;
      }
      case 3: {
        ZalraNixView target3 = (ZalraNixView) target;
        float animatedValue = (float) animator.getAnimatedValue();
        // The new alpha scale shows only after the redraw that follows is requested.
        target3.state.highlighter.alphaScale = animatedValue;
        target3.requestRedraw();
        break;
      }
      // Every kind other than 0–3 lands here. It uses the animated fraction, not the value, and
      // the renderer must be a ZalraNixView.
      default: {
        SceneHolder target4 = (SceneHolder) target;
        target4.update(animator);
        ((ZalraNixView) target4.view).redrawIfAllowed();
        break;
      }
    }
  }
}
