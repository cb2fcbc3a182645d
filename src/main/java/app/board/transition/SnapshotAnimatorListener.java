/*
 * Connects an Animator's lifecycle to an Rx CompletableEmitter and shows the holder's content
 * overlay only while the animation runs: start makes it visible, end hides it and completes, and
 * cancel hides it and signals an error.
 */
package app.board.transition;

import android.animation.Animator;
import android.view.View;

import app.adapters.BoardsListAdapter;

import io.reactivex.CompletableEmitter;

public final class SnapshotAnimatorListener implements Animator.AnimatorListener {

  public final BoardsListAdapter.BoardViewHolder snapshot;
  public final CompletableEmitter completer;

  public SnapshotAnimatorListener(BoardsListAdapter.BoardViewHolder snapshot, CompletableEmitter completer) {
    this.snapshot = snapshot;
    this.completer = completer;
  }

  @Override
  public final void onAnimationCancel(Animator animation) {
    snapshot.contentOverlay.setVisibility(View.GONE);
    // Android calls onAnimationEnd after onAnimationCancel, so the subscriber gets the error and
    // the emitter drops the later completion.
    completer.onError(new Throwable("Animation was cancel"));
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    snapshot.contentOverlay.setVisibility(View.GONE);
    completer.onComplete();
  }

  @Override
  public final void onAnimationRepeat(Animator animation) {
    // do nothing
  }

  @Override
  public final void onAnimationStart(Animator animation) {
    snapshot.contentOverlay.setVisibility(View.VISIBLE);
  }
}
