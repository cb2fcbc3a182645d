package loading;

import java.io.IOException;

import app.boards.RecordStore;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Reloads a board from its stored files, replacing the copy the repository holds for this run.
 */
public final class BoardLoader {
    public final BoardsRepository repository;
    public final RecordStore records;

    public BoardLoader(BoardsRepository repository, RecordStore records) {
        this.repository = repository;
        this.records = records;
    }

    public Board load(String boardId) throws IOException, BoardsRepositoryException {
        Board board = repository.loadBoard(repository.getBoardDir(boardId));
        repository.addBoard(board);
        return board;
    }
}
