/*
 * Maps Animator callbacks onto a CompletableEmitter by implementing AnimatorListener directly: end
 * completes, cancel errors, and start and repeat do nothing. It behaves like CompletionListener
 * except for the error message. A cancel is followed by onAnimationEnd, so the emitter gets
 * onError and then onComplete; an emitter from Completable.create acts on the first and ignores
 * the second.
 */
package app.board.transition;

import android.animation.Animator;

import io.reactivex.CompletableEmitter;

/**
 * See also {@link CompletionListener}
 */
public final class ErrorOnCancelListener implements Animator.AnimatorListener {

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Fields                                                                 //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  public final CompletableEmitter completer; // Target

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Constructor                                                            //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  public ErrorOnCancelListener(CompletableEmitter completer) {

    // There is no null check, so a null emitter would fail on the first end or cancel callback.
    this.completer = completer;
  }

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Animator.AnimatorListener implementation                               //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  @Override
  public final void onAnimationStart(Animator animator) {

    // Do nothing
  }

  @Override
  public final void onAnimationEnd(Animator animator) {

    completer.onComplete();
  }

  @Override
  public final void onAnimationCancel(Animator animator) {

    // The error carries only this message, so subscribers cannot tell which animation was
    // cancelled.
    completer.onError(new Throwable("Animation was cancel"));
  }

  @Override
  public final void onAnimationRepeat(Animator animator) {

    // Do nothing
  }
}
