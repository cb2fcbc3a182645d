/*
 * Shows a paged list of boards with a hint strip above it, using the two adapters `adapter` and
 * `adapter2`. loadBoards builds one RxJava pipeline from a remote source and either a local source
 * or a cached-page supplier. handleBoardsUpdate receives each result: before the host is ready it
 * parks the result in cachedResult, and afterwards it writes the result into the adapter through
 * applyBoardsResult. The cursor (pendingQuery), pageNumber, hasNextPage and the retryPending guard
 * are shared between these methods, and onAccountEvent and clearQuery reset them to start again
 * from the first page. onActivityCreated must run before the other methods, because it creates
 * adapter2, preferences and viewModel and starts the device-state streams.
 */
package app.boards3;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BoardsListAdapter;
import app.adapters.HintAdapter;
import app.animation.fragments.ColoringCallbacks;
import app.board.tasks.LoadBoardContentTask;
import app.boards.AppServices;
import app.boards.BoardListsFallbackCallback;
import app.boards.CommonPreferences;
import app.boards.FeedSubscriber;
import app.boards.HintsRepository;
import app.boards2.UniversalIndexPage;
import app.bootstrap.App;
import app.bootstrap.TrackerHolder;
import app.callbacks.ClickDispatcher4;
import app.callbacks.ErrorDispatchConsumer;
import app.callbacks.ErrorLoggingConsumer;
import app.callbacks.MultiActionClickListener;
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
import app.sandbox.boards.GdprSettings;
import app.tasks.ResultHandler;
import app.util.MiscUtils;
import app.viewmodel.MainViewModel;
import promo.CampaignLoader;

import com.microsoft.appcenter.analytics.Analytics;
import com.squareup.picasso.Picasso;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

import sandbox.art.sandbox.R;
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

    /**
     * Activity-scoped model set in onActivityCreated; applyHints publishes the current hints and
     * the boardsById map into it.
     */
    public MainViewModel viewModel;
    /**
     * Subscription made by observeUserState; while it exists and is not disposed, later calls
     * return at once, so only one such chain is live.
     */
    public Disposable refreshDisposable;
    /**
     * False until showCachedBoards runs. While false, handleBoardsUpdate keeps results in
     * cachedResult instead of the adapter, and loadBoards refuses to start once a cached result
     * exists.
     */
    public boolean restored;
    /**
     * One of the conditions maybeShowOnboarding needs; onActivityCreated sets it directly when no
     * storage check is needed.
     */
    public boolean storageChecked;
    /**
     * Consent dialog built by showGdprAlertOrFinishFirstStart.
     */
    public AlertDialog dialog;
    /**
     * Set in onStop and consumed in onResume, so the delayed refresh runs only when the fragment
     * returns from stopped, not on its first resume.
     */
    public boolean resumeRefreshPending = false;

    /**
     * Hint strip adapter, created in onActivityCreated and linked into adapter.hintAdapter;
     * onAccountEvent and onHintEvent check it for null.
     */
    public HintAdapter adapter2;

    /**
     * Current hints; onHintEvent persists this object and applyHints pushes it to the view model
     * and adapter2.
     */
    public Hints hints;

    /**
     * Together with hints and hintsFinished, any one of the three being set lets
     * maybeShowOnboarding treat hints as settled.
     */
    public Throwable loadError;

    public boolean hintsFinished;

    /**
     * First page kept before the list is shown; handleBoardsUpdate never swaps a non-empty cached
     * page for an empty one.
     */
    public BoardRepository cachedResult;

    /**
     * Set when the consent dialog is shown.
     */
    public boolean hintsRequested;

    /**
     * Registry returned by loadBoardLists in requestInitialLoad; onStop flags it cancelled,
     * cancels each Retrofit call in it and drops it.
     */
    public requests.RequestRegistry subscriptions;

    /**
     * When true, pages are requested with 41 items instead of 40, and the first item of each
     * result and of pendingResult's id list is dropped, so 40 remain.
     */
    public boolean restoreCursor;
    /**
     * Created in onActivityCreated; its "gdpr_alert_enabled" flag gates the consent dialog.
     */
    public GdprSettings preferences;

    /**
     * Source of the last applied result; scheduleDelayedRefresh does nothing while it is API.
     */
    public BoardsRepository.BoardListsSourceType sourceType = BoardsRepository.BoardListsSourceType.UNKNOWN;

    /**
     * Board id to Board, rebuilt in place by indexBoards and patched by onBoardEvent; the same
     * instance is handed to adapter2 and the view model, so in-place changes reach them.
     */
    public final HashMap boardsById = new HashMap<>();

    /**
     * Cleared at the start of each loadBoards. Its source version and meta dateUpdate build the
     * FeedMeta for requests, and its id list marks the range that applyBoardsResult replaces in
     * place.
     */
    public BoardRepository pendingResult = null;

    /**
     * Ids whose content load has been started; handleBoardsUpdate skips ids already here, so an id
     * does not start a second LoadBoardContentTask while it stays in the set.
     */
    public final Set<String> loadingBoardIds = Collections.synchronizedSet(new HashSet<>());

    public Pair<Hints, List<Board>> hintsAndBoards;

    /**
     * Set when loadBoards is called after restore while a load is still running; cleared when a
     * new load starts.
     */
    public boolean loadRequested;

    /**
     * Makes maybeShowOnboarding notify the host and show the cached page only once.
     */
    public boolean autoOpenDone = false;

    public boolean initialLoadingComplete;

    /**
     * Reset to 0 by clearQuery; createLocalBoardsSource passes true as its first-page flag only
     * when this is 0.
     */
    public int pageNumber = 0;

    /**
     * Copied from result.hasMore(); when true, loadBoards concatenates the remote source with the
     * cached-page supplier instead of merging remote and local sources.
     */
    public boolean hasNextPage = false;

    public long loadStartTime;

    public long loadEndTime;

    /**
     * Time of the last refresh triggered by onApiEvent, used for its 10 s throttle.
     */
    public long lastApiEventTime;

    public long lastLoadTime;

    /**
     * The delayed task runs 2.5 s later on the main thread and is disposed at ON_STOP. If the fragment
     * stops sooner, TaskDispatcher never runs.
     */
    public final void scheduleStopRefresh()
    {
        // Skipped before the list adapter exists.
        if (adapter == null) {
            return;
        }
        Observable<Long> delay = Observable.timer(
            2500L,
            TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
        TaskDispatcher onNext = new TaskDispatcher(this, 3);
        ErrorLoggingConsumer onError = new ErrorLoggingConsumer(2);
        delay.as(AutoDispose.<Long>autoDisposable(
            AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_STOP))).subscribe(onNext, onError);
    }

    /**
     * Runs BoardListsConsumer 200 ms later on the main thread, disposed at ON_PAUSE. Skipped when
     * the last result came from the API or when no cursor remains, for example after a
     * STOP_LOADING result set pendingQuery to null.
     */
    public final void scheduleDelayedRefresh()
    {
        if (sourceType == BoardsRepository.BoardListsSourceType.API || pendingQuery == null) {
            return;
        }
        Observable<Long> delay = Observable.timer(200L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread());
        delay.as(AutoDispose.<Long>autoDisposable(AndroidLifecycleScopeProvider.from(
                this,
                Lifecycle.Event.ON_PAUSE)))
            .subscribe(new BoardListsConsumer(this, 1), new ErrorHandler(5));
    }

    /**
     * Makes result the only page. It takes the result's cursor, drops pending per-board updates
     * and every row, refills the adapter and scrolls back to the top.
     */
    public final void resetBoards(BoardRepository result)
    {
        pendingQuery = result.nextCursor;
        pendingUpdates.pendingByBoard.clear();
        adapter.clearBoards();
        adapter.appendItems(toBoardItems(result));

        reloadAdapterData();

        recyclerView.scrollToPosition(0);
    }

    /**
     * Dispatches on result.action. CLEAR_ALL_PREVIOUS resets the list, but with no boards it only
     * logs an analytics event and keeps the current rows and cursor. STOP_LOADING ends paging. Any
     * other action appends the page, or with replaceExisting swaps the range that pendingResult
     * occupied. hasNextPage is updated only on this last path.
     */
    public final void applyBoardsResult(BoardRepository result, boolean replaceExisting)
    {
        sourceType = result.sourceType;
        if (result.action == BoardsRepository.BoardListsAction.CLEAR_ALL_PREVIOUS) {
            if (result.boards == null || result.boards.isEmpty()) {
                Analytics.trackEvent("CLEAR_EMPTY_CONTENT");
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
        // The first row repeats the last row already shown when paging resumes from a restored
        // cursor, which is why one extra item was requested.
        if (restoreCursor && !list.isEmpty()) {
            list.remove(0);
        }
        if (!list.isEmpty()) {
            if (replaceExisting) {
                ArrayList previousIds = new ArrayList<>();
                if (pendingResult != null) {
                    previousIds = pendingResult.getBoardIds();
                    if (restoreCursor && !previousIds.isEmpty()) {
                        previousIds.remove(0);
                    }
                }
                if (!previousIds.isEmpty()) {
                    String str = (String) previousIds.get(0);
                    // The adapter index is shifted by the header rows to get an index into items.
                    // For example, with one header and the first previous id at adapter index 4, i
                    // = 3; an id that is not found gives a negative value, clamped to -1.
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
                    // Example: the previous range is items 3..7 (5 rows), the new list has 6 rows
                    // and there is 1 header. Then 3..7 are removed, 6 rows are inserted at 3, and
                    // the adapter is notified of 5 removed and 6 inserted rows at position 4. When
                    // either id is missing or i2 < i, nothing is changed.
                    if (list.size() > 0 && i >= 0 && i2 >= i) {
                        boardsListAdapter.items.subList(i, i2 + 1).clear();
                        boardsListAdapter.items.addAll(i, list);
                        boardsListAdapter.logState("replace");
                        int start = boardsListAdapter.headerCount() + i;
                        boardsListAdapter.notifyItemRangeRemoved(start, i2 - i + 1);
                        boardsListAdapter.notifyItemRangeInserted(start, list.size());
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
     * Entry point for each loaded page; the second argument is passed on as replaceExisting.
     * Whether the list is shown or not, it starts a background content load for each board id it
     * has not seen before.
     */
    public final void handleBoardsUpdate(BoardRepository result, boolean z)
    {
        if (restored) {
            applyBoardsResult(result, z);
        } else {
            // Example: cachedResult holds 40 boards and an empty result arrives, so the cache
            // keeps the 40 boards and does not take the empty result.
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

        HashSet<String> boardIds = new HashSet(result.getBoardIds());
        // Only ids not already loading remain, so repeated pages do not start duplicate tasks.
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
                // Each task runs on the shared background executor and reports through a
                // ResultHandler bound to this fragment and its board.
                new LoadBoardContentTask(boardsRepository, boardsRepository.boardStorage, board, handler, executor).executeOnExecutor(executor);
            }
        }
    }

    public final boolean canShowGdprAlert()
    {
        // All three must hold: the fragment is visible, the stored flag is on (true when never
        // written) and the event repository reports GDPR as enabled. The preference is read only
        // when the fragment is visible.
        return isVisible() && preferences.preferences.getBoolean("gdpr_alert_enabled", true) && eventRepository.isGdprEnabled();
    }

    /** Hides the soft keyboard of the window that shows the list. */
    public final void hideKeyboard()
    {
        View view = getView();
        if (view != null)
        {
            ((android.view.inputmethod.InputMethodManager) view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Clears the adapter's top message and makes the retry layout visible.
     */
    public final void showList()
    {
        adapter.setTopMessage(null);
        binding.retryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reveals the list once. It needs a cached page with at least one board id, hints settled
     * (loaded, failed or finished) and the storage check done. If the host is not an
     * ActionListener, autoOpenDone stays false, so a later call can try again.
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
            FragmentActivity activity = getActivity();
            if (activity instanceof ActionListener) {
                autoOpenDone = true;
                ((ActionListener) activity).onBoardsReady();
                showCachedBoards();
            }
        }
    }

    /**
     * Once the host is ready, the list shows the page cached so far, and later results go
     * straight into it (handleBoardsUpdate).
     */
    public final void showCachedBoards()
    {
        restored = true;
        applyBoardsResult(cachedResult, false);
    }

    /**
     * Clears the shared map in place and refills it; a later board with the same id overwrites an
     * earlier one.
     */
    public final void indexBoards(List<Board> list)
    {
        boardsById.clear();
        for (Board board : list) {
            boardsById.put(board.getId(), board);
        }
    }

    /**
     * Both adapters are refreshed because the list adapter hosts the hint strip
     * (adapter.hintAdapter is adapter2).
     */
    public final void applyHints()
    {
        adapter.logState("hintsLoaded");
        viewModel.hints.setValue(hints);
        viewModel.boards.setValue(boardsById);

        adapter2.boards = boardsById;
        adapter2.hints = hints;
        adapter2.notifyDataSetChanged();

        adapter.notifyDataSetChanged();
    }

    public final boolean isHintsFragmentAbsent()
    {
        // Returns true only when the host is MainScreenActivity and no fragment is tagged "HINTS";
        // any other host gives false.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainScreenActivity) {
            MainScreenActivity mainScreenActivity = (MainScreenActivity) activity;
            return !(mainScreenActivity.getSupportFragmentManager().findFragmentByTag("HINTS") != null);
        }
        return false;
    }

    public final void finishFirstStart(String boardId)
    {
        // The flag is cleared first, so getFirstStartBoardId returns null from now on, even when
        // no opener exists to open the board.
        CommonPreferences.getInstance().preferences.edit().putBoolean("FIRST_START", false).apply();

        ColoringCallbacks gameFragmentOpener2 = gameFragmentOpener;
        if (gameFragmentOpener2 != null) {
            gameFragmentOpener2.openBoardById(boardId, null, null, false, false, true);
        }
    }

    /**
     * At the first start the consent dialog comes first when it may be shown, and the first-start
     * board opens once it is accepted (hintsRequested); with no consent to ask it opens at once.
     */
    public final void showGdprAlertOrFinishFirstStart(String boardId)
    {
        if (canShowGdprAlert()) {
            hintsRequested = true;
            // Not cancelable, so the dialog closes only through the accept button.
            dialog = new AlertDialog.Builder(requireContext())
                .setCancelable(false)
                .setMessage(R.string.gdpr_alert_message)
                .setPositiveButton(R.string.gdpr_alert_accept, new MultiActionClickListener(this, 2))
                .show();
        } else if (boardId != null) {
            finishFirstStart(boardId);
        }
    }

    /**
     * Returns the configured board id only when the device state enables the first-start open with
     * a non-null board id and the FIRST_START preference is still true (default true); otherwise
     * it returns null.
     */
    public final String getFirstStartBoardId()
    {
        String boardId = null;
        DeviceStateModel persisted = eventRepository.deviceState;
        if (persisted != null && persisted.getFeatures() != null && persisted.getFeatures().getFirstStartColoringOpen() != null && persisted.getFeatures().getFirstStartColoringOpen().isEnabled() && persisted.getFeatures().getFirstStartColoringOpen().getBoardId() != null) {
            boardId = persisted.getFeatures().getFirstStartColoringOpen().getBoardId();
        }
        if (boardId == null || !CommonPreferences.getInstance().preferences.getBoolean("FIRST_START", true)) {
            return null;
        }
        return boardId;
    }

    /**
     * Chains the device-state stream through a filter and two single-returning steps, then
     * delivers on the main thread until ON_DESTROY. The guard makes repeated calls, as from
     * onAccountEvent, keep the chain already running.
     */
    @SuppressLint("CheckResult")
    public final void observeUserState()
    {
        if (refreshDisposable != null && !refreshDisposable.isDisposed()) {
            return;
        }

        Observable<Object> states = (Observable) eventRepository.getDeviceStateObservable();
        Observable<Object> filtered = states.filter(new HintsFilter(this));
        Observable<Object> single = filtered.flatMapSingle(new FunctionDispatcher(5));
        Observable<Object> observed = single.flatMapSingle(new BoardsLoadFinalizer(this))
            .observeOn(AndroidSchedulers.mainThread());
        Disposable observer = observed.as(AutoDispose.<Object>autoDisposable(
            AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(new ErrorDispatchConsumer(this, 3), new ReportingConsumer(1));
        refreshDisposable = observer;
    }

    /**
     * No-op while a load is pending or the activity is gone or finishing. The host must implement
     * ActionListener, otherwise the cast throws ClassCastException.
     */
    @SuppressLint("CheckResult")
    public final void requestInitialLoad()
    {
        FragmentActivity activity = getActivity();
        if (retryPending || activity == null || activity.isFinishing()) {
            return;
        }
        ActionListener listener = (ActionListener) activity;
        // The host is reset before the new first-page request is sent.
        listener.reset();

        // Blocks loadBoards and further calls to this method while the request is in flight.
        retryPending = true;

        binding.retryLayout.setVisibility(View.GONE);

        BoardsRepository boardsRepository = repository;

        BoardRepository boardRepository = pendingResult;

        // Requests the first page with no cursor, offset 0 and 40 items. FeedMeta is sent only
        // when pendingResult has all four fields; otherwise it is null.
        subscriptions = boardsRepository.loadBoardLists((String) null, 0, 40, true,
                boardRepository != null && boardRepository.source != null && boardRepository.source.version != null
                        && boardRepository.meta != null && boardRepository.meta.dateUpdate != null
                        ? new FeedMeta(boardRepository.source.version, boardRepository.meta.dateUpdate) : null,

                new BoardListsFallbackCallback(boardsRepository, new BoardLoadCallback2(this, activity, listener), new ErrorHandler(4)));
    }

    /**
     * Emits each hint item on the io scheduler and handles it on the single-thread scheduler, so
     * the doOnNext side effects on the fragment run one at a time off the main thread. The
     * filtered items are collected into one list and combined with hints in the final map.
     */
    public static Single<Object> loadBoardsForHints(BoardListFragment2 fragment, Hints hints)
    {
        Observable<Object> items = Observable.<Object>fromIterable(hints.getItems())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.single());
        Observable<Object> mapped = items.map(new ActionDispatcher(5));
        Observable<Object> filtered = mapped.doOnNext(new HintsConsumer(fragment, 1))
                .flatMap(new HintsFilter(fragment));
        Single<List<Object>> collected = filtered.doOnNext(new BoardsConsumer(fragment, 0)).toList();
        return collected.map(
                new app.core.CallbackDispatcher(hints, 8));
    }

    @Override
    @SuppressLint("CheckResult")
    public final void loadBoards()
    {
        // Before the list is shown, one cached page is enough; no further pages load until
        // showCachedBoards sets restored.
        if (!restored && cachedResult != null) {
            return;
        }
        if (retryPending) {
            // A call during a running load is remembered only after restore; before restore it is
            // dropped.
            if (restored) {
                loadRequested = true;
            }
            return;
        }
        loadRequested = false;
        retryPending = true;
        pendingResult = null;

        adapter.enableLoading();
        Timber.d("[loadItems] nextCursor: " + pendingQuery + " restoreCursor: " + restoreCursor, new Object[0]);
        Flowable<BoardRepository> source;
        if (hasNextPage) {
            String str = pendingQuery;
            Flowable<BoardRepository> remoteSource = createRemoteBoardsSource(40, str);
            CachedPageSupplier supplier = new CachedPageSupplier(0, this, str);
            // concat subscribes to the cached-page supplier only after the remote source
            // completes, so the remote page comes first.
            source = Flowable.concat(remoteSource, Flowable.defer(supplier));
        } else {
            int i = 40;
            if (restoreCursor) {
                // One extra item, because applyBoardsResult drops the first row when restoreCursor
                // is set.
                i = 41;
            }
            String str2 = pendingQuery;
            Flowable<BoardRepository> remoteSource = createRemoteBoardsSource(i, str2);
            Flowable<BoardRepository> localSource = createLocalBoardsSource(i, str2);
            // merge subscribes to both at once, so the remote and local pages may arrive in either
            // order.
            source = Flowable.merge(remoteSource, localSource);
        }

        Flowable<BoardRepository> observed = source.observeOn(AndroidSchedulers.mainThread());
        Flowable<Object> mapped = observed.map(new FunctionDispatcher(4));
        // BoardsLoadFinalizer runs when the stream completes, fails or is disposed.
        Flowable<Object> finished = mapped.doFinally(new BoardsLoadFinalizer(this));
        // All emissions are collected into one list, delivered once both sources have finished.
        Single<Object> collected = finished.collect(new ArrayListFactory(), new ConsumerAdapter(3));
        collected.as(AutoDispose.<Object>autoDisposable(AndroidLifecycleScopeProvider.from(
                this,
                Lifecycle.Event.ON_DESTROY)))
            .subscribe(new BoardListsConsumer(this, 0),
                                            new ErrorHandler(4));
    }

    /**
     * Builds a request for page pageNumber with the given size and cursor. The stored feed meta is
     * read on the io scheduler; Maybe.fromCallable yields empty for a null result, and in that
     * case the default FeedMeta("v1", "") is used. Errors are turned into a fallback by
     * ActionAdapter, and the result is a Flowable of zero or one page.
     */
    public final Flowable<BoardRepository> createRemoteBoardsSource(int i, String str)
    {
        BoardsRepository boardsRepository = repository;
        UniversalIndexPage page = new UniversalIndexPage(pageNumber, i, str);
        RepositoryCallable callable = new RepositoryCallable(boardsRepository, 4);
        Maybe<Object> storedMeta = Maybe.fromCallable(callable).subscribeOn(Schedulers.io());
        Maybe<Object> defaultMeta = Maybe.just(new FeedMeta("v1", ""));
        Maybe<Object> meta = storedMeta.switchIfEmpty(defaultMeta);
        CampaignLoader request = new CampaignLoader(5, boardsRepository, page);
        Maybe<Object> observed = meta.flatMap(request).observeOn(AndroidSchedulers.mainThread());
        Maybe<Object> next = observed.onErrorResumeNext(new ActionAdapter(7));
        Maybe<BoardRepository> result = next.doOnSuccess(new PageLoadConsumer(this, 1)).cast(BoardRepository.class);
        return result.toFlowable();
    }

    /**
     * Reads a page through FeedSubscriber with the same FeedMeta rule as requestInitialLoad. The
     * first-page flag is true only when pageNumber is 0, and errors resume through ErrorHandler.
     */
    public final Flowable<BoardRepository> createLocalBoardsSource(int limit, String str)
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
        FeedSubscriber loader = new FeedSubscriber(boardsRepository, str, limit, i, z, feedMeta);
        Maybe<Object> observed = Maybe.create(loader).observeOn(AndroidSchedulers.mainThread());
        Maybe<Object> next = observed.onErrorResumeNext(new ErrorHandler(5));
        Maybe<BoardRepository> result = next.doOnSuccess(new BoardsConsumer(this, 1)).cast(BoardRepository.class);
        return result.toFlowable();
    }

    /**
     * The next load then starts from the first page with no cursor.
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
        // Marks this list's events as coming from the feed channel.
        channelType = ChannelType.FEED;
    }

    @Override
    public final void onDestroy()
    {
        TrackerHolder.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardEvent(BoardEvent boardEvent)
    {
        // Ignores events while detached or whose board id fails MiscUtils.isValidObjectId; valid
        // events also go through the inherited onStorageEvent first.
        if (getActivity() == null || !MiscUtils.isValidObjectId(boardEvent.boardId)) {
            return;
        }
        onStorageEvent(boardEvent);

        StorageEvent.Action a = boardEvent.action;
        if ((a == StorageEvent.Action.UPDATE || a == StorageEvent.Action.UPDATE_ANIMATION)) {
            Board board = boardEvent.board;
            // The hint adapter position is used directly as a position in hintsRecyclerView.
            int index = adapter2.indexOfBoard(board.getId());
            if (index != -1) {
                boardsById.put(boardEvent.boardId, boardEvent.board);
                BoardsListAdapter boardsListAdapter = adapter;
                Board boardItem = boardEvent.board;
                RecyclerView recyclerView = boardsListAdapter.hintsRecyclerView;
                if (recyclerView != null) {
                    HintAdapter.HintViewHolder holder = (HintAdapter.HintViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
                    if (holder != null) {
                        BitmapDrawable previewDrawable = new BitmapDrawable(boardsListAdapter.activity.getResources(), boardItem.getPreviewUserMask());
                        // Filtering is turned off so the scaled mask keeps hard pixel edges.
                        previewDrawable.setFilterBitmap(false);
                        holder.coloredImage.setImageDrawable(previewDrawable);
                    }
                    if (boardItem.getPreviewUserMaskPath() != null) {
                        // Drops Picasso's cached copy of the mask file so later loads read the new
                        // file.
                        Picasso.get().invalidate(new File(boardItem.getPreviewUserMaskPath()));
                    }
                }
                adapter2.notifyItemChanged(index);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountEvent(AccountEvent accountEvent)
    {
        // Acts only when the list has rows. It resets the cursor and page, clears the rows, shows
        // loading, scrolls the hint strip to its start, then restarts the first-page load and the
        // device-state chain.
        if (adapter.getDataSize() > 0) {
            clearQuery();
            adapter.clearBoards();
            adapter.enableLoading();

            HintAdapter hintAdapter = adapter2;
            if (hintAdapter != null && hintAdapter.getItemCount() > 0) {
                RecyclerView recyclerView = adapter.hintsRecyclerView;
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }

            requestInitialLoad();
            observeUserState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackgroundEvent(BackgroundEvent backgroundEvent)
    {
        throw null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiEvent(AuthEvent apiEvent)
    {
        // Only HTTP 200 counts, only while the adapter is not loading, and at most once per 10 s.
        // Example: last refresh at 0 s, so an event at 9 s is ignored and one at 10.5 s schedules
        // a refresh and resets the time.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHintEvent(HintEvent hintEvent)
    {
        // For a viewed hint, it marks the hint selected once and scrolls the strip to it. While
        // adapter2 exists it then persists the hints object, even when the board is not in the
        // strip; an IOException is only logged.
        if (hintEvent.action == HintEvent.Action.VIEWED) {
            HintAdapter hintAdapter = adapter2;
            if (hintAdapter != null) {
                int index = hintAdapter.indexOfBoard(hintEvent.boardId);
                if (index != -1) {
                    Hints.Hint hint = hintAdapter.getHint(index);
                    if (!hint.isSelected()) {
                        hint.setSelected(true);
                        hintAdapter.notifyItemChanged(index);
                    }
                }
                int idx = adapter2.indexOfBoard(hintEvent.boardId);
                if (idx != -1) {
                    RecyclerView recyclerView = adapter.hintsRecyclerView;
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(idx);
                    }
                }
                HintsRepository hintsRepository = AppServices.getPageStore(App.getContext());
                try {
                    hintsRepository.hintsStore.writeJson(hints);
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
        }
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        // Lets onResume schedule a refresh after this stop.
        resumeRefreshPending = true;

        requests.RequestRegistry pending = subscriptions;
        if (pending != null) {
            pending.cancelled.set(true);
            for (retrofit2.Call call : pending.requests) {
                call.cancel();
            }
            subscriptions = null;
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        if (resumeRefreshPending) {
            resumeRefreshPending = false;
            // Runs PageLoadConsumer 1 s after resuming, disposed at ON_STOP.
            Observable<Long> delay = Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread());
            delay.as(AutoDispose.<Long>autoDisposable(AndroidLifecycleScopeProvider.from(
                    this,
                    Lifecycle.Event.ON_STOP)))
                .subscribe(new PageLoadConsumer(this, 0), new FunctionDispatcher(6));
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // Creates the hint adapter, makes this fragment its listener and links it into the list
        // adapter before anything can reach adapter2.
        adapter2 = new HintAdapter();
        adapter2.listener = this;
        adapter.hintAdapter = adapter2;
        preferences = new GdprSettings(getContext().getApplicationContext());

        boolean needsStorageCheck = false;
        // Example: on a first install with 12 files in boardsDir, the storage check runs; with 50
        // or more files, or on a later install, storageChecked is set at once.
        if (App.isFirstInstall()) {
            int length = AppServices.getBoardsRepository(App.getContext()).boardsDir.listFiles().length;
            needsStorageCheck = length < 50;
        }

        if (needsStorageCheck) {
            Observable<Object> states = (Observable) eventRepository.getDeviceStateObservable();
            // MultiCallback runs when this chain ends, whether it completes, fails or is disposed.
            Observable<Object> finished = states.doFinally(new MultiCallback(this, 7));
            finished.as(AutoDispose.<Object>autoDisposable(AndroidLifecycleScopeProvider.from(
                    this,
                    Lifecycle.Event.ON_DESTROY)))
                .subscribe(new CallbackDispatcher(this, 7),
                                        new ActionAdapter(5));
        } else {
            storageChecked = true;
        }

        binding.retryLayout.setOnClickListener(new ClickDispatcher4(this, 2));
        // Scoped to the activity, so other fragments of the same activity get the same
        // MainViewModel.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // A second device-state chain that delivers hints to HintsConsumer on the main thread
        // until ON_DESTROY; TaskDispatcher runs when it ends.
        Observable<Object> states = (Observable) eventRepository.getDeviceStateObservable();
        Observable<Object> filtered = states.filter(new MultiActionListener(this, 2));
        Observable<Object> single = filtered.flatMapSingle(new ActionAdapter(6));
        Observable<Object> observed = single.flatMapSingle(new CallbackDispatcher(this, 8))
            .observeOn(AndroidSchedulers.mainThread());
        Observable<Object> finished = observed.doFinally(new TaskDispatcher(this, 6));
        finished.as(AutoDispose.<Object>autoDisposable(AndroidLifecycleScopeProvider.from(
                this,
                Lifecycle.Event.ON_DESTROY)))
            .subscribe(new HintsConsumer(this, 0),
                                    new MultiActionListener(this, 2));
        observeUserState();
    }

    public interface PositionCallback
    {
        void onPosition(int position);
    }

    /**
     * The host that opens a tapped hint.
     */
    public interface ScrollListener
    {
        void onHintSelected(int position);
    }
}
