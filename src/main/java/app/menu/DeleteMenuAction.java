/*
 * Menu action that loads the full board off the main thread and hands the loaded board, or the
 * load error, to a CallbackDispatcher of kind 0 bound to this action.
 */
package app.menu;

import android.app.Activity;

import java.lang.ref.WeakReference;

import app.core.CallbackDispatcher;
import io.reactivex.schedulers.Schedulers;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Deletes the user's colouring of a board: the board is loaded whole and CallbackDispatcher's
 * onResult clears every pixel, rebuilds the previews and saves it.
 */
public final class DeleteMenuAction implements MenuAction {
    public final WeakReference<Activity> activityRef;
    public final Board board;
    public final BoardsRepository repository;
    public final String name;

    public DeleteMenuAction(Activity activity, Board board, BoardsRepository repository) {
        this.activityRef = new WeakReference<>(activity);
        this.board = board;
        this.repository = repository;
        this.name = activity.getString(R.string.board_menu_delete_progress);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void execute() {
        CallbackDispatcher callback = new CallbackDispatcher(this, 0);
        // Without observeOn, onResult runs on whatever thread the load emits on. The dispatcher
        // takes the error first and the board second, the reverse of the lambda's order.
        repository.getBoard(board.getId())
                .subscribeOn(Schedulers.io())
                .subscribe((result, error) -> callback.onResult(error, result));
    }
}
