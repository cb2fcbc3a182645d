/*
 * Menu action that, while its activity is alive, uploads the board through
 * BoardsManager.uploadBoardFile with null as the first argument, and passes the result to a
 * CallbackDispatcher bound to this action.
 */
package app.menu;

import android.app.Activity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import app.boards.BoardsManager;
import app.dispatch.CallbackDispatcher;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Shares one of the user's own drawings: the board is sent to the backend and the link it gets
 * is shared by CallbackDispatcher kind 6.
 */
public final class ShareMenuItem implements MenuAction {
    public final WeakReference<Activity> activityRef;
    public final Board board;
    public final BoardsManager loader;
    public final String name;

    public ShareMenuItem(Activity activity, Board board, BoardsManager loader) {
        this.activityRef = new WeakReference<>(activity);
        this.board = board;
        this.loader = loader;
        this.name = activity.getString(R.string.action_share);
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
        // No scheduler is set here, so the upload and both outcomes run on the threads
        // uploadBoardFile itself uses. An error shows the default toast through the application
        // context.
        loader.uploadBoardFile(null, board).subscribe(new CallbackDispatcher(this, 6)::accept,
                error -> Toast.makeText(activity.getApplicationContext(), R.string.default_error_text, Toast.LENGTH_LONG).show());
    }
}
