/*
 * Applies hint data to a BoardListFragment2. Kind 0 takes a Pair of Hints and a board list, stores
 * the hints and indexes the boards before applyHints, so it sees both. Any other kind takes one
 * hint and re-adds its board from local storage when the stored copy matches.
 */
package app.boards3;

import android.util.Pair;

import app.functions.PurchaseCallback;
import app.logging.Logger2;
import app.mappers.BoardMapper;

import java.io.File;
import java.util.List;

import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Hints;

public final class HintsConsumer implements PurchaseCallback {

    public final BoardListFragment2 repository;
    public final int kind;


    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0: {
                Pair pair = (Pair) value;
                repository.hints = (Hints) pair.first;
                repository.indexBoards((List) pair.second);
                repository.applyHints();
                break;
            }

            default: {
                BoardsListFragment fragment = repository;
                Hints.Hint hint = (Hints.Hint) value;
                if (hint.getBoard() == null) break;
                Board board = BoardMapper.toBoard(hint.getBoard());
                BoardsRepository boardsRepository = fragment.repository;
                Board storedBoard = null;
                Board savedBoard;
                try {
                    // A read failure is logged and treated as no saved board.
                    savedBoard = boardsRepository.loadBoard(new File(boardsRepository.boardsDir, String.format("/%s", board.getId())));
                } catch (Exception e) {
                    Logger2.logError(e);
                    savedBoard = null;
                }
                // Only an on-disk board whose content matches the hint's board is added, and the
                // stored copy is what goes in; a missing or differing file adds nothing.
                if (savedBoard != null && BoardsRepository.hasSameContent(savedBoard, board)) {
                    storedBoard = savedBoard;
                }
                if (storedBoard != null) {
                    fragment.repository.addBoard(storedBoard);
                }
                break;
            }

        }
    }


    public HintsConsumer(BoardListFragment2 repository,
                         int kind) {
        this.kind = kind;
        this.repository = repository;
    }
}
