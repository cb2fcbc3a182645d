/*
 * Consumes the two kinds of values delivered to a BoardListFragment2. A single board gets a gray
 * preview if it lacks one and is saved through the fragment's repository; this is type 0. Every
 * other type receives an API board list and decides whether it replaces what the fragment already
 * shows.
 */
package app.boards3;

import io.reactivex.functions.Consumer;

import java.util.Collections;
import java.util.Objects;

import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;

import timber.log.Timber;

public final class BoardsConsumer implements Consumer {

    public final int type;
    public final BoardListFragment2 owner;

    public BoardsConsumer(BoardListFragment2 owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void accept(Object o) throws Exception {
        switch (type) {
            case 0: {
                Board board = (Board) o;
                // The gray preview is generated before the save, and only when none exists.
                if (board.getPreviewGray() == null) {
                    BoardPreviewGenerator.generate(board, Collections.singletonList(BoardPreviewGenerator.Type.GRAY));
                }
                owner.repository.saveBoard(board);
                return;
            }
            default: {
                BoardRepository boardRepository = (BoardRepository) o;
                // Any known action from the API is applied straight away, whatever is already
                // shown.
                if (boardRepository.action != BoardsRepository.BoardListsAction.UNKNOWN) {
                    Timber.d("[getListFromApi] Feed version mismatch", new Object[0]);
                    owner.handleBoardsUpdate(boardRepository, false);
                } else if (owner.pendingResult == null) {
                    Timber.d("[getListFromApi] data only from api", new Object[0]);
                    owner.handleBoardsUpdate(boardRepository, false);
                } else if (boardRepository.isFirstPage()) {
                    BoardRepository pendingResult = owner.pendingResult;
                    boolean success = boardRepository.getBoardIds().equals(pendingResult.getBoardIds()) &&
                            Objects.equals(boardRepository.nextCursor, pendingResult.nextCursor);
                    if (!success) {
                        Timber.d("[getListFromApi] data from from cache and api, cache is invalid!", new Object[0]);
                        owner.handleBoardsUpdate(boardRepository, true);
                    }
                }
                return;
            }
        }
    }
}
