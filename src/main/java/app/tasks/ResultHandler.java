package app.tasks;

import adapters.SingleWrapper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import billing.PurchaseConstants;

import app.boards3.BoardListFragment2;
import app.boards3.GamesPagerFragment;

import app.callbacks.ApiCallbackDispatcher;
import app.callbacks.ErrorDispatchConsumer;

import app.sandbox.client.SandboxClient;

import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.BoardDetailFragment;

import com.google.android.datatransport.Priority;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

import app.sandbox.boards.FullBoardEditor;

import conversion.ConvertibleToObservable;

import app.boards.AccountRepository;
import data.AnimationCache;
import app.boards.ColoringPresetsRepository;
import data.ResultCallback;

import app.core.CallbackDispatcher;

import app.zalranix.DrawListener;

import events.EventModel;
import events.EventModelImpl;
import events.EventRecord;

import files.FileStore;

import app.functions.ActionTask;
import app.functions.Consumer;

import io.reactivex.internal.operators.single.SingleCreate;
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

import operators.SingleOperator;

import pending.RequestDeduplicator;

import persistence.EventStore;
import app.events.MultiCallback;
import persistence.PersistedEvent;
import persistence.StoredEvent;

import playtasks.CompletionListener;
import playtasks.ListenerEntry;
import playtasks.PlayTask;
import playtasks.TaskExecutor;
import playtasks.TaskExecutors;
import playtasks.TaskSource;

import purchases.PurchaseChecker;

import app.ui.RateManager;

import reactive.CompletionSource;
import reactive.ConsumerCallback;
import reactive.Emitter;

import review.ReviewFlow;
import review.ReviewResultReceiver;

import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.stats.StatsTracker;

import sync.TaskRunner;

/**
 * Same scheme as TaskDispatcher: kind selects the branch, and owner and arg must match the types
 * that branch casts to.
 */
public final class ResultHandler implements TaskRunner.Task2, EventStore.EventListener, Continuation, ActionTask,
        ResultCallback,
        Consumer,
        DrawListener,
        ConsumerCallback,
        CompletionListener
{
    public final int kind;
    public final Object owner;
    public final Object arg;

    public ResultHandler(final int kind, final Object owner, final Object arg)
    {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public Object execute()
    {
        // Ignores kind, so owner must be a TaskOwner and arg an EventModel.
        return ((TaskOwner) this.owner).eventStore.loadBatch((EventModel) this.arg);
    }

    @Override
    public void onResult(final Throwable e, final Object o)
    {
        final BoardListFragment2 fragment = (BoardListFragment2) this.owner;
        final Board newBoard = (Board) this.arg;
        final Board board = (Board) o;
        // Success needs both no error and loaded content. The editor is built only for its side
        // effects.
        if (e == null && board.getContent() != null)
        {
            new FullBoardEditor(board, fragment.boardStorage, fragment.previewStorage, true);
            Logger.instance.info("Board #%s content loaded", new Object[]{board.getId()});
            return;
        }
        // On failure the id leaves loadingBoardIds, so the board no longer counts as loading.
        fragment.loadingBoardIds.remove(newBoard.getId());
        Logger.instance.error("Can't load board #%s content", new Object[]{newBoard.getId()});
    }

    @Override
    public Object then(final Task task)
    {
        final RequestDeduplicator helper = (RequestDeduplicator) this.owner;
        final String value = (String) this.arg;
        // The removal holds the deduplicator's lock, and the task is returned unchanged so the
        // chain keeps its result.
        synchronized (helper)
        {
            helper.pendingRequests.remove(value);
            return task;
        }
    }

    @Override
    public Object apply(final Object value)
    {
        switch (this.kind)
        {
            case 1:
            {
                final EventStore owner = (EventStore) this.owner;
                final EventModel model = (EventModel) this.arg;
                final SQLiteDatabase db = (SQLiteDatabase) value;
                // The requested priority is loaded first with the full batch size. With a limit of
                // 100 and 70 loaded, the next priority may add up to 30, and the loop stops once
                // the batch is full.
                final ArrayList<PersistedEvent> events = owner.loadEvents(db, model, owner.config.maxBatchSize());
                // Fill the remaining batch space with events of the other priorities
                for (final Priority p0: Priority.values())
                {
                    if (p0 != model.priority())
                    {
                        final int c = owner.config.maxBatchSize() - events.size();
                        if (c <= 0)
                        {
                            break;
                        }

                        final EventModelImpl.Builder order = EventModel.builder();
                        order.setBackendName(model.backendName());
                        order.setPriority(p0);
                        order.extras = model.extras();
                        events.addAll(owner.loadEvents(db, order.build(), c));
                    }
                }

                final HashMap<Long, Set<EventStore.EventEntry>> index = new HashMap<>();
                // Builds e.g. "event_id IN (1,2,3)"; with no events it becomes "event_id IN ()",
                // which SQLite treats as matching nothing.
                final StringBuilder sb = new StringBuilder("event_id IN (");
                for (int i = 0; i < events.size(); i++)
                {
                    sb.append(events.get(i).id());
                    if (i < events.size() - 1)
                    {
                        sb.append(',');
                    }
                }
                sb.append(')');
                final Cursor cursor = db.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
                final MultiCallback callback = new MultiCallback(index, 0);
                EventStore.readCursor(cursor, callback);

                // Attach the stored metadata to each loaded event
                final ListIterator<PersistedEvent> iterator = events.listIterator();
                while (iterator.hasNext())
                {
                    final PersistedEvent event = iterator.next();
                    // Events without metadata stay as loaded. The others are replaced in place,
                    // keeping their id and context.
                    if (index.containsKey(event.id()))
                    {
                        final EventRecord.Builder builder = event.event().toBuilder();
                        for (final EventStore.EventEntry entry: index.get(event.id()))
                        {
                            builder.addMetadata(entry.name, entry.value);
                        }
                        iterator.set(new StoredEvent(event.id(), event.context(), builder.build()));
                    }
                }
                return events;
            }
            case 3:
            {
                final SettingsActivity activity = (SettingsActivity) this.owner;
                final SandboxClient client = (SandboxClient) this.arg;
                // The account request is subscribed only after the sync completes, and errors go
                // to ErrorDispatchConsumer kind 0.
                final CompletionSource sync = activity.accountRepository.syncAccount();
                final AccountRepository repository = activity.accountRepository;
                final SingleCreate create = new SingleCreate<>(new ApiCallbackDispatcher(repository));
                final SingleFlatMap flatMap = new SingleFlatMap<>(create, new CallbackDispatcher(activity, 4));
                final SingleOperator operator = new SingleOperator<>(flatMap, new ErrorDispatchConsumer(client, 0));
                return new SingleDelayWithCompletable<>(operator, sync);
            }
            case 8:
            {
                final SingleObserveOn single = ((BoardsRepository) this.owner).getBoard((String) this.arg);
                // toObservable is used when the single offers it; otherwise the single is wrapped.
                return (Object) single instanceof ConvertibleToObservable ? ((ConvertibleToObservable) (Object) single).toObservable() : new SingleWrapper<>(single);
            }
            default:
            {
                // The preset stats list is sent as JSON.
                return ((SandboxRestrictedAPI) value).submitPresetStats(((StatsTracker) this.owner).gson.toJson((List) this.arg));
            }
        }
    }

    @Override
    public void onComplete(final PlayTask request)
    {
        final RateManager manager = (RateManager) this.owner;
        final ReviewFlow flow = (ReviewFlow) this.arg;
        // A failed request ends here and no listener is added.
        if (request.isSuccessful())
        {
            final ReviewInfo info = (ReviewInfo) request.getResult();
            final Activity activity = manager.activity;
            PlayTask flowTask;
            // When info.b() is true no activity starts; a task completed with a null result takes
            // its place, so the same listener still runs.
            if (info.b())
            {
                // Nothing to show: finish the flow right away
                flowTask = new PlayTask<>();
                synchronized (flowTask.lock)
                {
                    if (flowTask.complete)
                    {
                        throw new IllegalStateException("Task is already complete");
                    }
                    flowTask.complete = true;
                    flowTask.result = null;
                }
                flowTask.listeners.flush(flowTask);
            }
            else
            {
                final Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", info.a());
                // Passes on the current system UI visibility flags of the window.
                intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                final TaskSource source = new TaskSource();
                intent.putExtra("result_receiver", new ReviewResultReceiver(flow.handler, source));
                activity.startActivity(intent);
                flowTask = source.task;
            }
            // In both branches the listener runs on the main thread, and listeners are flushed
            // right after it is added.
            final CompletionHandler handler = new CompletionHandler(manager, 16);
            final TaskExecutor executor = TaskExecutors.MAIN_THREAD;
            flowTask.listeners.add(new ListenerEntry(executor, handler));
            flowTask.flushListeners();
        }
    }

    @Override
    public void subscribeTo(final Emitter downstream)
    {
        final PurchaseChecker checker = (PurchaseChecker) this.owner;
        final List skus = (List) this.arg;
        final org.solovyev.android.checkout.b_2 inventory = checker.inventory;
        final org.solovyev.android.checkout.n_2.d_2 request = new org.solovyev.android.checkout.n_2.d_2();
        // Every product type in PurchaseConstants is queried for the given skus; PairHandler kind
        // 5 gets the answer.
        request.b.addAll(PurchaseConstants.PRODUCT_TYPES);
        request.a(skus);
        inventory.b(request, new PairHandler(5, checker, downstream));
    }


    @Override
    public boolean onDraw()
    {
        final BaseGameFragment fragment = (BoardDetailFragment) this.owner;
        final String source = (String) this.arg;
        // Returns true only when purchases are allowed and the in-app screen was started.
        if (fragment.purchasesAllowed)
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
                // While busy, the preset is stored as pending instead of applied, and a newer one
                // replaces it.
                if (fragment.busy)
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
                ((ColoringPresetsRepository) this.owner).selectedPresetStore.save((ColoringPreset) this.arg);
                break;
            default:
            {
                final AnimationCache cache = (AnimationCache) this.owner;
                final String boardId = (String) this.arg;
                final FileStore store = cache.fileStore;
                // Only anim.webp in the board's directory is removed; when it is absent nothing
                // happens.
                final File file = new File(store.boardDirectory(boardId), "anim.webp");
                if (file.exists())
                {
                    file.delete();
                }
                break;
            }
        }
    }
}
