/*
 * Turns a Retrofit response into a call to callback.onResult with either an error or a result,
 * never both. A failed call, a non-2xx code or a body without items is reported at once. A good
 * body is handed to the executor. There each item becomes a Board, and for a local feed page the
 * body is queued into the board index and possibly written to the page cache. Last, a
 * BoardRepository carrying the next cursor, src, meta and the page's own cursor is passed back.
 */
package responses;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.boards.ResultCallback;
import app.boards2.BoardIndex;
import app.boards2.UniversalIndexPage;
import app.mappers.BoardMapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sandbox.art.sandbox.api.models.BoardLiteModel;
import sandbox.art.sandbox.api.models.BoardsLiteResponseModel;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.CachedBoardList;
import sandbox.art.sandbox.repositories.entities.FeedMeta;

/**
 * Turns a page of boards from the backend into a BoardRepository on the executor: a board this
 * run or the disk already has is taken from there. A page of the feed (local) is also put in the
 * board index after its cursor and, for a "v2" feed, kept in the page cache.
 */
public class BoardsCallback implements Callback<BoardsLiteResponseModel> {
    /**
     * Its findBoard, boardIndex and pageCache are all used from the executor thread, not from the
     * thread that delivers the response.
     */
    public final BoardsRepository repository;
    public final ResultCallback callback;
    /**
     * Only when this is true and a page is given does the response reach the board index and the
     * page cache; otherwise it only becomes a list of boards.
     */
    public final boolean local;
    public final FeedMeta feedMeta;
    public final UniversalIndexPage page;
    public final Executor executor;

    public BoardsCallback(BoardsRepository repository, ResultCallback callback, boolean local, FeedMeta feedMeta,
                          UniversalIndexPage page, Executor executor) {
        this.repository = repository;
        this.callback = callback;
        this.local = local;
        this.feedMeta = feedMeta;
        this.page = page;
        this.executor = executor;
    }

    @Override
    public void onResponse(Call<BoardsLiteResponseModel> call, Response<BoardsLiteResponseModel> response) {
        BoardsLiteResponseModel body = response.body();
        // Retrofit counts only codes 200 to 299 as successful. This error, and the one from
        // onFailure, reach the callback on the delivering thread, while a result reaches it from
        // the executor.
        if (!response.isSuccessful() || body == null || body.items == null) {
            callback.onResult(new BoardsRepositoryException("Can't load boards, code = " + response.code()), null);
            return;
        }
        executor.execute(() -> {
            List<Board> boards = new ArrayList<>();
            for (BoardLiteModel model : body.items) {
                // A board that findBoard already knows is reused as it is, and only unknown ids
                // are built from the lite model. For example, a page of three items with one known
                // id maps two and reuses one, and the item order is kept.
                Board board = repository.findBoard(model.getId());
                boards.add(board != null ? board : BoardMapper.toBoard(model));
            }
            if (local && page != null) {
                BoardIndex.BoardIndexEntry entry = new BoardIndex.BoardIndexEntry();
                entry.response = body;
                entry.afterId = page.cursor;
                // The entry is added while holding the monitor of the boardIds list, and
                // applyPending is called only after that lock is released.
                synchronized (repository.boardIndex.boardIds) {
                    repository.boardIndex.pending.add(entry);
                }
                repository.boardIndex.applyPending();
                // Only a v2 feed is written to the page cache, and the feed meta is stored along
                // with the items, the next cursor and src.
                if (feedMeta != null && feedMeta.isFeedVersionV2()) {
                    CachedBoardList cached = new CachedBoardList();
                    cached.items = body.items;
                    cached.nextCursor = body.nextCursor;
                    cached.src = body.src;
                    cached.meta = feedMeta;
                    try {
                        repository.pageCache.writePage(page.page, page.limit, cached);
                    } catch (Exception e) {
                        // the page is only not cached
                    }
                }
            }
            // body.nextCursor goes in through the constructor, while result.cursor is the cursor
            // this page was requested after.
            BoardRepository result = new BoardRepository(boards, body.nextCursor, body.src);
            result.meta = feedMeta;
            if (page != null) {
                result.cursor = page.cursor;
            }
            callback.onResult(null, result);
        });
    }

    @Override
    public void onFailure(Call<BoardsLiteResponseModel> call, Throwable t) {
        callback.onResult(t, null);
    }
}
