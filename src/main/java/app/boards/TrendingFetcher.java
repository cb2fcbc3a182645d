/*
 * Callback that receives the API object, requests one trending page of 10 items, keeps the pending
 * request in the repository's trendingRequest field and enqueues it with a TrendingCallback that
 * reports to the given callback.
 */
package app.boards;

import app.events.MultiCallback;
import app.sandbox.client.Callback;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.repositories.BoardsRepository;

public final class TrendingFetcher implements Callback {
    public final ResultCallback callback;
    public final int pageSize;
    public final BoardsRepository repository;

    public TrendingFetcher(BoardsRepository repository,
                    MultiCallback callback) {
        this.repository = repository;
        this.callback = callback;
        this.pageSize = 10;
    }

    @Override
    public void onComplete(Throwable throwable, SandboxRestrictedAPI api) {
        // If api is null, nothing is requested and the callback gets the throwable.
        if (api != null) {
            (repository.trendingRequest = api.getTrending(pageSize))
                .enqueue(new TrendingCallback(repository, callback));
        } else if (throwable != null) {
            // Reached only with a throwable; when both arguments are null the callback is never
            // called.
            callback.onResult(throwable, null);
        }
    }
}
