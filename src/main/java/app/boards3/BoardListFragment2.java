package app.boards3;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BoardsListAdapter;
import app.adapters.HintAdapter;
import app.animation.fragments.ColoringCallbacks;
import app.board.tasks.LoadBoardContentTask;
import app.boards.AppServices;
import app.boards.BoardListsFallbackCallback;
import app.boards.CommonPreferences;
import app.boards.FeedLoader;
import app.boards.HintsRepository;
import app.boards2.UniversalIndexPage;
import app.bootstrap.App;
import app.bootstrap.TrackerHolder;
import app.callbacks.ClickDispatcher4;
import app.callbacks.ErrorDispatchConsumer;
import app.callbacks.ErrorLoggingConsumer;
import app.callbacks.MultiActionListener;
import app.callbacks.ReportingConsumer;
import app.core.ActionAdapter;
import app.core.ConsumerAdapter;
import app.core.FunctionDispatcher;
import app.core.MultiCallback;
import app.core.TaskDispatcher;
import app.dispatch.ActionDispatcher;
import app.dispatch.CallbackDispatcher;
import app.events.AuthEvent;
import app.events.BackgroundEvent;
import executors.AppExecutors;
import app.handlers.ErrorHandler;
import app.listener.ActionListener;
import app.listener.LifecycleListener;
import app.loaders.RepositoryCallable;
import app.requests.RequestFunction;
import app.sandbox.boards.GdprSettings;
import app.tasks.ResultHandler;
import app.util.MiscUtils;
import app.viewmodel.MainViewModel;

import com.microsoft.appcenter.analytics.Analytics;
import com.squareup.picasso.Picasso;

import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.flowable.FlowableDoFinally;
import io.reactivex.internal.operators.flowable.FlowableFlatMap;
import io.reactivex.internal.operators.flowable.FlowableFromArray;
import io.reactivex.internal.operators.flowable.FlowableObserveOn;
import io.reactivex.internal.operators.maybe.MaybeCreate;
import io.reactivex.internal.operators.maybe.MaybeFlatten;
import io.reactivex.internal.operators.maybe.MaybeObserveOn;
import io.reactivex.internal.operators.maybe.MaybeOnErrorNext;
import io.reactivex.internal.operators.maybe.MaybeSubscribeOn;
import io.reactivex.internal.operators.maybe.MaybeSwitchIfEmpty;
import io.reactivex.internal.operators.maybe.MaybeToFlowable;
import io.reactivex.internal.operators.observable.ObservableDoFinally;
import io.reactivex.internal.operators.observable.ObservableFlatMapSingle;
import io.reactivex.internal.operators.observable.ObservableObserveOn;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.ThreadMode;

import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.events.AccountEvent;
import sandbox.art.sandbox.events.BoardEvent;
import sandbox.art.sandbox.events.HintEvent;
import sandbox.art.sandbox.events.StorageEvent;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.FeedMeta;
import sandbox.art.sandbox.repositories.entities.Hints;
import sandbox.art.sandbox.user_events.entety.ChannelType;

public class BoardListFragment2
    extends BoardsListFragment
    implements HintAdapter.HintSelectionListener
{
    public static final int INITIAL_CURSOR = 0;

    public MainViewModel viewModel;
    public ca.b_2 refreshDisposable;
    public boolean restored;
    public boolean storageChecked;
    public androidx.appcompat.app.b_2 dialog;
    public boolean resumeRefreshPending = false;

    public HintAdapter adapter2;

    public Hints hints;

    public Throwable loadError;

    public boolean hintsFinished;

    public BoardRepository cachedResult;

    public boolean hintsRequested;

    public ac.g_2 subscriptions;

    public boolean restoreCursor;
    public GdprSettings preferences;

    public BoardsRepository.BoardListsSourceType sourceType = BoardsRepository.BoardListsSourceType.UNKNOWN;

    public final HashMap boardsById = new HashMap<>();

    public BoardRepository pendingResult = null;

    public final Set<String> loadingBoardIds = Collections.synchronizedSet(new HashSet<>());

    public Pair<Hints, List<Board>> hintsAndBoards;

    public boolean loadRequested;

    public boolean autoOpenDone = false;

    public int pageNumber = 0;

    public boolean hasNextPage = false;

    public long loadStartTime;

    public long loadEndTime;

    public long lastApiEventTime;

    /**
     * The delayed task runs 2.5 s later on ba.a_2.a() and is disposed at ON_STOP. If the fragment
     * stops sooner, TaskDispatcher never runs.
     */
    public final void scheduleStopRefresh()
    {
        if (adapter == null) {
            return;
        }
        ObservableObserveOn delay = aa.m_2.o(
            2500L,
            TimeUnit.MILLISECONDS).j(ba.a_2.a());
        t9.a_2 scope = v6.s0_2.e(
            com.uber.autodispose.android.lifecycle.a_2.b(this, Lifecycle.Event.ON_STOP));
        TaskDispatcher onNext = new TaskDispatcher(this, 3);
        ErrorLoggingConsumer onError = new ErrorLoggingConsumer(2);
        new com.uber.autodispose.c_2<>(delay, scope.a).c(new LambdaObserver<>(onNext, onError));
    }

    /**
     * Skipped when the list already comes from the API or there is no cursor. The 200 ms delay is
     * disposed at ON_PAUSE.
     */
    public final void scheduleDelayedRefresh()
    {
        if (sourceType == BoardsRepository.BoardListsSourceType.API || pendingQuery == null) {
            return;
        }
        ObservableObserveOn delay = aa.m_2.o(200L, TimeUnit.MILLISECONDS)
            .j(ba.a_2.a());
        t9.a_2 scope = v6.s0_2.e(com.uber.autodispose.android.lifecycle.a_2.b(
                this,
                Lifecycle.Event.ON_PAUSE));
        new com.uber.autodispose.c_2<>(delay, scope.a)
            .c(new LambdaObserver<>(new BoardListsConsumer(this, 1), new ErrorHandler(5)));
    }

    /**
     * Pending updates and all rows are cleared before the new items are appended, so no row from
     * the earlier list survives.
     */
    public final void resetBoards(BoardRepository result)
    {
        pendingQuery = result.nextCursor;
        pendingUpdates.items.clear();
        adapter.clearBoards();
        adapter.appendItems(toBoardItems(result));

        reloadAdapterData();

        recyclerView.d0(0);
    }

    public final void applyBoardsResult(BoardRepository result, boolean replaceExisting)
    {
        sourceType = result.sourceType;
        // An empty CLEAR_ALL_PREVIOUS result only logs an analytics event and keeps the visible
        // list. Neither this branch nor STOP_LOADING updates hasNextPage.
        if (result.action == BoardsRepository.BoardListsAction.CLEAR_ALL_PREVIOUS) {
            if (result.boards == null || result.boards.isEmpty()) {
                Analytics.w("CLEAR_EMPTY_CONTENT");
            } else {
                resetBoards(result);
            }
            return;
        }
        if (result.action == BoardsRepository.BoardListsAction.STOP_LOADING) {
            pendingQuery = null;
            adapter.disableLoading();
            return;
        }
        pendingQuery = result.nextCursor;
        ArrayList list = toBoardItems(result);
        // With restoreCursor the first returned item is dropped. loadBoards asks for 41 instead of
        // 40 in that case, so a full page still yields 40 new items.
        if (restoreCursor && !list.isEmpty()) {
            list.remove(0);
        }
        if (!list.isEmpty()) {
            if (replaceExisting) {
                ArrayList previousIds = new ArrayList<>();
                if (pendingResult != null) {
                    previousIds = pendingResult.getBoardIds();
                    // The same leading item is dropped from the previous ids so their first and
                    // last ids line up with the rows actually present in the list.
                    if (restoreCursor && !previousIds.isEmpty()) {
                        previousIds.remove(0);
                    }
                }
                if (!previousIds.isEmpty()) {
                    String str = (String) previousIds.get(0);
                    // Converts the adapter position to an index into items by subtracting the
                    // header rows. Any negative result is clamped to -1 so the range check below
                    // rejects it.
                    int i = adapter.indexOfItem(0, str) - adapter.headerCount();
                    if (i < 0) {
                        i = -1;
                    }
                    String str2 = (String) previousIds.get(previousIds.size() - 1);
                    int i2 = adapter.indexOfItem(0, str2) - adapter.headerCount();
                    if (i2 < 0) {
                        i2 = -1;
                    }
                    // Replace the previously loaded range in place with the fresh items
                    BoardsListAdapter boardsListAdapter = adapter;
                    // The in-place replace runs only when both ends were found and the last is not
                    // before the first. Otherwise the fresh list is neither inserted nor appended.
                    // With 1 header, i = 4 and i2 = 9, items 4..9 (six rows) are removed, the new
                    // list is inserted at 4, and start is 1 + 4 = 5.
                    if (list.size() > 0 && i >= 0 && i2 >= i) {
                        boardsListAdapter.items.subList(i, i2 + 1).clear();
                        boardsListAdapter.items.addAll(i, list);
                        boardsListAdapter.logState("replace");
                        int start = boardsListAdapter.headerCount() + i;
                        boardsListAdapter.a_5.d(start, list.size());
                    }
                } else {
                    adapter.appendItems(list);
                }
            } else {
                adapter.appendItems(list);
            }
        }
        hasNextPage = result.hasMore();

        reloadAdapterData();
    }

    /**
     * Until restored is set, results are only cached, and an empty result never replaces a
     * non-empty cached one. Content loading below runs in both cases.
     */
    public final void handleBoardsUpdate(BoardRepository result, boolean z)
    {
        if (restored) {
            applyBoardsResult(result, z);
        } else {
            boolean shouldCache = true;
            if (cachedResult != null &&
                cachedResult.boards != null && !cachedResult.boards.isEmpty() &&
                (result.boards == null || result.boards.isEmpty()))
            {
                shouldCache = false;
            }
            if (shouldCache) {
                cachedResult = result;
            }
            maybeShowOnboarding();
        }

        // Ids already in loadingBoardIds are removed, and the rest are added before any task
        // starts. Each board id therefore gets at most one LoadBoardContentTask from this method.
        HashSet<String> boardIds = new HashSet(result.getBoardIds());
        boardIds.removeIf(loadingBoardIds::contains);
        if (!boardIds.isEmpty()) {
            loadingBoardIds.addAll(boardIds);

            for(Board board: result.boards) {
                if (!boardIds.contains(board.getId())) {
                    continue;
                }
                BoardsRepository boardsRepository = repository;
                ResultHandler handler = new ResultHandler(4, this, board);
                ThreadPoolExecutor executor = AppExecutors.instance.background.executor;
                new LoadBoardContentTask(boardsRepository, boardsRepository.boardStorage, board, handler, executor).executeOnExecutor(executor);
            }
        }
    }

    /**
     * The preference defaults to true when unset, so the alert is allowed until it is turned off.
     */
    public final boolean canShowGdprAlert()
    {
        return isVisible() && preferences.sharedPreferences.getBoolean("gdpr_alert_enabled", true) && deviceStateRepository.isGdprApplicable();
    }

    public final void showList()
    {
        adapter.setTopMessage(null);
        ((RelativeLayout) binding.retryLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Calls onBoardsReady at most once. It needs a non-empty cached result, hints that are loaded,
     * failed or finished, and a completed storage check. autoOpenDone stays false when the host is
     * not an ActionListener, so later calls try again.
     */
    public final void maybeShowOnboarding()
    {
        if (autoOpenDone) {
            return;
        }

        if (cachedResult == null || cachedResult.getBoardIds().isEmpty()) {
            return;
        }

        if ((hints != null || loadError != null || hintsFinished) && storageChecked) {
            androidx.fragment.app.q_2 activity = getActivity();
            if (activity instanceof ActionListener) {
                autoOpenDone = true;
                ((ActionListener) activity).onBoardsReady();
            }
        }
    }

    public final void indexBoards(List<Board> list)
    {
        boardsById.clear();
        for (Board board : list) {
            boardsById.put(board.getId(), board);
        }
    }

    /**
     * adapter2.boards is the same map instance as boardsById, so indexBoards clearing it also
     * empties what the hint adapter sees.
     */
    public final void applyHints()
    {
        adapter.logState("hintsLoaded");
        viewModel.hints.k(hints);
        viewModel.boards.k(boardsById);

        adapter2.boards = boardsById;
        adapter2.hints = hints;
        adapter2.d();

        adapter.d();
    }

    public final boolean isHintsFragmentAbsent()
    {
        androidx.fragment.app.q_2 activity = getActivity();
        if (activity instanceof MainScreenActivity) {
            MainScreenActivity mainScreenActivity = (MainScreenActivity) activity;
            // True only for a MainScreenActivity host with no fragment tagged "HINTS". Any other
            // host yields false.
            return !(mainScreenActivity.K().C("HINTS") != null);
        }
        return false;
    }

    /**
     * FIRST_START is cleared before opening, so the board is not offered again even when no opener
     * is set.
     */
    public final void finishFirstStart(String boardId)
    {
        CommonPreferences.getInstance().preferences.edit().putBoolean("FIRST_START", false).apply();

        ColoringCallbacks gameFragmentOpener2 = gameFragmentOpener;
        if (gameFragmentOpener2 != null) {
            gameFragmentOpener2.openBoardById(boardId, null, null, false, false, true);
        }
    }

    /**
     * Returns an id only when the feature is enabled with a board id and FIRST_START is still
     * true, which is its default when unset.
     */
    public final String getFirstStartBoardId()
    {
        String boardId = null;
        DeviceStateModel persisted = deviceStateRepository.deviceState;
        if (persisted != null && persisted.getFeatures() != null && persisted.getFeatures().getFirstStartColoringOpen() != null && persisted.getFeatures().getFirstStartColoringOpen().isEnabled() && persisted.getFeatures().getFirstStartColoringOpen().getBoardId() != null) {
            boardId = persisted.getFeatures().getFirstStartColoringOpen().getBoardId();
        }
        if (boardId == null || !CommonPreferences.getInstance().preferences.getBoolean("FIRST_START", true)) {
            return null;
        }
        return boardId;
    }

    /**
     * Scoped to ON_DESTROY. The observer is stored last so the check at the top can avoid stacking
     * a second chain, and onAccountEvent relies on this when it calls here again.
     */
    @SuppressLint("CheckResult")
    public final void observeUserState()
    {
        if (refreshDisposable != null && !refreshDisposable.e()) {
            return;
        }

        aa.m_2 states = deviceStateRepository.observeState();
        la.w_2 filtered = new la.w_2<>(states, new HintsFilter(this));
        ObservableFlatMapSingle single = new ObservableFlatMapSingle<>(filtered, new FunctionDispatcher(5));
        ObservableObserveOn observed = new ObservableFlatMapSingle<>(single, new BoardsLoadFinalizer(this))
            .j(ba.a_2.a());
        t9.a_2 scope = v6.s0_2.e(com.uber.autodispose.android.lifecycle.a_2.b(this, Lifecycle.Event.ON_DESTROY));
        aa.m_2 scoped = new com.uber.autodispose.c_2<>(observed, scope.a);
        LambdaObserver observer = new LambdaObserver<>(new ErrorDispatchConsumer(this, 3), new ReportingConsumer(1));
        scoped.c(observer);
        refreshDisposable = observer;
    }

    /**
     * No-op while a load is pending or the activity is gone or finishing. The host must implement
     * LifecycleListener, otherwise the cast throws ClassCastException.
     */
    @SuppressLint("CheckResult")
    public final void requestInitialLoad()
    {
        androidx.fragment.app.q_2 activity = getActivity();
        if (retryPending || activity == null || activity.isFinishing()) {
            return;
        }
        LifecycleListener listener = (LifecycleListener) activity;
        listener.reset();

        retryPending = true;

        ((RelativeLayout) binding.retryLayout).setVisibility(View.GONE);

        BoardsRepository boardsRepository = repository;

        BoardRepository boardRepository = pendingResult;

        // Kept in subscriptions so onStop can cancel its calls. A FeedMeta is sent only when the
        // pending result has both a source version and a meta update date.
        subscriptions = boardsRepository.loadBoardLists((String) null, 0, 40, true,
                boardRepository != null && boardRepository.source != null && boardRepository.source.version != null
                        && boardRepository.meta != null && boardRepository.meta.dateUpdate != null
                        ? new FeedMeta(boardRepository.source.version, boardRepository.meta.dateUpdate) : null,

                new BoardListsFallbackCallback(boardsRepository, new BoardLoadCallback2(this, activity, listener), new ErrorHandler(4)));
    }

    public static io.reactivex.internal.operators.single.a_2 loadBoardsForHints(BoardListFragment2 fragment, Hints hints)
    {
        ObservableObserveOn items = aa.m_2.i(hints.getItems())
                .n(ta.a_2.c)
                .j(ta.a_2.a);
        la.g_2 mapped = new la.g_2<>(items, new ActionDispatcher(5));
        fa.a_2.e emptyConsumer = fa.a_2.d;
        fa.a_2.d_2 emptyAction = fa.a_2.c;
        aa.m_2 filtered = new la.b_2<>(mapped, new HintsConsumer(fragment, 1), emptyConsumer, emptyAction)
                .e(new HintsFilter(fragment));
        la.y collected = new la.b_2<>(filtered, new TaskOwner(fragment, 0), emptyConsumer, emptyAction).p();
        return new io.reactivex.internal.operators.single.a_2<>(
                collected,
                new app.core.CallbackDispatcher(hints, 8));
    }

    @Override
    @SuppressLint("CheckResult")
    public final void loadBoards()
    {
        // Before restore, a cached result blocks loading entirely. While a load is in flight, a
        // request after restore is remembered in loadRequested, while one before restore is
        // dropped.
        if (!restored && cachedResult != null) {
            return;
        }
        if (retryPending) {
            if (restored) {
                loadRequested = true;
            }
            return;
        }
        loadRequested = false;
        retryPending = true;
        // pendingResult is cleared before the sources are built, so createLocalBoardsSource passes
        // a null FeedMeta for this load.
        pendingResult = null;

        adapter.enableLoading();
        ef.a_2.a.a("[loadItems] nextCursor: " + pendingQuery + " restoreCursor: " + restoreCursor, new Object[0]);
        aa.f_2 source;
        // With a known next page the remote source is used, with CachedPageSupplier for the same
        // cursor as the second argument. Otherwise remote and local sources are merged with a
        // concurrency of 2.
        if (hasNextPage) {
            String str = pendingQuery;
            aa.f_2<BoardRepository> remoteSource = createRemoteBoardsSource(40, str);
            CachedPageSupplier supplier = new CachedPageSupplier(0, this, str);
            source = aa.f_2.b(remoteSource, new ja.c_2<>(supplier));
        } else {
            int i = 40;
            if (restoreCursor) {
                i = 41;
            }
            String str2 = pendingQuery;
            aa.f_2<BoardRepository> remoteSource = createRemoteBoardsSource(i, str2);
            aa.f_2<BoardRepository> localSource = createLocalBoardsSource(i, str2);
            if (remoteSource == null) {
                throw new NullPointerException("source1 is null");
            }
            if (localSource == null) {
                throw new NullPointerException("source2 is null");
            }
            dc.a_2[] sources = {remoteSource, localSource};
            FlowableFromArray array = new FlowableFromArray<>(sources);
            int bufferSize = aa.f_2.a;
            MiscUtils.verifyPositive(2, "maxConcurrency");
            MiscUtils.verifyPositive(bufferSize, "bufferSize");
            if ((Object) array instanceof ga.h_2) {
                Object value = ((ga.h_2) (Object) array).call();
                if (value == null) {
                    source = ja.e.b;
                } else {
                    source = new ja.g_2<>(value);
                }
            } else {
                source = new FlowableFlatMap<>(array, bufferSize);
            }
        }

        ba.c_2 scheduler = ba.a_2.a();
        int bufferSize = aa.f_2.a;
        MiscUtils.verifyPositive(bufferSize, "bufferSize");
        FlowableObserveOn observed = new FlowableObserveOn<>(source, scheduler, bufferSize);
        ja.h_2 mapped = new ja.h_2<>(observed, new FunctionDispatcher(4));
        // BoardsLoadFinalizer runs whether the merged flow completes, fails or is cancelled.
        FlowableDoFinally finished = new FlowableDoFinally<>(mapped, new BoardsLoadFinalizer(this));
        ja.b_2 collected = new ja.b_2<>(finished, new ArrayListFactory(), new ConsumerAdapter(3));
        t9.a_2 scope = v6.s0_2.e(com.uber.autodispose.android.lifecycle.a_2.b(
                this,
                Lifecycle.Event.ON_DESTROY));
        new t9.c_2<>(collected, scope.a)
            .a(new ConsumerSingleObserver<>(new BoardListsConsumer(this, 0),
                                            new ErrorHandler(4)));
    }

    /**
     * If the stored meta is empty, FeedMeta("v1", "") is used instead. Errors are routed to
     * ActionAdapter(7) in place of failing the flow.
     */
    public final aa.f_2<BoardRepository> createRemoteBoardsSource(int i, String str)
    {
        BoardsRepository boardsRepository = repository;
        UniversalIndexPage page = new UniversalIndexPage(pageNumber, i, str);
        RepositoryCallable callable = new RepositoryCallable(boardsRepository, 4);
        MaybeSubscribeOn storedMeta = new ka.e<>(callable).f(ta.a_2.c);
        ka.i_2 defaultMeta = aa.h_2.b(new FeedMeta("v1", ""));
        MaybeSwitchIfEmpty meta = new MaybeSwitchIfEmpty<>(storedMeta, defaultMeta);
        RequestFunction request = new RequestFunction(5, boardsRepository, page);
        MaybeObserveOn observed = new MaybeFlatten<>(meta, request).c(ba.a_2.a());
        MaybeOnErrorNext next = new MaybeOnErrorNext<>(observed, new ActionAdapter(7));
        ka.k_2 result = new ka.k_2<>(next, new PageLoadConsumer(this, 1));
        return (Object) result instanceof ga.b_2 ? ((ga.b_2) (Object) result).d() : new MaybeToFlowable<>(result);
    }

    /**
     * The flag passed to FeedLoader is true only for page 0.
     */
    public final aa.f_2<BoardRepository> createLocalBoardsSource(int limit, String str)
    {
        BoardsRepository boardsRepository = repository;
        int i = pageNumber;
        boolean z = false;
        if (i == 0) {
            z = true;
        }

        BoardRepository boardRepository = pendingResult;
        FeedMeta feedMeta = boardRepository != null && boardRepository.source != null && boardRepository.source.version != null
                && boardRepository.meta != null && boardRepository.meta.dateUpdate != null ?
                            new FeedMeta(boardRepository.source.version, boardRepository.meta.dateUpdate) : null;
        FeedLoader loader = new FeedLoader(boardsRepository, str, i, limit, z, feedMeta);
        MaybeObserveOn observed = new MaybeCreate<>(loader).c(ba.a_2.a());
        MaybeOnErrorNext next = new MaybeOnErrorNext<>(observed, new ErrorHandler(5));
        ka.k_2 result = new ka.k_2<>(next, new TaskOwner(this, 1));
        return (Object) result instanceof ga.b_2 ? ((ga.b_2) (Object) result).d() : new MaybeToFlowable<>(result);
    }

    /**
     * Resetting both values makes the next load start from the first page.
     */
    @Override
    public final void clearQuery()
    {
        pendingQuery = null;
        pageNumber = 0;
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        TrackerHolder.getInstance().register(this);
        channelType = ChannelType.FEED;
    }

    /**
     * Unregisters before super.onDestroy, mirroring the registration in onCreate.
     */
    @Override
    public final void onDestroy()
    {
        TrackerHolder.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Ignored when detached or when the id fails isValidObjectId. Only UPDATE and UPDATE_ANIMATION
     * events for boards present in the hint strip refresh a row. The hint adapter index is also
     * used as the strip's position.
     */
    @ac.i_2(threadMode = ThreadMode.MAIN)
    public void onBoardEvent(BoardEvent boardEvent)
    {
        if (getActivity() == null || !MiscUtils.isValidObjectId(boardEvent.boardId)) {
            return;
        }
        onStorageEvent(boardEvent);

        StorageEvent.Action a = boardEvent.action;
        if ((a == StorageEvent.Action.UPDATE || a == StorageEvent.Action.UPDATE_ANIMATION)) {
            Board board = boardEvent.board;
            int index = adapter2.indexOfBoard(board.getId());
            if (index != -1) {
                boardsById.put(boardEvent.boardId, boardEvent.board);
                BoardsListAdapter boardsListAdapter = adapter;
                Board boardItem = boardEvent.board;
                RecyclerView recyclerView = boardsListAdapter.hintsRecyclerView;
                if (recyclerView != null) {
                    HintAdapter.HintViewHolder holder = (HintAdapter.HintViewHolder) recyclerView.F(index);
                    if (holder != null) {
                        BitmapDrawable previewDrawable = new BitmapDrawable(boardsListAdapter.activity.getResources(), boardItem.getPreviewUserMask());
                        // Turning bitmap filtering off keeps the mask preview's pixel edges sharp
                        // when scaled.
                        previewDrawable.setFilterBitmap(false);
                        holder.coloredImage.setImageDrawable(previewDrawable);
                    }
                    if (boardItem.getPreviewUserMaskPath() != null) {
                        Picasso.e().f(new File(boardItem.getPreviewUserMaskPath()));
                    }
                }
                adapter2.e(index);
            }
        }
    }

    /**
     * Acts only when the list has data. It resets the cursor, rows and hint scroll, then reloads.
     */
    @ac.i_2(threadMode = ThreadMode.MAIN)
    public void onAccountEvent(AccountEvent accountEvent)
    {
        if (adapter.getDataSize() > 0) {
            clearQuery();
            adapter.clearBoards();
            adapter.enableLoading();

            HintAdapter hintAdapter = adapter2;
            if (hintAdapter != null && hintAdapter.a() > 0) {
                RecyclerView recyclerView = adapter.hintsRecyclerView;
                if (recyclerView != null) {
                    recyclerView.d0(0);
                }
            }

            requestInitialLoad();
            observeUserState();
        }
    }

    @ac.i_2(threadMode = ThreadMode.MAIN)
    public void onBackgroundEvent(BackgroundEvent backgroundEvent)
    {
        throw null;
    }

    /**
     * Only status 200 counts, and only while the adapter is not loading. Calls are throttled to
     * one per 10 s: events at 0 s and 8 s trigger once, and a third at 11 s triggers again. The
     * timestamp is updated even when scheduleDelayedRefresh returns early.
     */
    @ac.i_2(threadMode = ThreadMode.MAIN)
    public void onApiEvent(AuthEvent apiEvent)
    {
        if (apiEvent.statusCode == 200) {
            long currentTimeMillis = System.currentTimeMillis();
            if (!adapter.loadingEnabled && currentTimeMillis - lastApiEventTime > 10000) {
                scheduleDelayedRefresh();
                lastApiEventTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public final void updateBoardInList(Board board)
    {
        updateBoard(board);
    }

    /**
     * A VIEWED hint is marked selected once and scrolled to, and the hints are written back. A
     * write IOException is only logged.
     */
    @ac.i_2(threadMode = ThreadMode.MAIN)
    public void onHintEvent(HintEvent hintEvent)
    {
        if (hintEvent.action == HintEvent.Action.VIEWED) {
            HintAdapter hintAdapter = adapter2;
            if (hintAdapter != null) {
                int index = hintAdapter.indexOfBoard(hintEvent.boardId);
                if (index != -1) {
                    Hints.Hint hint = hintAdapter.getHint(index);
                    if (!hint.isSelected()) {
                        hint.setSelected(true);
                        hintAdapter.e(index);
                    }
                }
                int idx = adapter2.indexOfBoard(hintEvent.boardId);
                if (idx != -1) {
                    RecyclerView recyclerView = adapter.hintsRecyclerView;
                    if (recyclerView != null) {
                        recyclerView.d0(idx);
                    }
                }
                HintsRepository hintsRepository = AppServices.getHintsRepository(App.getContext());
                try {
                    hintsRepository.storage.write(hints);
                } catch (IOException e) {
                    ef.a_2.a(e);
                }
            }
        }
    }

    /**
     * resumeRefreshPending lets onResume refresh after any stop. The holder's flag is set before
     * each call is cancelled, and the reference is cleared so a second stop does nothing.
     */
    @Override
    public final void onStop()
    {
        super.onStop();
        resumeRefreshPending = true;

        ac.g_2 pending = subscriptions;
        if (pending != null) {
            ((AtomicBoolean) pending.b).set(true);
            for (fc.b_2 call : (List<fc.b_2>) pending.a) {
                call.cancel();
            }
            subscriptions = null;
        }
    }

    /**
     * Runs only after a stop, with a 1 s delay. The delay is disposed at ON_STOP, so leaving again
     * within that second skips the refresh.
     */
    @Override
    public final void onResume()
    {
        super.onResume();
        if (resumeRefreshPending) {
            resumeRefreshPending = false;
            ObservableObserveOn delay = aa.m_2.o(1000L, TimeUnit.MILLISECONDS)
                .j(ba.a_2.a());
            t9.a_2 scope = v6.s0_2.e(com.uber.autodispose.android.lifecycle.a_2.b(
                    this,
                    Lifecycle.Event.ON_STOP));
            new com.uber.autodispose.c_2<>(delay, scope.a)
                .c(new LambdaObserver<>(new PageLoadConsumer(this, 0), new FunctionDispatcher(6)));
        }
    }

    /**
     * adapter2 must exist before it is attached to adapter. The storage check runs only on a first
     * install with fewer than 50 files in the boards directory; otherwise it counts as done at
     * once.
     */
    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        adapter2 = new HintAdapter();
        adapter2.listener = this;
        adapter.hintAdapter = adapter2;
        preferences = new GdprSettings(getContext().getApplicationContext());

        boolean needsStorageCheck = false;
        if (App.isFirstInstall()) {
            int length = AppServices.getBoardsRepository(App.getContext()).directory.listFiles().length;
            needsStorageCheck = length < 50;
        }

        if (needsStorageCheck) {
            aa.m_2 states = deviceStateRepository.observeState();
            ObservableDoFinally finished = new ObservableDoFinally<>(states, new MultiCallback(this, 7));
            t9.a_2 scope = v6.s0_2.e(com.uber.autodispose.android.lifecycle.a_2.b(
                    this,
                    Lifecycle.Event.ON_DESTROY));
            new com.uber.autodispose.c_2<>(finished, scope.a)
                .c(new LambdaObserver<>(new CallbackDispatcher(this, 7),
                                        new ActionAdapter(5)));
        } else {
            storageChecked = true;
        }

        ((RelativeLayout) binding.retryLayout).setOnClickListener(new ClickDispatcher4(this, 2));
        viewModel = androidx.lifecycle.c0_2.a(getActivity()).a(MainViewModel.class);

        aa.m_2 states = deviceStateRepository.observeState();
        la.w_2 filtered = new la.w_2<>(states, new MultiActionListener(this, 2));
        ObservableFlatMapSingle single = new ObservableFlatMapSingle<>(filtered, new ActionAdapter(6));
        ObservableObserveOn observed = new ObservableFlatMapSingle<>(single, new CallbackDispatcher(this, 8))
            .j(ba.a_2.a());
        ObservableDoFinally finished = new ObservableDoFinally<>(observed, new TaskDispatcher(this, 6));
        t9.a_2 scope = v6.s0_2.e(com.uber.autodispose.android.lifecycle.a_2.b(
                this,
                Lifecycle.Event.ON_DESTROY));
        new com.uber.autodispose.c_2<>(finished, scope.a)
            .c(new LambdaObserver<>(new HintsConsumer(this, 0),
                                    new MultiActionListener(this, 2)));
        observeUserState();
    }

    public interface PositionCallback
    {
        void onPosition(int position);
    }
}
