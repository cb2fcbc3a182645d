package app.tasks;

import app.transport.JsonFileStore;

import java.util.concurrent.Callable;

/**
 * Reads what the JSON file store holds; a store with no file yet gives null, which fails the
 * callable's single.
 */
public final class StoreTask implements Callable {
    public final JsonFileStore store;

    public StoreTask(JsonFileStore store, int kind) {
        this.store = store;
    }

    @Override
    public Object call() {
        return store.readJson();
    }
}
