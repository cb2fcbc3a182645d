package app.boards3;

import androidx.fragment.app.FragmentActivity;

import app.boards.ResultCallback;
import app.listener.ActionListener;
import sandbox.art.sandbox.repositories.BoardRepository;

/**
 * Receives the error and result together. Both are passed to BoardListUpdateTask on the UI thread,
 * which runs immediately when already on that thread.
 */
public final class BoardLoadCallback2 implements ResultCallback {

    public final BoardListFragment2 repository;
    public final FragmentActivity activity;
    public final ActionListener board;


    public BoardLoadCallback2(BoardListFragment2 fragment,
                              FragmentActivity activity,
                              ActionListener board) {
        this.repository = fragment;
        this.activity = activity;
        this.board = board;
    }

    @Override
    public final void onResult(Throwable throwable,
                               Object result) {
        BoardRepository boardList = (BoardRepository) result;
        activity.runOnUiThread(new BoardListUpdateTask(activity, throwable, repository, board, boardList));
    }
}
