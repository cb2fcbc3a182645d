/*
 * Continues a suggestions lookup once the sandbox client supplies a restricted API. It starts
 * getSuggestions with the query and limit, and ResultForwarder passes the reply on to the
 * ResultCallback.
 */
package app.boards;

import app.sandbox.client.Callback;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.repositories.SuggestionsRepository;
import sandbox.art.sandbox.repositories.SuggestionsRepository.ResultForwarder;

public final class SuggestionCallback implements Callback {

    public final SuggestionsRepository repository;
    public final String query;
    public final int limit;
    public final ResultCallback callback;

    public SuggestionCallback(SuggestionsRepository repository, String query, int limit, ResultCallback callback) {
        this.repository = repository;
        this.query = query;
        this.limit = limit;
        this.callback = callback;
    }

    @Override
    public void onComplete(Throwable throwable, SandboxRestrictedAPI api) {
        if (api != null) {
            // The new call replaces any earlier one kept in suggestionsHolder before it is
            // enqueued, so the pending request can be reached there.
            repository.suggestionsHolder.pendingCall = api.getSuggestions(query, limit);
            repository.suggestionsHolder.pendingCall.enqueue(new ResultForwarder(callback));
        } else if (throwable != null) {
            // Only a present error is passed on; with neither an API nor a throwable the callback
            // is never called.
            callback.onResult(throwable, null);
        }
    }
}
