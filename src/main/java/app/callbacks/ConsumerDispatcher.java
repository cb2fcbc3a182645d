/*
 * Callback whose kind routes a delivered value to one of seven handlers. They cover a bitmap for
 * the image editor, error display, a loaded board, a logged-in account, a preset load failure, and
 * a board load error dialog offering reload or close. The default kind merges a freshly fetched
 * preset list into preset storage. The target and the argument are cast per kind without checks.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.ConfirmDialogListener;
import app.bootstrap.TrackerHolder;
import app.boards.PresetsRepository;
import app.boards3.BoardsListFragment2;
import app.boards3.SearchFragment;
import app.dialog.ActionClickListener;
import app.functions.PurchaseCallback;
import app.logging.Logger2;
import app.store.PresetStorage;
import auth.LoginFragment;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.ImageEditorActivity;
import sandbox.art.sandbox.activities.fragments.SoundPresetsLoader;
import sandbox.art.sandbox.events.PresetEvent;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;

public final class ConsumerDispatcher implements PurchaseCallback {

    public final int kind;
    public final Object target;

    public ConsumerDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object arg) {
        switch (kind) {
            case 0: {
                ((ImageEditorActivity) (target)).onBitmapReady((Bitmap) (arg));
                return;
            }
            case 1: {
                ((BoardsListFragment2) (target)).showError(((BoardsListFragment2) (target)).getString(R.string.default_error_text));
                return;
            }
            case 2: {
                ((SearchFragment) (target)).onBoardLoaded((Board) (arg));
                return;
            }
            case 3: {
                ((SoundPresetsLoader) (target)).viewModel.presetsData.setValue(null);
                Logger2.log((Throwable) (arg));
                return;
            }
            case 4: {
                LoginFragment.LoginListener listener = ((LoginFragment) (target)).listener;
                // With no listener attached, the logged-in account is dropped.
                if (listener != null) {
                    listener.onLoginSuccess((Account) (arg));
                }
                return;
            }
            case 5: {
                BaseGameFragment fragment = (BaseGameFragment) (target);
                Throwable error = (Throwable) (arg);
                Context context = fragment.getContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // A non-cancelable dialog forces the user to pick reload or close.
                builder.setCancelable(false);
                builder.setTitle(R.string.board_loading_error_alert_title);
                builder.setMessage(R.string.board_loading_error_alert_message);
                builder.setPositiveButton(R.string.board_loading_error_alert_action_reload, new ConfirmDialogListener(fragment));
                builder.setNegativeButton(R.string.board_loading_error_alert_action_close, new ActionClickListener(fragment, 3));
                builder.show();
                Logger2.log(error);
                return;
            }
            default: {
                PresetsRepository repository = (PresetsRepository) (target);
                List presets = (List) (arg);
                // Locking the repository keeps the read of stored presets, the new-id merge and
                // both preference writes from interleaving with other code that synchronizes on
                // the same repository.
                synchronized (repository) {
                    ArrayList storedIds = PresetsRepository.extractIds(repository.storage.loadPresets(null));
                    ArrayList newIds = PresetsRepository.extractIds(presets);
                    // newIds keeps only the incoming ids that were not stored before. For example,
                    // stored [a, b] and incoming [b, c] leave [c].
                    newIds.removeAll(storedIds);
                    if (newIds.size() > 0) {
                        // keep earlier unseen ids after the freshly found ones
                        List<String> previousNewIds = repository.storage.getNewIds();
                        // Removing the fresh ids first avoids duplicates. Previous [a, c] with
                        // fresh [c] becomes [a], so the saved list is [c, a].
                        previousNewIds.removeAll(newIds);
                        newIds.addAll(previousNewIds);
                        PresetStorage storage = repository.storage;
                        storage.preferences.edit().putString("NEW_IDS", storage.gson.toJson(newIds)).apply();
                        PresetEvent.Action action = PresetEvent.Action.FOUND_NEW;
                        TrackerHolder.getEventBus().post(new PresetEvent());
                    }
                    PresetStorage presetStorage = repository.storage;
                    // The incoming list replaces the stored presets whether or not new ids were
                    // found. It must run after the comparison, which reads the old stored list.
                    presetStorage.preferences.edit().putString("PRESET", presetStorage.gson.toJson(presets)).apply();
                }
                return;
            }
        }
    }
}
