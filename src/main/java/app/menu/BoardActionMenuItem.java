/*
 * Menu action that asks for confirmation in a dialog and, on the positive button, deletes a
 * board's records through BoardsManager and then its frame folder. The activity is held weakly, so
 * a menu that outlives its screen neither keeps the activity alive nor shows a dialog for it.
 */
package app.menu;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.lang.ref.WeakReference;

import app.boards.AnimatedFrameStore;
import app.boards.BoardsManager;
import app.ui.FileUtils2;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Deletes one of the user's own drawings, once confirmed: the board and then its animation frames.
 */
public final class BoardActionMenuItem implements MenuAction {
    public final WeakReference<Activity> activityRef;
    public final Board board;
    public final BoardsManager loader;
    public final AnimatedFrameStore frames;
    public final String name;

    public BoardActionMenuItem(Activity activity, Board board, BoardsManager loader, AnimatedFrameStore frames) {
        this.activityRef = new WeakReference<>(activity);
        this.board = board;
        this.loader = loader;
        this.frames = frames;
        // The label is read once here, while the activity is certainly alive, so getName never
        // needs the reference.
        this.name = activity.getString(R.string.board_menu_delete);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void execute() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.confirmation_dialog_text)
                .setPositiveButton(R.string.confirmation_dialog_positive, (dialog, which) -> delete())
                .setNegativeButton(R.string.confirmation_dialog_negative, null)
                .show();
    }

    /**
     * The folder named by the board id inside the frame store's directory is removed only when the
     * record deletion completes, so a failed deletion leaves the frames on disk.
     */
    public void delete() {
        loader.deleteBoardRecords(board.getId())
                .subscribe(() -> FileUtils2.deleteRecursively(new File(frames.fileStore.dir, board.getId())));
    }
}
