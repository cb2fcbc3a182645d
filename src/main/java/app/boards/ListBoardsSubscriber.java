/*
 * Source for a Maybe that loads cached boards for one tag and limit; MultiCallback, built with the
 * emitter and 20, emits the outcome.
 */
package app.boards;

import app.events.MultiCallback;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import sandbox.art.sandbox.repositories.BoardsRepository;

public final class ListBoardsSubscriber implements MaybeOnSubscribe {
    public final BoardsRepository repository;
    public final String tag;
    public final int limit;

    public ListBoardsSubscriber(BoardsRepository repository, String tag, int limit) {
        this.repository = repository;
        this.tag = tag;
        this.limit = limit;
    }

    @Override
    public void subscribe(MaybeEmitter e) {
        // The third argument is null, as in the other cached-board load calls in these files.
        repository.loadCachedBoards(tag, limit, null, new MultiCallback(e, 20));
    }
}
