/*
 * Bridges an Animator's end and cancel callbacks to an RxJava CompletableEmitter: a normal end
 * completes it, and a cancel signals an error. Animator reports onAnimationEnd after
 * onAnimationCancel, so a cancel produces onError followed by onComplete. An emitter from
 * Completable.create keeps only the first terminal signal, so subscribers see the error. Extending
 * AnimatorListenerAdapter leaves start and repeat as no-ops.
 */
package app.board.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import io.reactivex.CompletableEmitter;

/**
 * See also {@link ErrorOnCancelListener}
 */
public final class CompletionListener extends AnimatorListenerAdapter {

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Fields                                                                 //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  public final CompletableEmitter completer; // Execution target

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Constructor                                                            //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Constructor
   *
   * @param completer Target.
   */
  public CompletionListener(CompletableEmitter completer) {

    // The emitter must not be null, because both callbacks call it without a check.
    this.completer = completer;
  }

  ////////////////////////////////////////////////////////////////////////////
  //                                                                        //
  // Animator.AnimatorListener implementation                               //
  //                                                                        //
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Signals an error when the animation is cancelled.
   */
  @Override
  public final void onAnimationCancel(Animator animation) {

    // The message is the only detail the subscriber receives; no cause and no animator are
    // attached.
    completer.onError(new Throwable("Animation cancel"));
  }

  /**
   * Completes the target when the animation ends.
   */
  @Override
  public final void onAnimationEnd(Animator animation) {

    completer.onComplete();
  }
}
