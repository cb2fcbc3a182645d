package app.boards;

import responses.BoardsCallback;

import sandbox.art.sandbox.repositories.BoardsRepository;

/**
 * Hands the trending boards to the callback, as a list that is not part of the feed.
 */
public final class TrendingCallback extends BoardsCallback {
    public TrendingCallback(BoardsRepository repository, ResultCallback callback) {
        super(repository, callback, false, null, null, Runnable::run);
    }
}
