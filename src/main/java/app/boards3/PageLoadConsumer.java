/*
 * Reacts to board-page loading for a BoardListFragment2: kind 0 ignores its value and schedules a
 * delayed refresh, then the refresh stop; any other kind takes a BoardRepository page.
 */
package app.boards3;

import app.functions.PurchaseCallback;
import sandbox.art.sandbox.repositories.BoardRepository;

public final class PageLoadConsumer implements PurchaseCallback {

    public final BoardListFragment2 repository;
    public final int kind;


    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0: {
                BoardListFragment2 fragment = repository;
                fragment.scheduleDelayedRefresh();
                fragment.scheduleStopRefresh();
                break;
            }

            default: {
                BoardListFragment2 fragment = repository;
                BoardRepository boardList = (BoardRepository) value;
                boardList.getBoards();
                // Empty pages are ignored, so pendingResult keeps the last non-empty page; a
                // non-empty one is shown via handleBoardsUpdate, then kept.
                if (!boardList.getBoards().isEmpty()) {
                    fragment.handleBoardsUpdate(boardList, false);
                    fragment.pendingResult = boardList;
                }
                break;
            }

        }
    }


    public PageLoadConsumer(BoardListFragment2 repository,
                            int kind) {
        this.kind = kind;
        this.repository = repository;
    }
}
