/*
 * Lists boards from a BoardsManager loader in a RecyclerView adapter, loading them in the
 * background and delivering the result on the main thread to consumers bound to this fragment. A
 * tap on a board opens its preset options, and a long press shows a menu of share and board
 * actions. Board events arriving on the main thread insert or replace a board at the top of the
 * list, and an import event triggers a full reload. The fragment registers with TrackerHolder in
 * onCreate and unregisters in onDestroy, where it also drops any callbacks still posted to its
 * handler.
 */
package app.boards3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import app.adapters.BoardsListAdapter;
import app.boards.AppServices;
import app.boards.BoardsManager;
import app.boards.CachedBoardsLoader;
import app.bootstrap.App;
import app.bootstrap.TrackerHolder;
import app.callbacks.BoardCallable;
import app.callbacks.FragmentAction;
import app.consumers.ListErrorConsumer;
import app.consumers.ListResultConsumer;
import app.dialog.ItemMenu;
import app.items.BoardItem;
import app.items.ListItem;
import app.listeners.CardActionListener;
import app.menu.BoardActionMenuItem;
import app.menu.ShareMenuItem;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.events.ContentImporterEvent;
import sandbox.art.sandbox.repositories.entities.Board;

// Boards list for the user's personal boards.
public class BoardsListFragment2 extends BoardsListFragment {
    public static final int defaultIndex = 0;

    /**
     * Handler on the main looper; every pending runnable and message on it is dropped in
     * onDestroy.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void loadBoards() {
        // While retryPending is true, further calls return at once, so a second load cannot start
        // on top of one in flight; this method sets the flag but does not clear it.
        if (retryPending)
            return;
        retryPending = true;
        // The loader and query are read once here, so a later change to pendingQuery only affects
        // the next load.
        BoardsManager manager = loader;
        String query = pendingQuery;
        CachedBoardsLoader cachedBoardsLoader = new CachedBoardsLoader(manager, query);
        // The load runs on the IO scheduler. The result is observed on the main thread, where the
        // adapter is touched. The very first start's empty drawing is made before the first load.
        Observable<Object> observable = Completable.fromCallable(new BoardCallable(1, manager, App.getContext()))
                .andThen(Observable.fromCallable(cachedBoardsLoader))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        FragmentAction onTerminate = new FragmentAction(this, 4);
        // doOnTerminate runs after either completion or error, and it sits after observeOn, so the
        // action runs on the main thread in both cases.
        Observable<Object> terminateObservable = observable.doOnTerminate(onTerminate);
        ListResultConsumer onResult = new ListResultConsumer(this, 4);
        ListErrorConsumer onFailure = new ListErrorConsumer(this, 1);
        // AutoDispose ends the subscription at ON_DESTROY, so neither the result nor the error
        // consumer is called on a destroyed fragment.
        terminateObservable.as(AutoDispose.<Object>autoDisposable(
                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(onResult, onFailure);
    }

    @Override
    public final CardActionListener createCardListener() {
        return new CardActionListener() {

            @Override
            public final void onItemClick(BoardsListAdapter.BoardViewHolder holder, Integer position) {
                // Only BoardItem entries react to a tap; any other ListItem at that position is
                // ignored.
                ListItem item = adapter.getItem(position);

                if (item instanceof BoardItem) {
                    Board board = ((BoardItem) item).board;
                    // Without an opener the tap does nothing.
                    if (gameFragmentOpener != null) {
                        gameFragmentOpener.showPresetOptions(board.getId(), BoardsListFragment2.this);
                    }
                }
            }

            @Override
            public final void onItemLongClick(BoardsListAdapter.BoardViewHolder holder, Integer position) {
                ListItem item = adapter.getItem(position);
                if (item instanceof BoardItem)
                {
                    Board board = ((BoardItem) item).board;

                    ItemMenu menu = new ItemMenu(getActivity());
                    // The share entry is added only for boards that can be shared; the board
                    // action entry is added in every case.
                    if (board.canBeShared()) {
                        menu.addItem(new ShareMenuItem(getActivity(), board, loader));
                    }
                    menu.addItem(new BoardActionMenuItem(getActivity(), board, loader,
                            AppServices.getSyncStore(App.getContext())));
                    menu.show();
                }
            }

            @Override
            public final void onItemSelected(Integer position) {}

            public final void onItemActionClick(BoardsListAdapter.BoardViewHolder holder, Integer position) {}
        };
    }

    @Override
    public final int getColumnCount() {
        return R.string.boards_list_empty_drawing_result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentImporterEvent(ContentImporterEvent event) {
        // Events can arrive while the fragment is detached; with no activity the event is dropped.
        if (getActivity() == null) {
            return;
        }

        if (event.action == ContentImporterEvent.Action.PERSONAL_BOARDS_SAVED) {
            reloadBoards();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrackerHolder.getInstance().register(this);
    }

    @Override
    public final void onDestroy() {
        TrackerHolder.getInstance().unregister(this);
        // Passing null removes all pending posts, so nothing queued on mainHandler runs after the
        // fragment is destroyed.
        mainHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        BoardsListAdapter adapter = this.adapter;
        if (adapter != null) {
            // The adapter's pending resultTask is cancelled so it does not run against a view that
            // is being torn down.
            adapter.mainHandler.removeCallbacks(adapter.resultTask);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersonalBoardEvent(sandbox.art.sandbox.events.PersonalBoardEvent event) {
        if (getActivity() == null) {
            return;
        }
        updateBoardInList(event.board);
    }

    /**
     * A board not yet listed is inserted at index 0. A board that is already listed is replaced
     * (updateBoard). An empty list is refreshed first.
     */
    @Override
    public final void updateBoardInList(Board board) {
        // A true result means the board was found and replaced, and nothing else happens.
        if (!updateBoard(board)) {
            if (adapter.getDataSize() == 0) {
                refreshOnUiThread();
            }

            BoardsListAdapter adapter = this.adapter;
            // Add board to the top.
            List<ListItem> items = Collections.singletonList(new BoardItem(board));
            // Clearing the item animator makes the insertion appear without item animation.
            adapter.recyclerView.setItemAnimator(null);
            // resultTask is removed before the insert and posted again after it, so one run is
            // queued and it happens after the new item is in place.
            adapter.mainHandler.removeCallbacks(adapter.resultTask);
            adapter.insertItems(0, items);
            adapter.mainHandler.post(adapter.resultTask);
            // The list scrolls to the top so the inserted board is visible.
            recyclerView.scrollToPosition(0);
        }
    }

}
