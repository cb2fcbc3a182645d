/*
 * Casts its owner and argument to the types one callback interface needs and runs that callback's
 * work, so one small object can act as a transport critical section, board-load callback, reactive
 * mapping function, Play task listener, Single source, draw listener or runnable action. The int
 * kind picks the branch inside apply and run, and the other entry points ignore it. Each instance
 * holds a fixed kind, owner and arg, and the types these must have depend on which interface
 * method the caller invokes. A mismatch fails with a ClassCastException at the first cast.
 */
package app.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.boards3.BoardListFragment2;
import app.boards3.GamesPagerFragment;

import app.callbacks.SubscriptionCallback;
import app.callbacks.ErrorDispatchConsumer;

import app.sandbox.client.SandboxClient;

import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.BoardDetailFragment;

import app.billing.BillingRepository;
import app.boards.BoardsManager;
import app.boards.ResultCallback;
import app.events.EventStore2;
import app.store.DrawingStorage;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

import app.sandbox.boards.FullBoardEditor;

import app.boards.AccountRepository;
import app.boards.ColoringPresetsRepository;

import app.core.CallbackDispatcher;

import app.zalranix.DrawListener;

import app.functions.ActionTask;
import app.functions.Consumer;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.internal.fuseable.FuseToObservable;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleDoOnSuccess;
import io.reactivex.internal.operators.single.SingleToObservable;
import io.reactivex.internal.operators.single.SingleDelayWithCompletable;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleObserveOn;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import logging.Logger;

import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;

import app.events.MultiCallback;

import app.ui.RateManager;

import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.stats.StatsTracker;

public final class ResultHandler implements SynchronizationGuard.CriticalSection, EventStore2.EventListener, ActionTask,
        ResultCallback,
        Consumer,
        DrawListener,
        SingleOnSubscribe,
        OnCompleteListener
{
    /**
     * Selects the branch in apply and run. It is set once in the constructor and never changes.
     */
    public final int kind;
    /**
     * The object whose state a branch reads or changes. Its runtime type depends on the entry
     * point and kind.
     */
    public final Object owner;
    /**
     * Second input fixed at construction, such as a transport context, board, id, list, preset or
     * review manager.
     */
    public final Object arg;

    public ResultHandler(final int kind, final Object owner, final Object arg)
    {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    /**
     * As a critical section, returns whatever the owner's event store loads as a batch for the
     * transport context held in arg.
     */
    @Override
    public Object execute()
    {
        return ((TaskOwner) this.owner).eventStore.loadBatch((TransportContext) this.arg);
    }

    /**
     * Board-content callback. On success with content, it hands the loaded board to a new
     * FullBoardEditor built with the fragment's two repositories and logs it. Otherwise it removes
     * the requested board's id, taken from arg because the result may be absent, from the
     * fragment's loading set and logs the error.
     */
    @Override
    public void onResult(final Throwable e, final Object o)
    {
        final BoardListFragment2 fragment = (BoardListFragment2) this.owner;
        final Board newBoard = (Board) this.arg;
        final Board board = (Board) o;
        if (e == null && board.getContent() != null)
        {
            new FullBoardEditor(board, fragment.repository, fragment.sourceRepository, true);
            Logger.instance.info("Board #%s content loaded", new Object[]{board.getId()});
            return;
        }
        fragment.loadingBoardIds.remove(newBoard.getId());
        Logger.instance.error("Can't load board #%s content", new Object[]{newBoard.getId()});
    }

    @Override
    public Object apply(final Object value)
    {
        switch (this.kind)
        {
            // Builds one batch from the open database in three steps. First it takes events of the
            // context's own priority up to the configured maximum, then it fills the rest from
            // each other priority in enum order, then it attaches their metadata.
            case 1:
            {
                final EventStore2 owner = (EventStore2) this.owner;
                final TransportContext model = (TransportContext) this.arg;
                final SQLiteDatabase db = (SQLiteDatabase) value;
                final ArrayList<PersistedEvent> events = owner.loadEvents(db, model, owner.config.maxBatchSize());
                // Fill the remaining batch space with events of the other priorities
                for (final Priority p0: Priority.values())
                {
                    if (p0 != model.getPriority())
                    {
                        // Example: with a maximum of 200 and 150 events already loaded, c is 50,
                        // so at most 50 events of this priority are added. Once the batch is full,
                        // c is 0 and the loop stops.
                        final int c = owner.config.maxBatchSize() - events.size();
                        if (c <= 0)
                        {
                            break;
                        }

                        // The context for the other priority copies the backend name and extras,
                        // so only the priority differs from the requested context.
                        final TransportContext.Builder order = TransportContext.builder();
                        order.setBackendName(model.getBackendName());
                        order.setPriority(p0);
                        order.setExtras(model.getExtras());
                        events.addAll(owner.loadEvents(db, order.build(), c));
                    }
                }

                final HashMap<Long, Set<EventStore2.EventEntry>> index = new HashMap<>();
                // The WHERE clause lists every loaded id, with the comma skipped after the last
                // one. For example, ids 4, 7 and 9 give event_id IN (4,7,9).
                final StringBuilder sb = new StringBuilder("event_id IN (");
                for (int i = 0; i < events.size(); i++)
                {
                    sb.append(events.get(i).getId());
                    if (i < events.size() - 1)
                    {
                        sb.append(',');
                    }
                }
                sb.append(')');
                final Cursor cursor = db.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
                // index starts empty and is only read afterwards. Its entries, keyed by event id,
                // therefore come from the callback that readCursor drives over the metadata rows.
                final MultiCallback callback = new MultiCallback(index, 0);
                EventStore2.readCursor(cursor, callback);

                // Attach the stored metadata to each loaded event
                final ListIterator<PersistedEvent> iterator = events.listIterator();
                while (iterator.hasNext())
                {
                    final PersistedEvent event = iterator.next();
                    if (index.containsKey(event.getId()))
                    {
                        final EventInternal.Builder builder = event.getEvent().toBuilder();
                        for (final EventStore2.EventEntry entry: index.get(event.getId()))
                        {
                            builder.addMetadata(entry.name, entry.value);
                        }
                        // An event that has metadata is rebuilt with it added and put back into
                        // the same list slot through the iterator, which keeps batch order. Events
                        // without metadata stay as loaded.
                        iterator.set(PersistedEvent.create(event.getId(), event.getTransportContext(), builder.build()));
                    }
                }
                return events;
            }
            // Ignores value and builds a Single that first waits for the account sync Completable
            // to complete. Only then does it subscribe to the subscription source, flat-map the
            // result through the activity dispatcher and run the client consumer on success.
            case 3:
            {
                final SettingsActivity activity = (SettingsActivity) this.owner;
                final SandboxClient client = (SandboxClient) this.arg;
                final Completable sync = activity.accountRepository.syncAccount();
                final AccountRepository repository = activity.accountRepository;
                final SingleCreate create = new SingleCreate<>(new SubscriptionCallback(repository));
                final SingleFlatMap flatMap = new SingleFlatMap<>(create, new CallbackDispatcher(activity, 4));
                final SingleDoOnSuccess operator = new SingleDoOnSuccess<>(flatMap, new ErrorDispatchConsumer(client, 0));
                return new SingleDelayWithCompletable<>(operator, sync);
            }
            case 8:
            {
                final Single single = ((BoardsRepository) this.owner).getBoard((String) this.arg);
                // Same conversion as Single.toObservable: a fusable single supplies its own
                // observable, and any other single is wrapped.
                return (Object) single instanceof FuseToObservable ? ((FuseToObservable) (Object) single).fuseToObservable() : new SingleToObservable<>(single);
            }
            default:
            {
                // Here value is the restricted API. The tracker's Gson turns the list in arg into
                // JSON, and the call's return value is what apply yields.
                return ((SandboxRestrictedAPI) value).submitPresetStats(((StatsTracker) this.owner).gson.toJson((List) this.arg));
            }
        }
    }

    @Override
    public void onComplete(final Task request)
    {
        // Receives the outcome of the review-info request. On failure nothing happens and no
        // review flow is launched.
        final RateManager manager = (RateManager) this.owner;
        final ReviewManager flow = (ReviewManager) this.arg;
        if (request.isSuccessful())
        {
            final ReviewInfo info = (ReviewInfo) request.getResult();
            // The review flow runs through Play's public API; its completion reaches
            // TaskCallback kind 16 on the main thread.
            final TaskCallback handler = new TaskCallback(manager, 16);
            flow.launchReviewFlow(manager.activity, info).addOnCompleteListener(TaskExecutors.MAIN_THREAD, handler);
        }
    }

    @Override
    public void subscribe(final SingleEmitter downstream)
    {
        // Single source that never emits to downstream directly. The emitter is passed to the
        // inventory callback adapter, which receives the load result.
        final BillingRepository checker = (BillingRepository) this.owner;
        final List skus = (List) this.arg;
        final Inventory inventory = checker.inventory;
        final Inventory.Request request = Inventory.Request.create();
        // Every product type is queried for the given skus; CallbackAdapter kind 5 gets the
        // answer.
        request.loadAllPurchases();
        for (String type : ProductTypes.ALL)
        {
            request.loadSkus(type, skus);
        }
        inventory.load(request, new CallbackAdapter(5, checker, downstream));
    }

    @Override
    public boolean onDraw()
    {
        // Returns true, marking the draw as consumed, only while the fragment's isSoundLoading
        // flag is set. In that case it also opens the in-app screen with arg as its source;
        // otherwise it returns false.
        final BaseGameFragment fragment = (BoardDetailFragment) this.owner;
        final String source = (String) this.arg;
        if (fragment.isSoundLoading)
        {
            InAppActivity.start(fragment, source);
            return true;
        }
        return false;
    }

    @Override
    public void run() throws IOException
    {
        switch (this.kind)
        {
            case 5:
            {
                final GamesPagerFragment fragment = (GamesPagerFragment) this.owner;
                final ColoringPreset preset = (ColoringPreset) this.arg;
                // While the fragment is paused, the preset is stored in pendingPreset instead of
                // being applied. A second call while paused replaces the stored preset.
                if (fragment.paused)
                {
                    fragment.pendingPreset = preset;
                }
                else
                {
                    fragment.applyPreset(preset);
                }
                break;
            }
            case 9:
                ((ColoringPresetsRepository) this.owner).selectedPresetStore.writeJson((ColoringPreset) this.arg);
                break;
            default:
            {
                // Removes the board's cached anim.webp from its directory in the drawing storage.
                // If the file is missing there is nothing to remove.
                final BoardsManager cache = (BoardsManager) this.owner;
                final String boardId = (String) this.arg;
                final DrawingStorage store = cache.cache;
                final File file = new File(store.boardDir(boardId), "anim.webp");
                if (file.exists())
                {
                    file.delete();
                }
                break;
            }
        }
    }
}
