/*
 * Menu action that, while its activity is still alive, creates a device through SandboxClient,
 * maps it with BoardUrlMapper for this board id, and hands the result or the error to dispatchers
 * bound to this action.
 */
package app.menu;

import android.app.Activity;

import java.lang.ref.WeakReference;

import app.boards.BoardUrlMapper;
import app.core.CallbackDispatcher;
import app.core.TaskDispatcher;
import app.sandbox.client.SandboxClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * "Invite to color": asks the backend for the board's link and shares it (CallbackDispatcher kind
 * 5); a failure shows the default error (TaskDispatcher kind 2).
 */
public final class DuplicateMenuAction implements MenuAction {
    public final WeakReference<Activity> activityRef;
    public final Board board;
    public final BoardsRepository repository;
    public final String name;

    public DuplicateMenuAction(Activity activity, Board board, BoardsRepository repository) {
        this.activityRef = new WeakReference<>(activity);
        this.board = board;
        this.repository = repository;
        this.name = activity.getString(R.string.invite_to_color);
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
        // The request runs on the io scheduler, and both outcomes come back on the main thread,
        // where the dispatchers touch the UI. If the activity is already gone, no request is made
        // at all.
        SandboxClient.getInstance(activity).createDeviceSingle()
                .flatMap(new BoardUrlMapper(board.getId(), 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackDispatcher(this, 5), new TaskDispatcher(this, 2)::accept);
    }
}
