/*
 * Requests boards similar to a given board once the API client is ready, asking for at most 6 with
 * the tags joined by commas.
 */
package app.boards;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.boards3.BoardLoadCallback;
import app.core.MultiCallback;
import app.sandbox.client.Callback;
import executors.Dispatchers;
import relay.CallbackRelay;
import responses.BoardsCallback;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.repositories.BoardsRepository;

public final class SimilarBoardsRequest implements Callback {
    public final BoardsRepository repository;
    public final String query;
    public final int limit;
    public final List tags;
    public final ResultCallback onSuccess;
    public final ResultCallback onFallback;

    /**
     * The board id is stored as query and sent as the first argument of getSimilarBoards.
     */
    public SimilarBoardsRequest(BoardsRepository repository, String boardId, ArrayList tags,
                         BoardLoadCallback callback, MultiCallback fallbackCallback) {
        this.repository = repository;
        this.query = boardId;
        this.limit = 6;
        this.tags = tags;
        onSuccess = callback;
        onFallback = fallbackCallback;
    }

    @Override
    public void onComplete(Throwable t, SandboxRestrictedAPI techApi) {
        // The call is stored in repository.similarBoardsCall, replacing any earlier one, before it
        // is enqueued. BoardsCallback gets local false and no feed meta or page, and a
        // CallbackRelay that wraps onSuccess and onFallback and is built with the value 2.
        if (techApi != null) {
            (repository.similarBoardsCall = techApi.getSimilarBoards(query, limit, TextUtils.join(",", tags)))
                    .enqueue(new BoardsCallback(repository,
                            new CallbackRelay(repository, onSuccess, onFallback, 2),
                            false, null, null, Dispatchers.Inline.INSTANCE.executor));
        } else if (t != null) {
            // An error without an API object goes to onSuccess with a null result; if both are
            // null, nothing is reported.
            onSuccess.onResult(t, null);
        }
    }
};
