/*
 * Second stage of the board-list fallback. It receives the disk-cache result after an API failure
 * and labels the cached list by the kind of the earlier API error. It then delivers the list and
 * hands its boards to processBoards.
 */
package app.boards;

import android.os.AsyncTask;

import java.net.UnknownHostException;

import sandbox.art.sandbox.api.exceptions.SandboxApiNoInternetException;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;

public final class CacheFallbackCallback implements ResultCallback<BoardRepository> {
    public final BoardsRepository repository;
    public final Throwable error;
    public final ResultCallback onSuccess;
    public final ResultCallback onFallback;

    public CacheFallbackCallback(BoardsRepository repository,
                          Throwable error, ResultCallback onSuccess, ResultCallback onFallback) {
        this.repository = repository;
        this.error = error;
        this.onSuccess = onSuccess;
        this.onFallback = onFallback;
    }

    @Override
    public void onResult(Throwable t, Object o) {
        BoardRepository result = (BoardRepository) o;
        if (t == null) {
            // A missing-network error, meaning the client's no-internet exception or an unknown
            // host, marks the list CACHE_OFFLINE. Any other API error marks it CACHE_FAULT.
            if (error instanceof SandboxApiNoInternetException || error instanceof UnknownHostException) {
                result.sourceType = BoardsRepository.BoardListsSourceType.CACHE_OFFLINE;
            } else {
                result.sourceType = BoardsRepository.BoardListsSourceType.CACHE_FAULT;
            }
            onSuccess.onResult(null, result);
            // Processing follows delivery and runs on the serial AsyncTask executor, reporting to
            // onFallback.
            repository.processBoards(result.boards, onFallback, AsyncTask.SERIAL_EXECUTOR);
        } else {
            // When the cache also fails, the cache's own error t is dropped, and the caller sees a
            // single exception saying both sources failed.
            onSuccess.onResult(new BoardsRepositoryException("Can't load boards nor from API nor from Disk"), null);
        }
    }
}
