/*
 * Search screen variant of the board list that loads boards for the query typed into
 * MainScreenActivity. A new query clears the list, resets the cursor and page, and disposes any
 * in-flight work. The retryPending flag keeps a second request from starting while one is running.
 * It registers with the tracker in onCreate and unregisters in onDestroy.
 */
package app.boards3;

import android.os.Bundle;
import android.text.TextUtils;

import app.boards.BoardsQueryMapper;
import app.callbacks.ActionConsumer;
import app.callbacks.MultiActionListener;
import app.core.FunctionAdapter;
import app.events.DispatchAdapter;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import app.bootstrap.TrackerHolder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.events.BoardEvent;
import sandbox.art.sandbox.events.StorageEventData;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.user_events.entety.ChannelType;

public class SearchFragment extends BoardsListFragment {

    /**
     * Holds the running search request so a new query or onDestroy can dispose it.
     */
    public ConsumerSingleObserver boardsObserver;
    public String query;
    /**
     * A second, separate subscription; cancelSubscription and cancelRetry dispose it.
     */
    public LambdaObserver subscription;
    public static final int DEFAULT_PAGE = 0;
    public int page;
    public int errorCount;

    @Override
    public final void loadBoards() {
        MainScreenActivity activity = (MainScreenActivity) getActivity();
        String userName = activity.getSearchQuery();
        // An empty search field loads nothing and keeps the current list.
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        // The same query with boards already shown and no pending cursor has nothing more to
        // fetch.
        if (TextUtils.equals(userName, this.query) && adapter.getDataSize() > 0 && pendingQuery == null) {
            return;
        }
        // A changed query drops the old results and cancels both subscriptions, so a late response
        // for the old text cannot reach the cleared list.
        if (!TextUtils.equals(userName, this.query)) {
            adapter.clearBoards();
            this.query = userName;
            pendingQuery = null;
            page = 0;
            cancelSubscription();
            if (boardsObserver != null && !boardsObserver.isDisposed()) {
                boardsObserver.dispose();
            }
        }
        // retryPending stays true until something clears it, for example BoardListUpdateTask, so
        // repeated calls during a load start no second request.
        if (!retryPending) {
            retryPending = true;
            adapter.setTopMessage(null);
            adapter.enableLoading();
            ArrayList sortTypes = new ArrayList<>();
            // Chain: device single, then the query mapper with text, cursor and an empty sort
            // list, then the mapper of type 11. Work runs on the io scheduler and results arrive
            // on the main thread.
            Single create = repository.boardStorage.createDeviceSingle();
            Single flatMap = create.flatMap(new BoardsQueryMapper(userName, pendingQuery, sortTypes));
            Single observeOn = flatMap.map(new FunctionAdapter(11))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread());
            // The doFinally action runs after success or error alike.
            Single single = observeOn.doFinally(new DispatchAdapter(this, 8));
            ConsumerSingleObserver observer = new ConsumerSingleObserver<>(
                    new MultiActionListener(this, 4),
                    new ActionConsumer(this, 8));
            single.subscribe(observer);
            boardsObserver = observer;
        }
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        TrackerHolder.getInstance().register(this);
        // Marks the boards shown here as coming from the search channel.
        this.channelType = ChannelType.SEARCH;
    }

    @Override
    public final void onDestroy() {
        // Disposing both subscriptions before super.onDestroy keeps results from arriving at a
        // destroyed fragment.
        TrackerHolder.getInstance().unregister(this);
        cancelSubscription();
        if (boardsObserver != null && !boardsObserver.isDisposed()) {
            boardsObserver.dispose();
        }
        super.onDestroy();
    }

    /** A board of the search page, once loaded, joins the list. */
    public final void onBoardLoaded(Board board) {
        // Each loaded board is appended as its own single-item batch at the end of the list.
        adapter.appendItems(java.util.Collections.singletonList(new app.items.BoardItem(board, null)));
    }

    public final void cancelSubscription() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /** Stops the running search or its periodic retry: the same as cancelSubscription. */
    public final void cancelRetry() {
        cancelSubscription();
    }

    @Override
    public final void removeBoard(StorageEventData event) {
        // do nothing
    }

    @Override
    public final void updateBoardInList(Board board) {
        // Board changes go through the shared updateBoard path.
        updateBoard(board);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardEvent(BoardEvent event) {
        // Events that arrive after the fragment has left its activity are dropped.
        if (getActivity() == null) {
            return;
        }
        onStorageEvent(event);
    }
}
