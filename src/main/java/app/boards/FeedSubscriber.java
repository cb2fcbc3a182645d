/*
 * Bridges the repository's callback-based feed load into RxJava. It serves as the source for both
 * a Single and a Maybe, which share the same board id, page size, page, local flag and feed meta.
 */
package app.boards;

import app.tasks.TaskDispatcher;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.FeedMeta;

public final class FeedSubscriber implements SingleOnSubscribe, MaybeOnSubscribe {
    public final BoardsRepository repository;
    public final String boardId;
    public final int pageSize;
    public final int page;
    public final boolean local;
    public final FeedMeta feedMeta;

    public FeedSubscriber(BoardsRepository repository, String boardId, int limit, int page, boolean local, FeedMeta feedMeta) {
        this.repository = repository;
        this.boardId = boardId;
        // The constructor's limit is stored as the page size and passed to loadFeed ahead of page.
        this.pageSize = limit;
        this.page = page;
        this.local = local;
        this.feedMeta = feedMeta;
    }

    @Override
    public void subscribe(SingleEmitter e) {
        // Emission for the Single is left to TaskDispatcher, which is built with the emitter and
        // the value 17.
        repository.loadFeed(boardId, pageSize, page, local, feedMeta, new TaskDispatcher(e, 17));
    }

    /** The same load for a Maybe: the page, or the load's error. */
    @Override
    public void subscribe(MaybeEmitter e) {
        repository.loadFeed(boardId, pageSize, page, local, feedMeta, (error, result) -> {
            // A null result counts as a failure, so this Maybe never completes empty; if no error
            // came either, a repository exception is created. tryOnError does not send the error
            // to the global handler when the subscriber has already gone.
            if (result != null) {
                e.onSuccess(result);
            } else {
                e.tryOnError(error != null ? error : new BoardsRepositoryException("Can't load the feed"));
            }
        });
    }
}
