package app.boards;

import sandbox.art.sandbox.api.models.SuggestedModel;
import sandbox.art.sandbox.repositories.BoardsRepository;

/**
 * Delivers suggested boards to the callback only while nothing is cached; later responses just
 * replace the cache.
 */
public final class SuggestedBoardCallback implements fc.d_2<SuggestedModel> {

    public final BoardsRepository repository;
    public final ResultCallback callback;

    public SuggestedBoardCallback(BoardsRepository repository, ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void a(fc.b_2<SuggestedModel> caller, fc.z_2<SuggestedModel> response) {
        synchronized (repository.lock) {
            // Checked under the lock so only a response that finds an empty cache notifies the
            // callback.
            if (repository.cachedSuggestions == null) {
                callback.onResult(null, response.b);
            }
            repository.cachedSuggestions = response.b;
        }
    }

    @Override
    public void b(fc.b_2<SuggestedModel> caller, Throwable t) {
        callback.onResult(t, null);
    }
}
