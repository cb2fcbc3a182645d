/*
 * Serves two roles for the animation fragment. As a SaveCallback, onDone starts saving the current
 * frame only when the board exists, may be saved, has several frames and has changed, and it keeps
 * the resulting observer in animationSubscription. As an Action, mode 1 schedules animation
 * encoding and opens a RecordFragment that carries the board id, the worker id and a placeholder
 * preview. Any other mode clears animationChanged.
 */
package app.animation.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import io.reactivex.internal.observers.CallbackCompletableObserver;

import app.sandbox.boards.FullBoardEditor;
import app.boards3.ResultConsumer;
import app.core.ConsumerAdapter;
import app.logging.Logger2.DebugLog;

import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.activities.fragments.drawing.workers.AnimationEncodeWorker;
import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

public final class RecordLaunchCallback implements FullBoardEditor.SaveCallback, Action {
    public final int mode;
    public final FrameAnimationFragment fragment;

    @Override
    public final void run() {
    switch (mode) {
      case 1:
      {
        FrameAnimationFragment frameAnimationFragment = this.fragment;
        int i2 = FrameAnimationFragment.INITIAL_FLAG;
        Activity activity = frameAnimationFragment.getActivity();
        // Nothing is scheduled or opened when the fragment has no activity or the activity is
        // finishing.
        if (activity != null && !activity.isFinishing()) {
            String boardId = frameAnimationFragment.board.getId();
            // The saved frames are encoded into the board's animation; the record screen gets the work's id.
            frameAnimationFragment.sessionId = AnimationEncodeWorker.schedule(activity, boardId);
            String workerId = frameAnimationFragment.sessionId.toString();
            // The board's preview user mask becomes the placeholder image passed in the record
            // fragment's arguments.
            Bitmap placeholder = Bitmap.createBitmap(frameAnimationFragment.board.getPreviewUserMask());
            RecordFragment recordFragment = new RecordFragment();
            Bundle bundle = new Bundle();
            bundle.putString("BOARD_ID", boardId);
            bundle.putBoolean("BOARD_USER_CONTENT", true);
            bundle.putBoolean("ANIMATED_BOARD", true);
            bundle.putString("ANIMATION_WORKER_ID", workerId);
            bundle.putParcelable("PLACEHOLDER_IMAGE", placeholder);
            DebugLog.log("RecordFragment [newInstanceWithPersonalAnimation] boardId: " + boardId);
            recordFragment.setArguments(bundle);
            // refreshCurrentFrame runs only for boards with several frames, and always before the
            // record fragment is bound.
            if (frameAnimationFragment.hasMultipleFrames()) {
                frameAnimationFragment.refreshCurrentFrame();
            }
            frameAnimationFragment.recordOpener.bindRecordFragment(recordFragment);
        }
        return;
      }
      default:
        // Clearing animationChanged makes the next onDone skip saving until something sets the
        // flag again.
        this.fragment.animationChanged = false;
    }
    }

    @Override
    public final void onDone() {
        FrameAnimationFragment frameAnimationFragment = this.fragment;
        int i = FrameAnimationFragment.INITIAL_FLAG;
        // board is checked for null first so that notForSaving is never called on null; all four
        // conditions must hold.
        if (frameAnimationFragment.board != null && !frameAnimationFragment.board.notForSaving() && frameAnimationFragment.hasMultipleFrames() && frameAnimationFragment.animationChanged) {
            Disposable disposable = frameAnimationFragment.animationSubscription;
            // A new save starts only when no subscription is held yet or isDisposed() reports true for the
            // held one.
            if (disposable == null || disposable.isDisposed()) {
                Completable completable = frameAnimationFragment.saveCurrentFrame();
                ConsumerAdapter consumerAdapter = new ConsumerAdapter(6);
                ResultConsumer resultConsumer = new ResultConsumer(2);
                // In RxJava's CallbackCompletableObserver, the first argument handles errors and
                // the second runs on completion.
                CallbackCompletableObserver j2 = new CallbackCompletableObserver(resultConsumer, consumerAdapter);
                completable.subscribe(j2);
                // Keeping the observer lets the isDisposed check above skip overlapping saves
                // until this one completes, fails or is disposed.
                frameAnimationFragment.animationSubscription = j2;
            }
        }
    }

    public RecordLaunchCallback(FrameAnimationFragment frameAnimationFragment, int i) {
        this.mode = i;
        this.fragment = frameAnimationFragment;
    }
}
