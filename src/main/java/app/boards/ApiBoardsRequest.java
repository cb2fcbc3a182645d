/*
 * Runs once the API client has resolved. With an API object it starts the boards call for one
 * board id, page and tag set, and adds the call to the shared request registry. It then hands the
 * response to BoardsCallback together with the repository, the local flag and the feed meta.
 * Without an API object it passes the client's error straight to the result callback.
 */
package app.boards;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.boards2.UniversalIndexPage;
import app.sandbox.client.Callback;
import executors.Dispatchers;
import retrofit2.Call;
import requests.RequestRegistry;
import responses.BoardsCallback;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.BoardsLiteResponseModel;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.FeedMeta;

public final class ApiBoardsRequest implements Callback {
    public final BoardsRepository repository;
    public final String boardId;
    public final int page;
    public final List tags;
    public final RequestRegistry requestRegistry;
    public final ResultCallback callback;
    public final boolean local;
    public final FeedMeta feedMeta;
    public final int limit;

    public ApiBoardsRequest(BoardsRepository repository, String boardId, int page,
                 ArrayList tags, RequestRegistry reg, ResultCallback callback,
                 boolean local, FeedMeta feedMeta, int limit) {
        this.repository = repository;
        this.boardId = boardId;
        this.page = page;
        this.tags = tags;
        this.requestRegistry = reg;
        this.callback = callback;
        this.local = local;
        this.feedMeta = feedMeta;
        this.limit = limit;
    }

    @Override
    public void onComplete(Throwable t, SandboxRestrictedAPI techApi) {
        if (techApi != null) {
            // Tags are sent as one comma-joined string, so an empty tag list sends "". The call is
            // added to the registry's list before it is enqueued, so the registry holds it while
            // the response is still on its way.
            Call<BoardsLiteResponseModel> apiBoardsCall = techApi.getBoards(boardId, page, TextUtils.join(",", tags));
            ((List) requestRegistry.requests).add(apiBoardsCall);
            // The response is handled inline on the callback thread. UniversalIndexPage carries
            // page, limit and boardId so the response is indexed against the page that was asked
            // for.
            apiBoardsCall.enqueue(new BoardsCallback(repository, callback, local, feedMeta,
                    new UniversalIndexPage(page, limit, boardId), Dispatchers.Inline.INSTANCE.executor));
        } else {
            // With no API object the result is always null and the error is whatever the client
            // passed in.
            callback.onResult(t, null);
        }
    }
};
