/*
 * Bundles many small callbacks into one class: each instance holds two captured objects and an
 * integer kind, and whichever callback interface the caller invokes casts those objects to the
 * types that path expects. The methods with a switch pick their branch by kind, so the kind given
 * to the constructor must match both the interface used and the runtime types of the two objects,
 * or a ClassCastException follows. The branches check for pending events, update accounts and
 * family members in settings, show a filter purchase offer, edit or delete collections, load
 * records, store downloads, submit palettes and deliver subscriptions.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;

import app.billing.BillingRepository;
import app.boards.BoardsManager;
import app.boards.CollectionRepository;
import app.store.CollectionStorage;
import app.bootstrap.TrackerHolder;
import app.logging.Logger2;
import app.sandbox.boards.ContextHolder;
import compat.ColorUtils;
import app.sync2.BoardSyncStrategy;
import app.ui.FileUtils2;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import com.google.android.datatransport.runtime.TransportContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.activities.ImageEditorActivity;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.UiTaskDispatcher;
import sandbox.art.sandbox.activities.dialog.PopupDone;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.CollectionModel;
import sandbox.art.sandbox.events.AccountEvent;
import sandbox.art.sandbox.image_processing.FilterSuite;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import sandbox.art.sandbox.repositories.entities.Record;
import sandbox.art.sandbox.stats.PresetEvent;
import sandbox.art.sandbox.stats.StatsTracker;
import sandbox.art.sandbox.views.LottieButton;

public final class CallbackAdapter implements SynchronizationGuard.CriticalSection, Function, Action, ContextHolder.ResultCallback,
        Inventory.Callback, Consumer {
    /**
     * First captured object; its expected type depends on kind and on which interface method is
     * called.
     */
    public final Object first;
    /**
     * Second captured object, cast per branch just like first.
     */
    public final Object second;
    /**
     * Selects the branch in accept, run and apply; execute, onResult and onLoaded ignore it.
     */
    public final int kind;

    public CallbackAdapter(int kind, Object ctx, Object payload) {
        this.kind = kind;
        this.first = ctx;
        this.second = payload;
    }

    /**
     * Returns whether the event store of the TaskOwner in first holds pending events for the
     * TransportContext in second, as the critical section's Boolean result.
     */
    @Override
    public Object execute() {
        TaskOwner a = (TaskOwner) first;
        TransportContext j = (TransportContext) second;
        return a.eventStore.hasPendingEventsFor(j);
    }

    /**
     * Hands the family-member outcome to the settings screen by posting a UiTaskDispatcher with
     * mode 1 through runOnUiThread, so the view work it does runs on the UI thread; a null res
     * reaches it as a null Boolean.
     */
    @Override
    public void onResult(Throwable t, Object res) {
        SettingsActivity a = (SettingsActivity) first;
        Account.FamilyMember fm = (Account.FamilyMember) second;
        Boolean ok = (Boolean) res;
        a.runOnUiThread(new UiTaskDispatcher(a, ok, fm, t, 1));
    }

    /**
     * Kind 0 consumes a loaded Account; every other kind consumes the subscription Disposable of a
     * record action and puts the fragment into its loading state.
     */
    @Override
    public void accept(Object res) {
        switch (kind) {
            case 0: {
                SettingsActivity a = (SettingsActivity) first;
                PopupDone popup = (PopupDone) second;
                // The account is stored before the views refresh so updateAccountViews reads the
                // new value; only then is the popup dismissed and AccountEvent posted for other
                // listeners.
                a.account = (Account) res;
                a.updateAccountViews();
                popup.dismiss();
                TrackerHolder.getInstance().post(new AccountEvent());
                return;
            }
            default: {
                sandbox.art.sandbox.activities.fragments.RecordFragment r =
                        (sandbox.art.sandbox.activities.fragments.RecordFragment) first;
                LottieButton b = (LottieButton) second;
                Disposable d = (Disposable) res;
                // As soon as the work is subscribed, controls are disabled and the loader is shown
                // on the button held in second.
                r.setControlsEnabled(false);
                r.loadingIndicator.showLoading(b);
                return;
            }
        }
    }

    /**
     * Kind 3 offers the purchase screen for a filter; any other kind deletes a stored collection
     * directory.
     */
    @Override
    public void run() {
        switch (kind) {
            case 3: {
                ImageEditorActivity a = (ImageEditorActivity) first;
                FilterSuite f = (FilterSuite) second;
                String filterId = f.id;
                // Only users without active premium see the offer; with premium active this branch
                // does nothing. The filter id goes both into the stats events and into the intent
                // extra, so the purchase screen receives the requested filter.
                if (!InAppActivity.premiumStatus.isActive()) {
                    ColorUtils.logEvent("purchase_offer_appeared", null);
                    StatsTracker.logPresetEvent(filterId, PresetEvent.ACTION.PRESET_PURCHASE_SHOWED);
                    Intent intent = new Intent(a, InAppActivity.class);
                    intent.putExtra("target_filter_id", filterId);
                    // The result returns to the activity under request code 702, and the fade
                    // animations replace the default transition.
                    a.startActivityForResult(InAppActivity.prepareIntent(a, intent), 702);
                    a.overridePendingTransition(sandbox.art.sandbox.R.anim.activity_fade_in,
                            sandbox.art.sandbox.R.anim.activity_fade_out);
                }
                return;
            }
            default: {
                CollectionRepository f = (CollectionRepository) first;
                String name = (String) second;
                CollectionStorage store = f.collectionClient;
                File file = new File(store.dir, name);
                // The write lock is keyed by the path string of the target, so other code locking
                // the same path waits; the finally block releases it even if the recursive delete
                // throws.
                store.lock.lockWrite(String.valueOf(file));
                try {
                    FileUtils2.deleteRecursively(file);
                } finally {
                    store.lock.unlockWrite(String.valueOf(file));
                }
                return;
            }
        }
    }

    /**
     * Each kind maps its input to a different result: an ObservableSource for kind 2, a Maybe of
     * Record for 6, a Single for 8, a Completable for 9 and the API call result for any other
     * kind. IOException from file reads or writes propagates to the reactive chain as an error.
     */
    @Override
    public Object apply(Object data) throws IOException, BoardsRepositoryException {
        switch (kind) {
            case 2: {
                CollectionChoiceActivity a = (CollectionChoiceActivity) first;
                BoardCollection fct = (BoardCollection) second;
                BoardCollection col = (BoardCollection) data;
                ObservableSource cs;
                // The board leaves the incoming collection only when that collection differs from
                // the one in second and currently lists the board; otherwise a source that
                // completes at once with no items is returned, so the chain goes on without an
                // update.
                if (!fct.equals(col)
                        && col.getBoardIds().contains(a.boardId)) {
                    col.getBoardIds().remove(a.boardId);
                    cs = a.collectionsRepository.updateCollection(col).toObservable();
                } else {
                    cs = Observer::onComplete;
                }
                return cs;
            }
            case 6: {
                BoardSyncStrategy s = (BoardSyncStrategy) first;
                File dir = (File) second;
                Board b = (Board) data;
                // Encoding is scheduled even when no record file exists and empty is returned.
                s.scheduleAnimationEncode(b);
                File rec = new File(dir, "record.txt");
                if (!rec.exists()) {
                    return Maybe.empty();
                }
                String boardId = b.getId();
                Record record = new Record();
                // record.txt holds one action value per line
                ArrayList<Long> values = new ArrayList<>();
                // Each line must parse as a long, so a blank or non-numeric line throws
                // NumberFormatException. Example: lines "12" and "40" give actions {12, 40}; an
                // empty file gives an empty array.
                try (BufferedReader reader = new BufferedReader(new FileReader(rec))) {
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        values.add(Long.valueOf(line));
                    }
                }
                long[] actions = new long[values.size()];
                for (int i = 0; i < values.size(); i++) {
                    actions[i] = values.get(i);
                }
                record.setActions(actions);
                record.setId(boardId);
                return Maybe.just(record);
            }
            case 8: {
                CollectionRepository repo = (CollectionRepository) first;
                BoardCollection c = (BoardCollection) second;
                CollectionModel m = (CollectionModel) data;
                // The stored copy is reloaded by the id of the collection in second, only its name
                // is replaced from the model, and it is saved with flag true; the model itself is
                // passed on unchanged.
                BoardCollection col = repo.collectionClient.loadCollection(c.getId());
                col.setName(m.getName());
                repo.collectionClient.saveCollection(col, true);
                return Single.just(m);
            }
            case 9: {
                File out = (File) second;
                ResponseBody body = (ResponseBody) data;
                InputStream is = body.byteStream();
                // With a null target or a null stream nothing is written, yet a completed
                // Completable is still returned.
                if (out != null && is != null) {
                    File parent = new File(out.getParent());
                    // A failed mkdirs is only logged; the copy still runs afterwards.
                    if (!parent.exists() && !parent.mkdirs()) {
                        Logger2.error(String.format("Can't create dir = %s", parent), new Object[0]);
                    }
                    FileUtils.copyInputStreamToFile(is, out);
                }
                return Completable.complete();
            }
            default: {
                BoardsManager a = (BoardsManager) first;
                Board board = (Board) second;
                // The palette of the board in second is serialized to JSON with the manager's Gson
                // and submitted through the API passed in as data.
                return ((SandboxRestrictedAPI) data).submitPalette(a.gson.toJson(board.getPalette()));
            }
        }
    }

    /**
     * Keeps the subscription products of the loaded inventory on the repository and emits the same
     * value as the single result.
     */
    @Override
    public void onLoaded(Inventory.Products result) {
        BillingRepository a = (BillingRepository) first;
        SingleEmitter em = (SingleEmitter) second;
        ProductTypes.ALL.contains("subs");
        em.onSuccess(a.subscription = result.get("subs"));
    }
}
