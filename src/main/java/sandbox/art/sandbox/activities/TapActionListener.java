/*
 * Dispatches a View click to one of seven actions chosen by the constructor's kind, each casting
 * target to a fixed type. These cover sharing to the gallery, requesting the editor's account,
 * uploading a record's board preview, and forwarding taps to game, frame-animation and hint
 * fragments. The default kind adds a frame to an animation: it builds the frame, inserts and
 * selects it, persists the frame index, fades a highlight overlay and applies the frame limit to
 * the add button.
 */
package sandbox.art.sandbox.activities;

import android.animation.ValueAnimator;
import android.view.View;

import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleDoOnSubscribe;
import io.reactivex.internal.operators.single.SingleObserveOn;

import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import app.adapters.FrameStripAdapter;
import app.callbacks.ErrorLoggingConsumer;
import app.dispatch.ActionDispatcher;
import app.events.DispatchAdapter;
import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.FrameAnimationFragment;
import app.animation.fragments.HintFragment;
import app.animation.fragments.MultiAnimationListener;
import app.zalranix.ZalraNixView;
import app.boards3.RecordFragmentCallback;
import app.boards3.RecordLoadErrorConsumer;
import app.boards3.RecordResultConsumer2;
import app.scene.AnimatorStateListener;
import app.scene.HighlightOverlay;
import com.uber.autodispose.AutoDispose;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;

// Click listener shared by several screens; kind selects the action run on target.
public final class TapActionListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        boolean reachedLimit;
        switch (kind) {
            case 0: {
                CongratulationsActivity activity = (CongratulationsActivity) target;
                activity.share(view, CongratulationsActivity.SHARE_TARGET.GALLERY);
                break;
            }
            case 1: {
                ImageEditorActivity activity = (ImageEditorActivity) target;
                activity.taskRunner.requestAccount(new DispatchAdapter(activity, 3));
                break;
            }
            case 2: {
                RecordFragment recordFragment = (RecordFragment) target;
                // A null board makes the click do nothing; a board that can't be shared shows the
                // generic error instead of uploading.
                if (recordFragment.board != null) {
                    if (!recordFragment.board.canBeShared()) {
                        recordFragment.showError(recordFragment.getString(R.string.default_error_text));
                    } else {
                        SingleObserveOn single = recordFragment.recordService.uploadBoardPreview(null, recordFragment.board);
                        // The subscribe-time callback (kind 2) wraps the upload, and the finally
                        // callback (kind 1) wraps both, so the finally callback runs after
                        // success, error or disposal alike.
                        SingleDoOnSubscribe withCallback = new SingleDoOnSubscribe<>(single, new RecordFragmentCallback(recordFragment, 2));
                        SingleDoFinally withFinally = new SingleDoFinally<>(withCallback, new RecordFragmentCallback(recordFragment, 1));
                        // AutoDispose ties the subscription to the fragment's lifecycle and
                        // disposes it at the matching end event. Success goes to
                        // RecordResultConsumer2 and errors go to RecordLoadErrorConsumer.
                        AutoDisposeConverter converter = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(recordFragment));
                        ((SingleSubscribeProxy) withFinally.as(converter)).subscribe(new ConsumerSingleObserver<>(
                                new RecordResultConsumer2(recordFragment, 2),
                                new RecordLoadErrorConsumer(recordFragment, 1)));
                    }
                }
                break;
            }
            case 3: {
                BaseGameFragment baseGameFragment = (BaseGameFragment) target;
                baseGameFragment.onActionClick();
                break;
            }
            case 4: {
                FrameAnimationFragment frameAnimationFragment = (FrameAnimationFragment) target;
                int position = frameAnimationFragment.framesAdapter.selectedPosition;
                // Negative positions are skipped, so the edit dialog only receives a non-negative
                // index.
                if (position >= 0) {
                    frameAnimationFragment.showEditFrameDialog(position);
                }
                break;
            }
            case 5: {
                HintFragment hintFragment = (HintFragment) target;
                hintFragment.handleClick();
                break;
            }
            default: {
                FrameStripAdapter.AddFrameViewHolder holder = (FrameStripAdapter.AddFrameViewHolder) target;
                FrameStripAdapter.FrameSelectionListener listener = holder.adapter.listener;
                if (listener != null) {
                    // The strip's selection listener is cast to FrameAnimationFragment, so the
                    // cast throws for any other listener type.
                    FrameAnimationFragment frameAnimationFragment = (FrameAnimationFragment) listener;

                    // The new frame takes the board's current content. It copies the duration of
                    // the selected frame when one exists; otherwise it keeps the duration a fresh
                    // AnimatedFrame has.
                    AnimatedFrame newFrameEntity = new AnimatedFrame();
                    newFrameEntity.setContent(frameAnimationFragment.board.getContent());
                    FrameStripAdapter adapter = frameAnimationFragment.framesAdapter;
                    AnimatedFrame lastFrame = adapter.getFrame(adapter.selectedPosition);
                    if (lastFrame != null) {
                        newFrameEntity.setDuration(lastFrame.getDuration());
                    }
                    int frameIndex = adapter.addFrame(newFrameEntity);

                    frameAnimationFragment.framesRecyclerView.smoothScrollToPosition(frameIndex + 1);
                    adapter.selectFrame(frameIndex);

                    // Saves adapter.frameIndex as it stands after selectFrame; errors go to
                    // ErrorLoggingConsumer and completion goes to ActionDispatcher, both with kind
                    // 6.
                    frameAnimationFragment.animationRepository.saveFrameIndex(
                            frameAnimationFragment.board.getId(), adapter.frameIndex)
                            .subscribe(new CallbackCompletableObserver(
                                    new ErrorLoggingConsumer(6),
                                    new ActionDispatcher(6)));

                    frameAnimationFragment.animationChanged = true;
                    frameAnimationFragment.updatePlayButton();

                    ZalraNixView gameController = frameAnimationFragment.gameView.getGameController();

                    // The overlay is created lazily on first use from the controller's state and
                    // highlight color, then reused by later adds.
                    if (gameController.gestureState == null) {
                        gameController.gestureState = new HighlightOverlay(gameController.state, gameController.colors.highlightColor);
                    }
                    HighlightOverlay overlay = gameController.
                            gestureState;
                    // A fade still running from an earlier add is cancelled before its animator is
                    // replaced, so the old animator stops driving the overlay.
                    if (overlay.animator != null && overlay.animator.isRunning()) {
                        overlay.animator.cancel();
                    }

                    // Fade the overlay out over 800 ms.
                    overlay.animator = ValueAnimator.ofFloat(1.0f, 0.0f);
                    overlay.animator.setDuration(800L);
                    overlay.animator.setRepeatCount(0);
                    // Each animated value goes to MultiAnimationListener (kind 1) with the overlay
                    // and controller, and AnimatorStateListener receives the animator's lifecycle
                    // events.
                    overlay.animator.addUpdateListener(new MultiAnimationListener(1, overlay, gameController));
                    overlay.animator.addListener(new AnimatorStateListener(overlay));
                    overlay.animator.start();

                    // The add button is limited at 95 frames. Reaching the limit disables the
                    // button if it is enabled and sets pendingUpdate. Below the limit, the
                    // deferred enabled state is applied when it differs. Example: adding to 94
                    // frames gives 95, so the button is disabled and pendingUpdate becomes true.
                    // At 60 frames, pendingUpdate is false, and a deferred true re-enables a
                    // disabled button.
                    reachedLimit = adapter.getFrameCount() >= 95;
                    if (adapter.addEnabled && reachedLimit) {
                        adapter.setAddButtonEnabled(false);
                    }
                    adapter.pendingUpdate = reachedLimit;
                    if (!reachedLimit && adapter.deferredAddEnabled != adapter.addEnabled) {
                        adapter.setAddButtonEnabled(adapter.deferredAddEnabled);
                    }
                }
            }
        }
    }

    public TapActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
