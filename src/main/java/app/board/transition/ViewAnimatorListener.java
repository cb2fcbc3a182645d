/*
 * Connects Animator lifecycle callbacks to a CompletableEmitter and toggles the holder's content
 * overlay around the animation; it accepts a null holder and still signals the emitter in that
 * case.
 */
package app.board.transition;

import android.animation.Animator;
import android.view.View;

import app.adapters.BoardsListAdapter;

import io.reactivex.CompletableEmitter;

public final class ViewAnimatorListener implements Animator.AnimatorListener {

  public final BoardsListAdapter.BoardViewHolder holder;
  public final CompletableEmitter callback;

  public ViewAnimatorListener(BoardsListAdapter.BoardViewHolder holder, CompletableEmitter completer) {
    this.holder = holder;
    this.callback = completer;
  }

  @Override
  public final void onAnimationCancel(Animator animation) {
    if (holder != null) {
      holder.contentOverlay.setVisibility(View.GONE);
    }
    // A cancel is reported as an error; the end callback that Android sends afterwards finds the
    // emitter already terminated, so its completion is dropped.
    callback.onError(new Throwable("Animation was cancel"));
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    // With a null holder, only the emitter is signalled.
    if (holder != null) {
      holder.contentOverlay.setVisibility(View.GONE);
    }
    callback.onComplete();
  }

  @Override
  public final void onAnimationRepeat(Animator animation) {
    // do nothing
  }

  @Override
  public final void onAnimationStart(Animator animation) {
    if (holder != null) {
      holder.contentOverlay.setVisibility(View.VISIBLE);
    }
  }
}
