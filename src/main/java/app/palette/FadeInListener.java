/*
 * Animator listener that, when the animation ends, makes the host's palette list fully opaque and
 * ignores the other three callbacks.
 */
package app.palette;

import android.animation.Animator;

public final class FadeInListener implements Animator.AnimatorListener {

  public final PaletteController host;

  public FadeInListener(PaletteController host) {
    this.host = host;
  }

  @Override
  public final void onAnimationStart(Animator animator) {
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
  }

  @Override
  public final void onAnimationRepeat(Animator animator) {
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    host.recyclerView.setAlpha(1.0F);
  }
}
