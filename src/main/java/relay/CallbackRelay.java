package relay;

import app.boards.ResultCallback;

import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Hands a loaded list to onSuccess, then each of its boards, loaded whole (getBoard), to onFallback,
 * which keeps it; an error goes to onSuccess, which resets the list's button, and to onFallback, which logs it.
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
            onSuccess.onResult(error, null);
            onFallback.onResult(error, null);
            return;
        }
        BoardRepository list = (BoardRepository) result;
        list.sourceType = BoardsRepository.BoardListsSourceType.API;
        onSuccess.onResult(null, list);
        for (Board board : list.boards) {
            repository.getBoard(board.getId(), onFallback);
        }
    }
}
