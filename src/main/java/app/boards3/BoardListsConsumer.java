/*
 * Handles list-loading results for a BoardListFragment2, keeping its page counter, empty state,
 * error message and adapter loading in step with what arrived. The kind passed to the constructor
 * fixes which branch accept runs for the whole life of the instance.
 */
package app.boards3;

import java.util.ArrayList;

import androidx.fragment.app.FragmentActivity;

import app.adapters.BoardsListAdapter;
import app.bootstrap.App;
import app.functions.PurchaseCallback;
import app.listener.LifecycleListener;
import app.logging.Logger2;
import app.network.NetworkState;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;

/**
 * Kind 0 merges one page from the API and local sources. Any other kind re-enables loading and
 * requests the next page, if the adapter exists and a next page is still pending.
 */
public final class BoardListsConsumer implements PurchaseCallback {

    public final BoardListFragment2 repository;
    public final int kind;


    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0: {
                BoardListFragment2 fragment = repository;
                // The value holds BoardRepository results. Each API-sourced entry becomes apiList
                // and each other entry becomes localList, so with duplicates the last one of each
                // kind is kept.
                ArrayList list = (ArrayList) value;
                BoardRepository apiList = null;
                BoardRepository localList = null;
                for (BoardRepository boardList : (ArrayList<BoardRepository>) list) {
                    if (boardList.sourceType == BoardsRepository.BoardListsSourceType.API) {
                        apiList = boardList;
                        continue;
                    }
                    localList = boardList;
                }
                // The page counter advances when either source returned at least one board; with
                // both empty or absent it stays unchanged.
                if (apiList != null && !apiList.getBoards().isEmpty() || localList != null && !localList.getBoards().isEmpty()) {
                    fragment.pageNumber++;
                }
                Object[] args = {fragment.pageNumber};
                Logger2.DEFAULT.debug("Current list page %s", args);
                // Nothing new was loaded from either source
                if ((apiList == null || apiList.getBoards().isEmpty()) && (localList == null || localList.getBoards().isEmpty())) {
                    // An empty page on an empty adapter means there is nothing to show. The
                    // activity is told that initial loading ended only once, guarded by
                    // initialLoadingComplete, and then the empty state is shown.
                    if (fragment.adapter.getDataSize() == 0) {
                        if (!fragment.initialLoadingComplete) {
                            FragmentActivity activity = fragment.getActivity();
                            if (activity instanceof LifecycleListener) {
                                ((LifecycleListener) activity).onInitialLoadingComplete();
                            }
                            fragment.initialLoadingComplete = true;
                        }
                        fragment.showEmptyState();
                    } else if (NetworkState.isConnected(App.getContext())
                            && (apiList == null || apiList.action != BoardsRepository.BoardListsAction.STOP_LOADING)) {
                        // The error appears only when online and the API did not ask to stop
                        // loading; offline or with STOP_LOADING the list just ends silently.
                        // Example: adapter holds 20 items, network connected, API action not
                        // STOP_LOADING, so the default error text is shown.
                        fragment.showError(fragment.getString(R.string.default_error_text));
                    }
                    // In every empty-page case the source resets to UNKNOWN and loading is
                    // disabled on the adapter.
                    fragment.sourceType = BoardsRepository.BoardListsSourceType.UNKNOWN;
                    fragment.adapter.disableLoading();
                }
                break;
            }

            default: {
                BoardsListFragment fragment = repository;
                BoardsListAdapter adapter = fragment.adapter;
                // The cursor's page may have come while the delay ran: after the last page no
                // request without a cursor goes out (it would bring the first page again).
                if (adapter != null && fragment.pendingQuery != null) {
                    adapter.enableLoading();
                    fragment.loadBoards();
                }
                break;
            }

        }
    }


    public BoardListsConsumer(BoardListFragment2 repository,
                              int kind) {
        this.kind = kind;
        this.repository = repository;
    }
}
