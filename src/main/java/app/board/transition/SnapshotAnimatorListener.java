package app.board.transition;

import android.animation.Animator;
import android.view.View;

import app.adapters.BoardsListAdapter;

/**
 * Like ViewAnimatorListener, but snapshot must be non-null.
 */
public final class SnapshotAnimatorListener implements Animator.AnimatorListener {

  public final BoardsListAdapter.BoardViewHolder snapshot;
  public final aa.b_2 completer;

  public SnapshotAnimatorListener(BoardsListAdapter.BoardViewHolder snapshot, aa.b_2 completer) {
    this.snapshot = snapshot;
    this.completer = completer;
  }

  @Override
  public final void onAnimationCancel(Animator animation) {
    snapshot.animationOverlay.setVisibility(View.GONE);
    // Cancellation is reported as an error. onAnimationEnd still follows and calls onComplete.
    completer.a(new Throwable("Animation was cancel"));
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    snapshot.animationOverlay.setVisibility(View.GONE);
    completer.onComplete();
  }

  @Override
  public final void onAnimationRepeat(Animator animation) {
    // do nothing
  }

  @Override
  public final void onAnimationStart(Animator animation) {
    snapshot.animationOverlay.setVisibility(View.VISIBLE);
  }
}
