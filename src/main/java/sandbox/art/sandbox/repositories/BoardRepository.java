package sandbox.art.sandbox.repositories;

import java.util.ArrayList;
import java.util.List;

import sandbox.art.sandbox.api.models.SourceModel;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.FeedMeta;

/**
 * One page of a board list: the boards, the cursor of the next page (null after the last), where
 * the list came from and what the screen should do with it.
 */
public class BoardRepository {
    public List<Board> boards;
    /** The cursor this page was asked for; null for the first page. */
    public String cursor;
    public String nextCursor;
    public SourceModel source;
    public FeedMeta meta;
    public BoardsRepository.BoardListsSourceType sourceType = BoardsRepository.BoardListsSourceType.UNKNOWN;
    public BoardsRepository.BoardListsAction action = BoardsRepository.BoardListsAction.UNKNOWN;

    public BoardRepository(List<Board> boards, String nextCursor) {
        this.boards = boards != null ? boards : new ArrayList<>();
        this.nextCursor = nextCursor;
    }

    public BoardRepository(List<Board> boards, String nextCursor, SourceModel source) {
        this(boards, nextCursor);
        this.source = source;
    }

    public BoardRepository(List<Board> boards, String nextCursor, BoardsRepository.BoardListsSourceType sourceType,
                           SourceModel source, FeedMeta meta) {
        this(boards, nextCursor, source);
        this.sourceType = sourceType;
        this.meta = meta;
    }

    public List<Board> getBoards() {
        return boards;
    }

    public ArrayList<String> getBoardIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Board board : boards) {
            ids.add(board.getId());
        }
        return ids;
    }

    public boolean hasMore() {
        return nextCursor != null;
    }

    public boolean hasNextPage() {
        return hasMore();
    }

    public boolean isFirstPage() {
        return cursor == null;
    }
}
