/*
 * Fetches a single board once the API client is ready. A client error goes straight to the result
 * callback with a null result; otherwise getBoard is enqueued and SingleBoardCallback delivers the
 * outcome inline.
 */
package app.boards;

import app.sandbox.client.Callback;
import executors.Dispatchers;
import responses.SingleBoardCallback;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.repositories.BoardsRepository;

public final class BoardFetchCallback implements Callback {
    public final BoardsRepository repository;
    public final ResultCallback callback;
    public final String boardId;

    public BoardFetchCallback(BoardsRepository repository, ResultCallback callback, String boardId) {
        this.repository = repository;
        this.callback = callback;
        this.boardId = boardId;
    }

    @Override
    public void onComplete(Throwable t, SandboxRestrictedAPI techApi) {
        // The error check comes first, so an error wins even if an API object was also passed.
        // When both are null, neither branch runs and the callback is not called.
        if (t != null) {
            callback.onResult(t, null);
        } else if (techApi != null) {
            techApi.getBoard(boardId).enqueue(new SingleBoardCallback(repository, callback, Dispatchers.Inline.INSTANCE.executor));
        }
    }
}
