/*
 * Bundles several small callbacks in one object, chosen by kind and two untyped fields, target and
 * source. The board list callback counts finished loads and posts an empty-state action once all
 * pending ids have reported. apply either checks whether a transport context has stored events,
 * builds the settings account refresh chain, or finishes an animation export. subscribe saves a
 * board or a record and completes through the emitter. test compares a value against source using
 * target as the comparator.
 */
package app.events;

import android.database.sqlite.SQLiteDatabase;

import androidx.work.ListenableWorker;

import app.boards.AccountRepository;
import app.boards.RecordStore;
import app.boards.ResultCallback;
import app.boards.SaveRecordTask;
import app.boards3.BoardListFragment;
import app.bootstrap.TrackerHolder;
import app.callbacks.ResultConsumer2;
import app.callbacks.SettingsStepFunction;
import app.callbacks.SubscriptionCallback;
import app.core.EmptyStateAction;
import app.core.FunctionDispatcher;
import app.core.TaskDispatcher;
import export.WebpExporter;
import app.functions.ActionTask;
import io.reactivex.functions.Predicate;
import app.sandbox.client.SandboxClient;
import app.tasks.CompositeCallback;

import com.google.android.datatransport.runtime.TransportContext;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleDelayWithCompletable;
import io.reactivex.internal.operators.single.SingleDoOnSuccess;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.Comparator;
import java.util.List;

import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.api.models.AcknowledgedModel;
import sandbox.art.sandbox.events.BoardStorageEvent;
import sandbox.art.sandbox.events.StorageEvent;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Record;

public final class MultiTaskAdapter
        implements EventStore2.EventListener,
                Predicate,
                ActionTask,
                ResultCallback,
                CompletableOnSubscribe {
    /**
     * Chooses the branch in apply (0, 2 or any other) and in subscribe (5 or any other). onResult
     * and test ignore it.
     */
    public final int kind;
    public final Object target;
    public final Object source;

    @Override
    public final void onResult(Throwable th, Object value) {
        BoardListFragment fragment = (BoardListFragment) target;
        String id = (String) source;
        Board board = (Board) value;
        // Results arriving while the fragment has no activity are dropped without being counted.
        if (fragment.getActivity() == null) return;
        // Counting and caching share the cache lock, so concurrent completions each raise
        // pageIndex once. A failed load still counts but stores nothing; for example, 3 pending
        // ids with one failure still reach 3 and post the action.
        synchronized (fragment.boardCache) {
            fragment.pageIndex++;
            if (th == null) fragment.boardCache.put(id, board);
            if (fragment.pageIndex == fragment.pendingIds.size()
                    && fragment.getActivity() != null) fragment.getActivity()
                    .runOnUiThread(new EmptyStateAction(fragment, 3));
        }
    }

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            case 0:
                EventStore2 eventStore2 = (EventStore2) this.target;
                TransportContext eventModel = (TransportContext) this.source;
                SQLiteDatabase writable = (SQLiteDatabase) obj;
                eventStore2.getClass();
                Long findContextId = EventStore2.findContextId(writable, eventModel);
                // Without a context row there can be no events for it, so the query is skipped and
                // false is returned.
                if (findContextId == null) {
                    return Boolean.FALSE;
                }
                // Looks for at most one matching event; FunctionDispatcher(2) maps that cursor to
                // the Boolean returned.
                return (Boolean) EventStore2.readCursor(
                        eventStore2.readDatabase().rawQuery(
                                "SELECT 1 FROM events WHERE context_id = ? LIMIT 1",
                                new String[] {findContextId.toString()}),
                        new FunctionDispatcher(2));
            case 2:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                SandboxClient client = (SandboxClient) this.source;
                AcknowledgedModel acknowledgedModel = (AcknowledgedModel) obj;
                // syncAccount() is called as soon as apply runs. The returned single subscribes to
                // it first, and only after it completes to the account single, which is
                // flat-mapped through the settings step and then passed to ResultConsumer2 on
                // success.
                Completable syncedAccount = settingsActivity.accountRepository.syncAccount();
                AccountRepository accountRepository = settingsActivity.accountRepository;
                accountRepository.getClass();
                return new SingleDelayWithCompletable<>(
                        new SingleDoOnSuccess<>(
                                new SingleFlatMap<>(
                                        new SingleCreate<>(
                                                new SubscriptionCallback(accountRepository)),
                                        new SettingsStepFunction(settingsActivity, 1)),
                                new ResultConsumer2(client, 2)),
                        syncedAccount);
            default:
                WebpExporter boardAnimator = (WebpExporter) this.target;
                Board board = (Board) this.source;
                List list = (List) obj;
                // Releases the exporter and posts an UPDATE_ANIMATION storage event for the board;
                // the work result is always success.
                boardAnimator.release();
                TrackerHolder.getInstance().post(
                        new BoardStorageEvent(board, StorageEvent.Action.UPDATE_ANIMATION));
                return Single.just(ListenableWorker.Result.success());
        }
    }

    @Override
    public final void subscribe(CompletableEmitter boardCallback) {
        switch (kind) {
            case 5:
                BoardsRepository repository = (BoardsRepository) this.target;
                Board board = (Board) this.source;
                repository.getClass();
                // The emitter goes into the save callback, so completion or error is signalled
                // when saveBoard reports back, not when this method returns.
                repository.saveBoard(board, new CompositeCallback(3, board, boardCallback));
                break;
            default:
                RecordStore store = (RecordStore) this.target;
                Record record = (Record) this.source;
                store.getClass();
                // Any kind other than 5 saves a record; the task gets a dispatcher wrapping the
                // emitter, through which the completable finishes.
                TaskDispatcher taskDispatcher = new TaskDispatcher(boardCallback, 17);
                (new SaveRecordTask(store, record, taskDispatcher)).execute();
                break;
        }
    }

    /**
     * Takes kind first, unlike DispatchAdapter and EventWriter. The objects are not checked until
     * a callback casts them.
     */
    public MultiTaskAdapter(int kind, Object target, Object source) {
        this.kind = kind;
        this.target = target;
        this.source = source;
    }

    @Override
    public final boolean test(Object obj) {
        // True when obj sorts at or after source by the comparator in target. For example, with
        // natural integer order and source 5, the values 5 and 7 pass and 4 fails.
        return ((Comparator) this.target).compare(obj, this.source) >= 0;
    }
}
