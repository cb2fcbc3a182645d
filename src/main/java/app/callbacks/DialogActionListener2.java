/*
 * Dialog button listener whose kind picks one of three actions on a host object passed as Object.
 * Kind 0 cancels any running import subscriptions on the settings screen and drops its dialog
 * reference. Kind 1 records that the agreement was accepted and starts recording. Any other kind
 * restores a board's original palette, refreshes the palette UI, rebuilds the mask preview and
 * releases a waiting game loop through its latch. The obj type must match kind, or the cast fails.
 */
package app.callbacks;

import android.content.DialogInterface;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import app.animation.fragments.BaseGameFragment;
import app.palette.PaletteController;
import app.zalranix.GameLoopThread;
import app.boards.CommonPreferences;

import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.game.GameView;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object obj;

    public DialogActionListener2(Object obj, int kind) {
        this.kind = kind;
        this.obj = obj;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) this.obj;
                // Each observer is disposed only when it exists and is not yet disposed, so
                // pressing the button before an import starts or after it ends does nothing extra.
                if (settingsActivity.importStatusObserver != null && !settingsActivity.importStatusObserver.isDisposed()) {
                    settingsActivity.importStatusObserver.dispose();
                }
                if (settingsActivity.importObserver != null && !settingsActivity.importObserver.isDisposed()) {
                    settingsActivity.importObserver.dispose();
                }
                // Cleared before dismissing, so the activity keeps no reference to a closed
                // dialog.
                settingsActivity.dialog = null;
                dialog.dismiss();
                break;
            case 1:
                RecordFragment recordFragment = (RecordFragment) this.obj;

                // The flag is stored before recording starts; apply() updates memory at once and
                // writes to disk asynchronously.
                CommonPreferences.getInstance().preferences.edit().putBoolean("AGREEMENT_ACCEPTED", true).apply();
                recordFragment.startRecording();
                dialog.dismiss();
                break;
            default:
                BaseGameFragment fragment = (BaseGameFragment) this.obj;
                PaletteController paletteController = fragment.paletteController;

                paletteController.boardEditor.board.switchToOriginalPalette();
                // After the switch, the adapter is pointed at the board's current palette and
                // redrawn, so the list shows the original colors.
                paletteController.adapter.palette = paletteController.boardEditor.board.getPalette();
                paletteController.adapter.notifyDataSetChanged();
                fragment.refreshPalette();
                // Only the MASK preview type is rebuilt.
                BoardPreviewGenerator.generatePreviews(fragment.boardService.board, Collections.singletonList(BoardPreviewGenerator.Type.MASK));
                GameLoopThread loop;
                GameView view;
                // If the game view, its loop or the latch is missing, the release is skipped;
                // calling countDown on a latch already at zero has no effect.
                if ((view = fragment.gameView) != null && (loop = view.gameLoop) != null) {
                    CountDownLatch latch;
                    if ((latch = loop.latch) != null) {
                        latch.countDown();
                    }
                }
                break;
        }
    }
}
