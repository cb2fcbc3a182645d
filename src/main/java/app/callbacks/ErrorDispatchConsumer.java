/*
 * Reacts to Rx results and errors for nine cases, picked by caseIndex, with target cast to that
 * case's owner. Some cases store a successful value: an account into the client's auth
 * interceptor, hints and boards into a board list, an effect into a game view, a device state with
 * its fetch time. Others handle a failure by re-enabling or resetting UI, showing a message,
 * telling a listener or logging the error.
 */
package app.callbacks;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Pair;
import android.widget.Toast;

import java.util.List;
import java.util.Objects;

import io.reactivex.functions.Consumer;

import retrofit2.HttpException;

import app.adapters.FrameStripAdapter;
import app.animation.fragments.BoardDetailFragment;
import app.board.effects.FlareRenderer;
import app.board.effects.ParticleEmitter;
import app.zalranix.ZalraNixView;
import app.boards.DeviceStateRepository;
import app.boards3.BoardListFragment2;
import app.boards3.GamesPagerFragment;
import app.dialog.UsernameDialog;
import app.lifecycle.SafeUnsubscribeAction;
import app.logging.Logger2;
import app.render.BoardRenderer;
import app.sandbox.client.SandboxClient;
import auth.ProfileFragmentBase;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.models.SoundIconState;
import sandbox.art.sandbox.api.exceptions.SandboxApiNoInternetException;
import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.game.GameView;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Hints;
import sandbox.art.sandbox.repositories.entities.UIEffect;

public final class ErrorDispatchConsumer implements Consumer {
    public final int caseIndex;
    public final Object target;

    public ErrorDispatchConsumer(Object target, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final void accept(Object object) {
        switch (caseIndex) {
            case 0:
                SandboxClient client = (SandboxClient) target;
                Account account = (Account) object;
                // Holding the client's monitor keeps the read of session and the write of its
                // account together against other code synchronized on the same client. When no
                // interceptor exists, the account is not stored.
                synchronized (client) {
                    SandboxClient.AuthHeaderInterceptor interceptor = client.session;
                    if (interceptor != null) {
                        interceptor.account = account;
                    }
                }
                break;
            case 1:
                UsernameDialog usernameDialog = (UsernameDialog) target;
                Throwable error = (Throwable) object;
                usernameDialog.listener.onFailure();
                break;
            case 2:
                SafeUnsubscribeAction safeUnsubscribeAction = (SafeUnsubscribeAction) target;
                Throwable _error = (Throwable) object;
                Activity activity = safeUnsubscribeAction.activityRef.get();
                // The activity comes from a reference that may have been cleared. instanceof is
                // false for null, so a collected or non-themed activity shows nothing.
                if (activity instanceof ThemedActivity) {
                    ((ThemedActivity) activity).showErrorMessage(activity.getString(R.string.default_error_text));
                }
                break;
            case 3:
                BoardListFragment2 boardListFragment2 = (BoardListFragment2) target;
                Pair hintsAndBoards = (Pair) object;
                // The load end time is stamped on every emission, even when the fragment was not
                // restored and nothing else happens.
                boardListFragment2.loadEndTime = System.currentTimeMillis();
                if (boardListFragment2.restored) {
                    // When the new hints have similar board ids to the current ones, only the
                    // boards are re-indexed and the hints stay. Otherwise the pair is parked in
                    // hintsAndBoards and applied at once only when no hints fragment is present.
                    if (((Hints) hintsAndBoards.first).hasSimilarBoardIds(boardListFragment2.hints)) {
                        if (boardListFragment2.isHintsFragmentAbsent()) {
                            boardListFragment2.indexBoards((List) hintsAndBoards.second);
                        }
                    } else {
                        boardListFragment2.hintsAndBoards = hintsAndBoards;
                        if (boardListFragment2.isHintsFragmentAbsent()) {
                            // Safety check.
                            Pair pending = boardListFragment2.hintsAndBoards;
                            if (pending != null) {
                                boardListFragment2.hints = (Hints) pending.first;
                                boardListFragment2.indexBoards((List) pending.second);
                                boardListFragment2.applyHints();
                                boardListFragment2.hintsAndBoards = null;
                            }
                        }
                    }
                }
                break;
            case 4:
                GamesPagerFragment gamesPagerFragment = (GamesPagerFragment) target;
                Throwable soundError = (Throwable) object;
                // Sound is switched off in the subscription and in the icon state, and the preset
                // is cleared, before any message, so the UI shows sound as disabled after the
                // failure.
                gamesPagerFragment.subscription.setSoundEnabled(false);
                gamesPagerFragment.viewModel.postSoundIconState(SoundIconState.DISABLED);
                gamesPagerFragment.viewModel.preset.setValue(null);
                // No message is shown while the fragment is paused. The host activity must be a
                // ThemedActivity or the cast throws.
                if (!gamesPagerFragment.paused) {
                    ((ThemedActivity) gamesPagerFragment.getActivity()).showErrorMessage(gamesPagerFragment.getString(R.string.default_error_text));
                }
                break;
            case 5:
                ProfileFragmentBase profileFragmentBase = (ProfileFragmentBase) target;
                Throwable passwordError = (Throwable) object;
                // The inputs and the save button are re-enabled so the user can try again.
                profileFragmentBase.binding.newPasswordInput.setEnabled(true);
                profileFragmentBase.binding.currentPasswordInput.setEnabled(true);
                profileFragmentBase.binding.saveButton.setEnabled(true);
                // Message priority: no internet first, then HTTP 400 as a wrong current password,
                // else the default. Example: an HttpException with code 500 keeps the default
                // text.
                int errorStringId = R.string.default_error_text;
                if (passwordError instanceof SandboxApiNoInternetException) {
                    errorStringId = R.string.default_error_no_internet;
                } else if (passwordError instanceof HttpException) {
                    HttpException httpException = (HttpException) passwordError;
                    if (httpException.code() == 400) {
                        errorStringId = R.string.dialog_change_password_invalid_current_password;
                    }
                }
                String errorMessage = profileFragmentBase.getString(errorStringId);
                final Toast toast = Toast.makeText(profileFragmentBase.getActivity(), errorMessage, Toast.LENGTH_LONG);
                // The toast is made with the long duration and then set to short, so it shows for
                // the short one.
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                break;
            case 6:
                BoardDetailFragment boardDetailFragment = (BoardDetailFragment) target;
                UIEffect effect = (UIEffect) object;
                GameView gameView = boardDetailFragment.gameView;
                if (gameView != null) {
                    ZalraNixView gameController = gameView.getGameController();

                    // Particles.
                    BoardRenderer hitTester = gameController.hitTester;
                    // A new particle emitter is made only when the effect has resources and
                    // differs from the current one, so an equal effect keeps the running emitter.
                    // An effect with no resources removes it.
                    if (!effect.getResourcesUrls().isEmpty() && (hitTester.overlay == null || !Objects.equals(hitTester.overlay.effect, effect))) {
                        hitTester.overlay = new ParticleEmitter(effect);
                    } else if (effect.getResourcesUrls().isEmpty() && hitTester.overlay != null) {
                        hitTester.overlay = null;
                    }

                    // Flare.
                    if (effect.getFlareEffect() != null && (hitTester.decorator == null || !Objects.equals(hitTester.decorator.effect, effect.getFlareEffect()))) {
                        hitTester.decorator = new FlareRenderer(effect.getFlareEffect(), hitTester.board);
                    } else if (effect.getFlareEffect() == null && hitTester.decorator != null) {
                        hitTester.decorator = null;
                    }

                    // Magnifier effect.
                    if (boardDetailFragment.boardService.board.canUseUIEffect() && boardDetailFragment.boardService.isComplete()) {
                        if (gameController.magnifierEffect != null) {
                            gameController.magnifierEffect.startPulse();
                        }
                    }
                }
                break;
            case 7:
                FrameStripAdapter.FrameViewHolder frameViewHolder = (FrameStripAdapter.FrameViewHolder) target;
                Throwable frameError = (Throwable) object;
                // The image is cleared so the holder no longer shows an earlier bitmap, then the
                // error is logged.
                frameViewHolder.imageView.setImageBitmap(null);
                Logger2.log(frameError);
                break;
            default:
                DeviceStateRepository deviceStateRepository = (DeviceStateRepository) target;
                deviceStateRepository.deviceState = (DeviceStateModel) object;
                // elapsedRealtime counts from boot and does not jump with wall-clock changes, so
                // fetchedAt suits age checks against the same clock.
                deviceStateRepository.fetchedAt = SystemClock.elapsedRealtime();
                break;
        }
    }
}
