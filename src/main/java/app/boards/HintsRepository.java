/*
 * Provides hints from the remote client as a Single. The device Single is flat-mapped through a
 * dispatcher step and then through a step that receives this repository. The chain is shared, runs
 * on the background IO scheduler and delivers on the main thread. A JSON file store for Hints is
 * set up at construction.
 */
package app.boards;

import android.content.Context;

import com.google.gson.Gson;

import app.dispatch.ActionDispatcher;
import app.events.DispatchAdapter;
import app.sandbox.client.SandboxClient;
import app.transport.JsonFileStore;
import io.reactivex.internal.operators.observable.ObservableRefCount;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import sandbox.art.sandbox.repositories.entities.Hints;
import scheduling.IoScheduler;

public final class HintsRepository {
    public SingleObserveOn cachedHints;
    public boolean hintsLoaded;
    public final SandboxClient database;
    public final JsonFileStore hintsStore;

    public HintsRepository(Context context) {
        database = SandboxClient.getInstance(context);
        hintsStore = new JsonFileStore(
                context, new Gson(), new HintsTypeToken().getType(), "hints.json");
    }

    /**
     * Returns the hints, building the shared request only once.
     */
    @SuppressWarnings("WeakerAccess")
    public final Single<Hints> getHints() {
        // The chain is built on the first call only; later calls return the same object.
        if (cachedHints == null) {
            SingleFlatMap flatMap = new SingleFlatMap<>(database.createDeviceSingle(), new ActionDispatcher(11));
            ObservableRefCount observable = (ObservableRefCount) new SingleFlatMap<>(flatMap, new DispatchAdapter(this, 16))
                    .toObservable()
                    .share();
            // singleOrError turns an empty upstream, or one with more than one item, into an
            // error.
            cachedHints = (SingleObserveOn) observable.singleOrError()
                    .subscribeOn(IoScheduler.BACKGROUND)
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return cachedHints;
    }
}
