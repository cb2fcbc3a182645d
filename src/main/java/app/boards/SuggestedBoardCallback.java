/*
 * Retrofit callback for suggested boards that stores each successful body in the repository's
 * cachedSuggestions while holding its lock. The ResultCallback hears about a success only when
 * nothing was cached before, while HTTP errors and network failures always reach it.
 */
package app.boards;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sandbox.art.sandbox.api.models.SuggestedModel;
import sandbox.art.sandbox.repositories.BoardsRepository;

public final class SuggestedBoardCallback implements Callback<SuggestedModel> {

    public final BoardsRepository repository;
    public final ResultCallback callback;

    public SuggestedBoardCallback(BoardsRepository repository, ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<SuggestedModel> caller, Response<SuggestedModel> response) {
        if (!response.isSuccessful()) {
            callback.onResult(new RuntimeException("HTTP " + response.code()), null);
            return;
        }
        synchronized (repository.lock) {
            if (repository.cachedSuggestions == null) {
                callback.onResult(null, response.body());
            }
            // The cache is written even when the callback was skipped, so the newest body replaces
            // the older one; the null check has to come first.
            repository.cachedSuggestions = response.body();
        }
    }

    @Override
    public void onFailure(Call<SuggestedModel> caller, Throwable t) {
        callback.onResult(t, null);
    }
}
