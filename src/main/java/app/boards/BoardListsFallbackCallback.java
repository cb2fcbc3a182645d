/*
 * Handles the API's board-list result and falls back to the disk cache when it fails. The API
 * error is passed along so that CacheFallbackCallback can label the cached list.
 */
package app.boards;

import android.os.AsyncTask;

import app.boards3.BoardLoadCallback2;
import app.handlers.ErrorHandler;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;

public final class BoardListsFallbackCallback implements ResultCallback<BoardRepository> {
    public final BoardsRepository repository;
    public final ResultCallback callback;
    public final ResultCallback fallbackCallback;
    public final String tag;
    public final int limit;

    public BoardListsFallbackCallback(BoardsRepository repository, BoardLoadCallback2 callback,
                                      ErrorHandler fallbackCallback) {
        this.repository = repository;
        this.callback = callback;
        this.fallbackCallback = fallbackCallback;
        // The cache fallback always uses no tag and at most 40 boards; the constructor sets both
        // and offers no way to change them.
        this.tag = null;
        this.limit = 40;
    }

    @Override
    public void onResult(Throwable t, Object o) {
        BoardRepository result = (BoardRepository) o;
        if (t == null) {
            result.sourceType = BoardsRepository.BoardListsSourceType.API;
            // The list is marked as coming from the API and delivered before processBoards runs,
            // so the caller does not wait for processing. Processing reports to fallbackCallback
            // on the serial AsyncTask executor.
            callback.onResult(null, result);
            repository.processBoards(result.boards, fallbackCallback, AsyncTask.SERIAL_EXECUTOR);
        } else {
            repository.loadCachedBoards(tag, limit, null,
                    new CacheFallbackCallback(repository, t, callback, fallbackCallback));
        }
    }
}
