package relay;

import android.os.AsyncTask;

import app.boards.ResultCallback;

import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;

/**
 * Hands a loaded list to onSuccess and then keeps its boards (processBoards), reporting to
 * onFallback; an error goes to onFallback.
 */
public final class CallbackRelay implements ResultCallback<BoardRepository> {
    public final BoardsRepository repository;
    public final ResultCallback onSuccess;
    public final ResultCallback onFallback;
    public final int kind;

    public CallbackRelay(BoardsRepository repository, ResultCallback onSuccess, ResultCallback onFallback, int kind) {
        this.repository = repository;
        this.onSuccess = onSuccess;
        this.onFallback = onFallback;
        this.kind = kind;
    }

    @Override
    public void onResult(Throwable error, Object result) {
        if (error != null) {
            onFallback.onResult(error, null);
            return;
        }
        BoardRepository list = (BoardRepository) result;
        list.sourceType = BoardsRepository.BoardListsSourceType.API;
        onSuccess.onResult(null, list);
        repository.processBoards(list.boards, onFallback, AsyncTask.SERIAL_EXECUTOR);
    }
}
