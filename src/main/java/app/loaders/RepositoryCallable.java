package app.loaders;

import java.util.concurrent.Callable;

import sandbox.art.sandbox.repositories.BoardsRepository;

/**
 * Kind 4 reads the feed version and update date stored with the cached feed, or null when none is
 * stored.
 */
public final class RepositoryCallable implements Callable<Object> {
    public final BoardsRepository repository;
    public final int kind;

    public RepositoryCallable(BoardsRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public Object call() throws Exception {
        return kind == 4 ? repository.getFeedMeta() : null;
    }
}
