/*
 * When run, applies one board-list load result to the owning BoardListFragment2 and to a listener.
 * It clears the retry and API-time flags, then either rebuilds the list, keeps it and records the
 * last real board as a cursor to resume from, or leaves it alone. After that it copies the paging
 * and source info onto the fragment. It does nothing once the activity is finishing, and it reads
 * the owner's adapter items directly, so it must run where that adapter may be touched.
 */
package app.boards3;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.listener.ActionListener;
import app.items.BoardItem;
import app.items.ListItem;
import java.util.ArrayList;
import java.util.List;

import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;

public final class BoardListUpdateTask implements Runnable {

    public final BoardListFragment2 owner;
    public final FragmentActivity activity;
    public final BoardRepository result;
    public final ActionListener listener;
    public final Throwable error;

    public BoardListUpdateTask(FragmentActivity activity,
                        Throwable error, BoardListFragment2 owner,
                        ActionListener listener,
                        BoardRepository result) {
        this.owner = owner;
        this.activity = activity;
        this.result = result;
        this.listener = listener;
        this.error = error;
    }

    @Override
    public final void run() {
        BoardListFragment2 owner = this.owner;
        Activity activity = this.activity;
        BoardRepository result = this.result;
        ActionListener listener = this.listener;
        Throwable error = this.error;

        // A finishing activity means the fragment's views are going away, so no state is changed
        // at all.
        if (activity.isFinishing()) {
            return;
        }
        owner.lastApiEventTime = 0;
        // Clearing retryPending lets the next loadBoards call start a request again, since that
        // call skips loading while this flag is set.
        owner.retryPending = false;
        // A null result means no data arrived: the listener is reactivated and a restored, empty
        // fragment still shows its list view.
        if (result == null) {
            listener.setActive(true);
            if (owner.restored && owner.adapter.getDataSize() == 0) {
                owner.showList();
            }
        } else {
            // Only non-API results (for example a cache read) leave the listener active; an API
            // result turns it off.
            listener.setActive(result.sourceType != BoardsRepository.BoardListsSourceType.API);
            if (result.sourceType == BoardsRepository.BoardListsSourceType.API) {
                owner.adapter.setTopMessage(null);
            }
            // With an error the list stays as it is, but paging and source type are still updated
            // below.
            if (error == null) {
                // An empty board list neither changes nor reloads the adapter.
                if (result.boards.size() > 0) {
                    if (result.action == BoardsRepository.BoardListsAction.CLEAR_ALL_PREVIOUS) {
                        owner.pageNumber = 1;
                        owner.resetBoards(result);
                    } else {
                        List<Board> newList = result.boards;
                        ArrayList<ListItem> oldList = owner.adapter.items;
                        // Replace the whole list when it is empty or its first board has changed
                        boolean resetBoards = newList.size() <= 0 || oldList.size() <= 0;
                        if (!resetBoards) {
                            Board newBoard = newList.get(0);
                            ListItem oldItem = oldList.get(0);
                            // A first item that is not a board, or a missing board, counts as a
                            // changed list and forces a full reset.
                            Board oldBoard = oldItem instanceof BoardItem ? ((BoardItem) oldItem).board : null;
                            resetBoards = oldBoard == null || !newBoard.isEqualToBoard(oldBoard);
                        }
                        resetBoards = resetBoards || oldList.size() == 0;
                        if (resetBoards) {
                            owner.resetBoards(result);
                        } else if (result.isFirstPage() && owner.pendingQuery == null) {
                            String lastBoardId = null;
                            if (oldList != null) {
                                int position = oldList.size();
                                while (--position >= 0) {
                                    ListItem item = owner.adapter.items.get(position);
                                    if (item instanceof BoardItem) {
                                        Board board = ((BoardItem) item).board;
                                        if (!board.hasProperty(Board.Property.SIMILAR)) {
                                            lastBoardId = board.getId();
                                            break;
                                        }
                                    }
                                }
                            }
                            owner.pendingQuery = lastBoardId;
                            if (lastBoardId != null) {
                                owner.restoreCursor = true;
                            }
                        }
                    }
                    // Reload runs after a reset and also after the keep-and-remember branch.
                    owner.reloadAdapterData();
                }
                // Only a successful API result schedules the delayed refresh and stamps
                // lastApiEventTime; any other outcome leaves that time at 0.
                if (result.sourceType == BoardsRepository.BoardListsSourceType.API) {
                    owner.scheduleDelayedRefresh();
                    owner.lastApiEventTime = System.currentTimeMillis();
                }
            }
            // Paging and source are taken from the result even when error is set.
            owner.hasNextPage = result.hasNextPage();
            owner.sourceType = result.sourceType;
            if (owner.restored && owner.adapter.getDataSize() == 0) {
                owner.showList();
            }
        }
    }
}
