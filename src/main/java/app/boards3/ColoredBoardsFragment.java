/*
 * Board-list screen that shows collections and colored boards together, keeping its page state
 * (collections, boards and the ids of boards inside collections) in step with the adapter rows.
 * loadBoards fetches cached colored boards or collections depending on pendingReload, while
 * retryPending blocks overlapping loads. reloadBoards and removeEmptyItems reset paging and load
 * again, retrying after 100 ms while a load runs. Subscribed collection events move, replace or
 * remove rows in place and drop board rows that a collection covers; an unknown collection causes
 * a full reload.
 */
package app.boards3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import app.actions.BoardFragmentAction;
import app.adapters.BoardsListAdapter;
import app.boards.PagedResult;
import app.bootstrap.TrackerHolder;
import app.callbacks.ActionConsumer;
import app.listeners.CardActionListener;
import app.core.ActionRunnable;
import app.core.ConsumerAdapter;
import app.dialog.BoardContext;
import app.dialog.BackgroundTask;
import app.dialog.ItemConfirmClickListener;
import app.items.BoardItem;
import app.items.CollectionItem;
import app.items.ListItem;
import app.tasks.TaskCallback;
import app.tasks.TaskDispatcher;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.CollectionActivity;
import sandbox.art.sandbox.events.BoardCollectionEvent;
import sandbox.art.sandbox.events.BoardEvent;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

public class ColoredBoardsFragment extends BoardsListFragment {

    public static final int DEFAULT_POSITION = 0;
    public static final int DEFAULT_POSITION2 = 0;

    public PagedResult<BoardCollection> collections = new PagedResult<>();
    public PagedResult<Board> boards = new PagedResult<>();
    /**
     * Union of the board ids of all loaded collections, rebuilt whenever collections changes and
     * used as a quick membership test before scanning.
     */
    public final HashSet<String> boardIds = new HashSet<>();
    /**
     * When true, loadBoards pages cached colored boards instead of fetching collections;
     * reloadBoards and unknown-collection events set it back to false.
     */
    public boolean pendingReload = false;

    /**
     * Rebuilt from scratch so ids of a removed or changed collection do not linger.
     */
    public final void rebuildBoardIds() {
        boardIds.clear();
        for (BoardCollection collection : collections.items) {
            boardIds.addAll(collection.getBoardIds());
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public final void loadBoards() {
        // While retryPending is set a second call returns without starting another request.
        if (retryPending) {
            return;
        }
        retryPending = true;

        // Without pendingReload the collections are fetched: TaskDispatcher kind 7 runs whether
        // the stream completes or fails, AutoDispose ends the subscription at ON_DESTROY, and
        // ActionConsumer kind 6 and ConsumerAdapter kind 2 take result and error.
        if (pendingReload) {
            // Page size 40, colored boards only, continuing from the saved cursor (null for the
            // first page).
            repository.loadCachedBoards(boards.cursor, 40, Collections.singletonList(BoardsRepository.BoardFilter.COLORED), new TaskCallback(this, 3));
            return;
        }

        ((io.reactivex.Observable<Object>) mediaRepository.loadCollection(null))
                .doFinally(new TaskDispatcher(this,7))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new ActionConsumer(this,6), new ConsumerAdapter(2));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardEvent(BoardEvent event) {
        // Events arriving while detached are dropped; handlers run on the main thread, so adapter
        // changes happen on the UI thread.
        if (getActivity() == null) {
            return;
        }

        onStorageEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectionEvent(BoardCollectionEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (event.action == BoardCollectionEvent.Action.UPDATE) {
            // Update an existing collection.
            int collectionIndex = collections.items.indexOf(event.collection);
            if (collectionIndex >= 0) {
                // Swap internal positions
                collections.items.remove(collectionIndex);
                // The updated collection moves to the top of both the loaded list and the adapter,
                // with boardIds rebuilt to match.
                collections.items.add(DEFAULT_POSITION, event.collection);
                rebuildBoardIds();
                // Swap list adapter positions
                int uiCollectionIndex = adapter.indexOfItem(3, event.collectionId);
                adapter.logState("onCollectionEvent[0]");
                adapter.items.remove(adapter.toDataIndex(uiCollectionIndex));
                adapter.items.add(DEFAULT_POSITION, new CollectionItem(event.collection));
                // Every row from the top to the old position shifts by one, so that whole range is
                // refreshed. Example: a collection at UI index 4 gives 5 rows starting at 0.
                adapter.notifyItemRangeChanged(DEFAULT_POSITION, uiCollectionIndex + 1);
                // Remove all boards associated with the event collection
                removeCollectionBoards(event.collection);
            } else {
                // Unknown collection: reload the whole list.
                pendingReload = false;
                // An unknown collection cannot be placed, so the list is rebuilt from the first
                // page.
                reloadBoards();
            }
        }

        if (event.action == BoardCollectionEvent.Action.UPDATE_AFTER_REMOVE_BOARD) {
            // Update the collection in place.
            int collectionIndex = collections.items.indexOf(event.collection);
            if (collectionIndex >= 0) {
                collections.items.set(collectionIndex, event.collection);
                rebuildBoardIds();
                adapter.logState("onCollectionEvent[1]");
                int uiCollectionIndex = adapter.indexOfItem(3, event.collectionId);
                adapter.items.set(adapter.toDataIndex(uiCollectionIndex), new CollectionItem(event.collection));
                adapter.notifyItemChanged(uiCollectionIndex);
                // Remove all boards associated with the event collection
                removeCollectionBoards(event.collection);
                // Reload the board items.
                removeEmptyItems();
            } else {
                // Unknown collection: reload the whole list.
                pendingReload = false;
                reloadBoards();
            }
        } else if (event.action == BoardCollectionEvent.Action.REMOVE) {
            // Remove the collection from the loaded data.
            for (int i = 0; i < collections.items.size(); ++i) {
                // Matched by id rather than equals; the loop stops at the first match.
                if (Objects.equals(collections.items.get(i).getId(), event.collectionId)) {
                    collections.items.remove(i);
                    rebuildBoardIds();
                    break;
                }
            }

            // Remove collection item.
            int uiCollectionIndex = adapter.indexOfItem(3, event.collectionId);
            // A collection row not in the adapter (negative index) leaves it untouched.
            if (uiCollectionIndex >= 0) {
                adapter.removeItem(adapter.toDataIndex(uiCollectionIndex));
                removeEmptyItems();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so this fragment does not stay registered after it
        // is destroyed.
        TrackerHolder.getInstance().register(this);
    }

    @Override
    public final void onDestroy() {
        TrackerHolder.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public final void reloadBoards() {
        // While a load runs nothing is cleared: every pending handler callback is dropped and one
        // retry is posted after 100 ms, so repeated calls collapse into one. This also drops a
        // queued removeEmptyItems retry.
        if (retryPending) {
            // The current task was not completed.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new ActionRunnable(this, 4), 100);
        } else {
            // Both pages restart with no items and a null cursor, so the new load begins at the
            // first page.
            pendingReload = false;
            collections.items.clear();
            collections.cursor = null;
            boards.items.clear();
            boards.cursor = null;

            // Clear all boards
            adapter.clearBoards();

            adapter.enableLoading();
            loadBoards();
        }
    }

    @Override
    public final void updateBoardInList(Board board) {
        // When updateBoard reports no update, the board is looked up among the loaded collections.
        boolean hasBoardUpdated = updateBoard(board);
        if (!hasBoardUpdated) {
            hasBoardUpdated = findAndUpdateDependentCollection(board);
        }

        // Only a board with colored pixels, SHARED_CONTENT or IMAGE_EDITOR can trigger a reload;
        // one with none of these that was not found changes nothing.
        boolean hasFrames = board.getStat().getNonZeroPixelsColored() > 0;
        boolean hasViewTransformation = board.hasProperty(Board.Property.SHARED_CONTENT);
        boolean hasUIEffects = board.hasProperty(Board.Property.IMAGE_EDITOR);

        // Reload if the board was found neither as a board item nor inside a collection.
        if (hasFrames || hasViewTransformation || hasUIEffects) {
            if (!hasBoardUpdated) {
                reloadBoards();
            }
        }
    }

    private boolean findAndUpdateDependentCollection(Board board) {
        // Only the first collection containing the board has its row refreshed, and true is
        // returned then.
        if (boardIds.contains(board.getId())) {
            for (BoardCollection collection : collections.items) {
                if (collection.getBoardIds().contains(board.getId())) {
                    int uiCollectionIndex = adapter.indexOfItem(3, collection.getId());
                    adapter.logState("findAndUpdateDependentCollection");
                    adapter.notifyItemChanged(uiCollectionIndex);
                    return true;
                }
            }
        }
        return false;
    }

    public final void removeCollectionBoards(BoardCollection collection) {
        // Collect boards to reverse remove
        ArrayList<String> boardIds = new ArrayList<>();
        // Ids are collected first and rows removed afterwards, since removing while iterating
        // adapter.items would break the loop.
        for (ListItem uiItem : adapter.items) {
            if (uiItem instanceof BoardItem) {
                Board board = ((BoardItem) uiItem).board;
                // Check if the board id is present in a collection
                if (collection.getBoardIds().contains(board.getId())) {
                    boardIds.add(board.getId());
                }
            }
        }

        // Reverse ids for sequential removal
        Collections.reverse(boardIds);

        // Perform removal
        for (String boardId : boardIds) {
            // Get index once again after modifications
            int uiBoardIndex = adapter.indexOfItem(0, boardId);
            if (uiBoardIndex >= 0) {
                adapter.removeItem(adapter.toDataIndex(uiBoardIndex));
            }
        }
    }

    /**
     * Drops every row of type 0, the type indexOfItem uses for boards, then reloads boards from
     * the start; collection rows stay.
     */
    public final void removeEmptyItems() {
        ArrayList<Integer> boardItemIndices = new ArrayList<>();
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i).getType() == 0) {
                boardItemIndices.add(i);
            }
        }
        // We are removing from the end to be able to use indices.
        Collections.reverse(boardItemIndices);
        for (Integer index : boardItemIndices) {
            // Example: board rows at 1, 3 and 4 are removed as 4, 3, 1, so each index still points
            // at its row.
            adapter.removeItem(index);
        }
        // While a load runs, the reset is postponed: the method posts itself again after 100 ms,
        // first removing any board rows added meanwhile.
        if (retryPending) {
            // The current task was not completed.
            handler.postDelayed(this::removeEmptyItems, 100);
            return;
        }
        // Clearing the board page before loadBoards makes the next load start with no cursor.
        boards.items.clear();
        boards.cursor = null;
        adapter.enableLoading();
        // Load the boards again
        loadBoards();
    }

    @Override
    public final int getColumnCount() {
        return R.string.boards_list_no_colored_pictures;
    }

    @Override
    public final CardActionListener createCardListener() {
        return new CardActionListener() {
            @Override
            public final void onItemClick(BoardsListAdapter.BoardViewHolder viewHolder, Integer position) {
                // A board row posts BoardFragmentAction kind 1 to the handler; a collection row
                // opens CollectionActivity with the collection in the COLLECTION extra, only while
                // attached.
                ListItem boardItem = adapter.getItem(position);
                if (boardItem instanceof BoardItem) {
                    BoardsListFragment fragment = ColoredBoardsFragment.this;
                    Board board = ((BoardItem) boardItem).board;
                    fragment.handler.post(new BoardFragmentAction(1, fragment, board));
                } else if (boardItem instanceof CollectionItem) {
                    Fragment fragment = ColoredBoardsFragment.this;
                    BoardCollection collection = ((CollectionItem) boardItem).collection;
                    if (fragment.getActivity() != null) {
                        Activity activity = fragment.getActivity();
                        Intent intent = new Intent(activity, CollectionActivity.class);
                        intent.putExtra("COLLECTION", collection);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.activity_fade_in_decelerated,
                                R.anim.activity_fade_out_decelerated);
                    }
                }
            }

            @Override
            public final void onItemLongClick(BoardsListAdapter.BoardViewHolder viewHolder, Integer position) {
                ListItem boardItem = adapter.getItem(position);
                if (boardItem instanceof BoardItem) {
                    Board board = ((BoardItem) boardItem).board;
                    showBoardMenu(board);
                } else if (boardItem instanceof CollectionItem) {
                    // A collection row gets a one-entry dialog offering only the remove label,
                    // handled by ItemConfirmClickListener with this collection's BoardContext and
                    // BackgroundTask kind 0.
                    ColoredBoardsFragment fragment = ColoredBoardsFragment.this;
                    ListItem item = fragment.adapter.getItem(position);
                    if (item instanceof CollectionItem) {
                        BoardCollection collection = ((CollectionItem) item).collection;
                        FragmentActivity activity = fragment.getActivity();
                        BoardContext menu = new BoardContext(activity, collection, fragment.mediaRepository);
                        String removeAction = activity.getString(R.string.boards_list_action_remove);
                        ArrayAdapter<String> menuAdapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        menuAdapter.add(removeAction);
                        BackgroundTask removeCallback = new BackgroundTask(menu, 0);
                        ItemConfirmClickListener listener = new ItemConfirmClickListener(menu, menuAdapter, removeAction, removeCallback);
                        builder.setAdapter(menuAdapter, listener);
                        builder.show();
                    }
                }
            }

            // Moving and dismissing rows have no effect in this list.
            public final void onItemMove(BoardsListAdapter.BoardViewHolder viewHolder, Integer position) {

            }

            public final void onItemDismiss(Integer position) {

            }
        };
    }
}
