/*
 * One class serving several reactive and callback roles, where kind chooses what each method does
 * and how first and second are cast. apply either syncs a stored collection with its server model
 * or writes coloring presets to JSON. onResult reacts to a collection choice or to an account
 * check for a sound preset. run schedules a record button reset, caches a board and announces it,
 * or fires a save callback, and subscribe looks up a board by id. Each method has its own default
 * branch, so a kind meant for one method makes another method cast its fields to unrelated types.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;

import java.io.IOException;
import java.util.List;

import app.bootstrap.TrackerHolder;
import app.boards3.PopupDismissListener;
import app.boards3.SoundPresetsFragment;
import core.FragmentRunnable;
import app.boards.BoardsManager;
import app.boards.CollectionRepository;
import app.boards.ColoringPresetsRepository;
import app.boards.ResultCallback;
import app.animation.fragments.BaseGameFragment;
import app.sandbox.boards.AnimatedBoardEditor;
import app.sandbox.boards.FullBoardEditor;
import app.zalranix.SoundEffectPlayer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import compat.ColorUtils;
import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.api.models.CollectionModel;
import sandbox.art.sandbox.events.BoardChangedEvent;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.views.LottieButton;

public final class MultiTaskCallback implements ResultCallback, Action, SingleOnSubscribe, Function {
    public final Object first;
    /**
     * Shared by all four interface methods; an instance must be used only through the method its
     * kind was built for.
     */
    public final int kind;
    public final Object second;

    public MultiTaskCallback(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object apply(Object obj) throws IOException, BoardsRepositoryException {
        switch (this.kind) {
            case 4:
                CollectionRepository collectionRepository = (CollectionRepository) this.first;
                BoardCollection boardCollection = (BoardCollection) this.second;
                CollectionModel model = (CollectionModel) obj;
                // The stored copy is reloaded by its local id, so the server name and id are
                // written onto that copy rather than onto second itself.
                BoardCollection collection = collectionRepository.collectionClient.loadCollection(boardCollection.getId());
                collection.setName(model.getName());
                collection.setServerId(model.getId());
                collectionRepository.collectionClient.saveCollection(collection, true);
                // Wrapped in a Single so this branch can serve as a flatMap step that passes the
                // server model on.
                return Single.just(model);
            default:
                ColoringPresetsRepository coloringPresetsRepository = (ColoringPresetsRepository) this.first;
                List list = (List) this.second;
                // Persists the list, then returns it unchanged so the same preset list keeps
                // flowing downstream.
                coloringPresetsRepository.presetStore.writeJson(list);
                return list;
        }
    }

    @Override
    public final void onResult(Throwable th, Object obj) {
        switch (this.kind) {
            case 0:
                CollectionChoiceActivity collectionChoiceActivity = (CollectionChoiceActivity) this.first;
                BoardCollection boardCollection = (BoardCollection) this.second;
                // Any error shows the generic error text and keeps the activity open; only success
                // returns the chosen collection.
                if (th != null) {
                    collectionChoiceActivity.showError(collectionChoiceActivity.getResources().getString(sandbox.art.sandbox.R.string.default_error_text));
                    break;
                }
                collectionChoiceActivity.returnCollection(boardCollection);
                break;
            default:
                SoundPresetsFragment fragment = (SoundPresetsFragment) this.first;
                ColoringPreset coloringPreset = (ColoringPreset) this.second;
                Account account = (Account) obj;
                // Nothing happens when the account check failed or produced no account.
                if (th == null && account != null) {
                    if (account.isSubscriptionActive()) {
                        PopupDismissListener listener = fragment.listener;
                        // With no listener the preset is neither applied nor made selectable; a
                        // present listener must be a BaseGameFragment for the cast.
                        if (listener != null) {
                            ((BaseGameFragment) listener).viewModel.preset.setValue(coloringPreset);
                            fragment.presetAdapter.selectable = true;
                        }
                    } else {
                        // Without an active subscription, the background sound is marked stopped
                        // and faded out before the purchase offer.
                        SoundEffectPlayer instance = SoundEffectPlayer.InstanceHolder.INSTANCE;
                        instance.started = false;
                        instance.fadeOutBackground();
                        String id = coloringPreset.getId();
                        Activity activity = fragment.getActivity();
                        // The offer opens only if the fragment is attached to a live activity and
                        // no purchase screen is already showing; the event is logged just before
                        // launching.
                        if (activity != null && !activity.isFinishing() && !InAppActivity.Companion.isShowing()) {
                            ColorUtils.logEvent("purchase_offer_appeared", null);
                            Intent intent = new Intent(fragment.getContext(), InAppActivity.class);
                            intent.putExtra("target_sound_id", id);
                            // Request code 703 marks this result for the fragment; the preset id
                            // travels as target_sound_id.
                            fragment.startActivityForResult(InAppActivity.prepareIntent(fragment.getContext(), intent), 703);
                            activity.overridePendingTransition(sandbox.art.sandbox.R.anim.activity_fade_in, sandbox.art.sandbox.R.anim.activity_fade_out);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public final void run() throws IOException, BoardsRepositoryException {
        switch (this.kind) {
            case 1:
                RecordFragment recordFragment = (RecordFragment) this.first;
                LottieButton lottieButton = (LottieButton) this.second;
                // The fragment runnable fires 500 ms later on the fragment's handler, while the
                // button is reset at once.
                recordFragment.handler.postDelayed(new FragmentRunnable(recordFragment, 2), 500L);
                recordFragment.buttonAnimator.reset(lottieButton);
                return;
            case 6:
                BoardsManager boardsManager = (BoardsManager) this.first;
                Board board = (Board) this.second;
                // Saved to the cache before the change event is posted, so receivers of the event
                // find the saved board.
                boardsManager.cache.saveBoard(board);
                TrackerHolder.getInstance().post(new BoardChangedEvent(board));
                return;
            default:
                AnimatedBoardEditor animatedBoardEditor = (AnimatedBoardEditor) this.first;
                FullBoardEditor.SaveCallback saveCallback = (FullBoardEditor.SaveCallback) this.second;
                // A null callback makes this branch do nothing.
                if (saveCallback != null) {
                    saveCallback.onDone();
                    return;
                }
                return;
        }
    }

    /**
     * Looks up the board whose id is held in second. The repository's single delivers the outcome
     * to the emitter.
     */
    @Override
    public final void subscribe(SingleEmitter emitter) {
        ((BoardsRepository) this.first).getBoard((String) this.second).subscribe(emitter::onSuccess, emitter::onError);
    }
}
