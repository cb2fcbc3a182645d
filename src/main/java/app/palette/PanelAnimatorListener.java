/*
 * Settles the FramesPanel once its size animation stops, whether it ends or is cancelled. When
 * collapsed, it removes the extra height, hides the overlay and enables play. When expanded, it
 * applies the full margin with an opaque overlay and disables play.
 */
package app.palette;

import android.animation.Animator;
import android.view.View;

public final class PanelAnimatorListener implements Animator.AnimatorListener {

  public final FramesPanel panel;

  public PanelAnimatorListener(FramesPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void onAnimationStart(Animator animator) {
  }

  @Override
  public final void onAnimationRepeat(Animator animator) {
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
    // Cancelling still lands on the final size, so an interrupted animation never leaves the strip
    // at an in-between height.
    if (!panel.expanded) {
      panel.applyOffset(panel.expandedMargin * 0.0F, 0.0F);
      panel.overlay.setVisibility(View.GONE);
      panel.playButton.setEnabled(true);
    } else {
      panel.applyOffset(panel.expandedMargin * 1.0F, 1.0F);
      panel.playButton.setEnabled(false);
    }
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    // Android calls onAnimationEnd after onAnimationCancel as well, so a cancel applies this same
    // state twice.
    if (!panel.expanded) {
      panel.applyOffset(panel.expandedMargin * 0.0F, 0.0F);
      panel.overlay.setVisibility(View.GONE);
      panel.playButton.setEnabled(true);
    } else {
      panel.applyOffset(panel.expandedMargin * 1.0F, 1.0F);
      panel.playButton.setEnabled(false);
    }
  }
}
