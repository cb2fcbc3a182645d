/*
 * Packs many unrelated callbacks into one object. The constructor stores a kind code and a target,
 * and each interface method casts target to its own expected type and acts on it. Event store
 * maintenance, board and hints persistence, board export to a zip, card animation setup, UI state
 * toggles and small counters all pass through here. No state lives in the adapter besides its two
 * final fields, so anything a call changes lives in target. Callers must pair each kind with a
 * target of the matching type before invoking the method that reads it.
 */
package app.events;

import android.database.Cursor;
import android.view.View;

import androidx.lifecycle.Observer;

import animation.AnimationEndListener;

import app.animation.fragments.ResultConsumer;
import app.board.transition.BoardCardHolder;
import app.zalranix.ZalraNixView;
import app.boards.AccountRepository;
import app.boards.BoardsManager;
import app.boards.HintsRepository;
import app.boards.ResultCallback;
import app.boards3.GamesPagerFragment;
import app.boards3.SearchFragment;
import app.bootstrap.App;
import app.callbacks.BoardCallable;
import app.callbacks.FilterApplyTask;
import app.completable.CompletableFromCallable;
import app.core.ConsumerAdapter;
import app.functions.ActionTask;
import app.functions.Consumer;
import app.logging.Logger2;
import app.render.BoardRenderer.RectConsumer;
import app.sandbox.client.SandboxClient;
import app.ui.FileUtils2;
import app.ui.MainThreadExecutor;
import app.upload.PreviewUploadTask;
import userevent.SandboxRepository;

import pelnelio.PelneLioSource;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import sandbox.art.sandbox.activities.ImageEditorActivity;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.api.models.AcknowledgedModel;
import sandbox.art.sandbox.api.models.HintsModel;
import sandbox.art.sandbox.device_content_sync.models.BoardExchangeModel;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Hints;
import sandbox.art.sandbox.repositories.entities.Record;
import sandbox.art.sandbox.services.UserEventIntentService;
import sandbox.art.sandbox.user_events.entety.MessageStatus;

import display.DisplayUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import te.MessageEntity;
import android.database.sqlite.SQLiteOpenHelper;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import scheduling.IoScheduler;
import compat.ColorUtils;

/**
 * One adapter whose behaviour depends on kind and on the runtime type of target. Each method casts
 * target to the type it expects, so a mismatched pair fails with ClassCastException. apply handles
 * kinds 1, 5, 15 and 16, and run handles 4, 8 and 11. Any other kind falls into the default
 * branch of each. The other callbacks ignore kind.
 */
public final class DispatchAdapter
        implements EventStore2.EventListener,
        OnCompleteListener,
        ResultCallback,
        Consumer,
        ActionTask,
        Observer,
        CompletableOnSubscribe,
        AnimationEndListener,
        RectConsumer {
    /**
     * Selects the branch in apply and run. It is final, so one instance always follows the same
     * branch on every call.
     */
    public final int kind;
    /**
     * The object every callback acts on. Its required type depends on which method is called and,
     * for apply and run, on kind.
     */
    public final Object target;

    @Override
    public final void onResult(Throwable th, Object boardRecord) {
        // Hands the error and the account to a FilterApplyTask on the main-thread executor, so the
        // activity is updated on the UI thread whatever thread delivered the result.
        ImageEditorActivity activity = (ImageEditorActivity) target;
        Account account = (Account) boardRecord;
        int initialState = ImageEditorActivity.INITIAL_STATE;
        // getClass() throws NullPointerException when activity is null, so a missing target fails
        // here rather than later inside the queued task.
        activity.getClass();
        MainThreadExecutor.InstanceHolder.instance.execute(new FilterApplyTask(th, activity, account));
    }

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            case 1:
                EventStore2 eventStore2 = (EventStore2) target;
                Cursor cursor = (Cursor) obj;
                eventStore2.getClass();
                // Each row yields one drop record with reason MAX_RETRIES_REACHED, passing the
                // integer in column 0 and the string in column 1. An empty cursor records nothing,
                // and the result is null either way.
                while (cursor.moveToNext()) {
                    eventStore2.recordDropped(cursor.getInt(0), LogEventDropped.Reason.MAX_RETRIES_REACHED, cursor.getString(1));
                }
                return null;
            case 5:
                // Delegates to the task's manager, uploading obj as the preview of the task's
                // board and returning whatever uploadBoardPreview returns.
                PreviewUploadTask previewUploadTask = (PreviewUploadTask) target;
                File file = (File) obj;
                BoardsManager manager = previewUploadTask.manager;
                Board record = previewUploadTask.board;
                return manager.uploadBoardPreview(file, record);
            case 15:
                return ((BoardsManager) target).saveBoardRecords((Board) obj);
            case 16:
                HintsRepository repo = (HintsRepository) target;
                HintsModel hints = (HintsModel) obj;
                // The stored hints are read before the new ones are built, so the merge below
                // compares against what is already stored.
                Hints currentHints = (Hints) repo.hintsStore.read();
                Hints hints1 = new Hints(hints);
                // A null or empty item list triggers a one-time report. hintsLoaded is set before
                // the request, so later empty responses on the same repository send nothing more.
                if ((hints.getItems() == null || hints.getItems().isEmpty()) && !repo.hintsLoaded) {
                    repo.hintsLoaded = true;
                    Account account = SandboxClient.getInstance(App.getContext()).getAccount();
                    // Example: with an account whose id is 42, the body becomes "Current account:
                    // \n Account id: 42\n". With no account, it is just the prefix.
                    String dataStr = "Current account: ";
                    if (account != null) {
                        StringBuilder builder = new StringBuilder(dataStr).append("\n Account id: ");
                        builder.append(account.getId());
                        builder.append("\n");
                        dataStr = builder.toString();
                    }
                    RequestBody data = RequestBody.create(MediaType.parse("text/plain"), dataStr);
                    Single<AcknowledgedModel> report = SandboxClient.getInstance(App.getContext()).getOpenApi()
                            .submitReport("ERROR_ANDROID", "EMPTY_HINTS", "ANDROID", data);
                    // The report is sent on the IO scheduler and its outcome is handled on the
                    // main thread. Nothing here waits for it, so the hints are saved below whether
                    // the report succeeds or not.
                    report.subscribeOn(IoScheduler.instance).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ConsumerSingleObserver<>(new ResultConsumer(4), new ConsumerAdapter(7)));
                }
                // When hasSimilarBoardIds matches, the stored object is kept and only its
                // similar-board items and creation time are replaced. Otherwise the new hints
                // replace it wholesale with a fresh creation time.
                if (hints1.hasSimilarBoardIds(currentHints)) {
                    currentHints.updateSimilarBoards(hints1.getItems());
                    currentHints.setCreationTime(System.currentTimeMillis());
                    try {
                        repo.hintsStore.write(currentHints);
                        return Single.just(currentHints);
                    } catch (IOException e) {
                        Logger2.log(e);
                        return Single.just(currentHints);
                    }
                }
                hints1.setCreationTime(System.currentTimeMillis());
                try {
                    repo.hintsStore.write(hints1);
                    return Single.just(hints1);
                } catch (IOException e10) {
                    Logger2.log(e10);
                    return Single.just(hints1);
                }
            default:
                SandboxRepository repo1 = (SandboxRepository) target;
                MessageEntity messager = (MessageEntity) obj;
                int jobId = UserEventIntentService.JOB_ID;
                // The entity is marked PROCESSED as soon as apply runs, before the returned
                // completable is built or subscribed.
                messager.status = MessageStatus.PROCESSED.getVal();
                // getClass() throws now if repo1 is null, before the repository is captured by the
                // callable.
                repo1.getClass();
                return new CompletableFromCallable(new BoardCallable(2, repo1, messager));
        }
    }

    @Override
    public final void subscribe(CompletableEmitter boardCallback) {
        // Prepares a card for its entrance animation. It fails the emitter at once when there is
        // no root view. Otherwise it sets the start scale, shows the view and hands the emitter to
        // a pre-draw listener.
        BoardCardHolder boardCardHolder = (BoardCardHolder) target;
        if (boardCardHolder.rootCardView == null) {
            boardCallback.onError(new Throwable("Root view not found"));
            return;
        }
        // Compact cards start from 60 dp and others from 72 dp. The value is converted to pixels
        // for the current display before it is stored.
        float sizeDp = boardCardHolder.state.compact ? 60.0f : 72.0f;
        boardCardHolder.startScale = DisplayUtils.dpToPx(sizeDp);
        boardCardHolder.rootCardView.setVisibility(View.VISIBLE);
        boardCardHolder.preDrawListener = boardCardHolder.new PreDrawListener(boardCallback);
        // Storing both the observer and the listener on the holder keeps them reachable after this
        // method returns.
        boardCardHolder.treeObserver = boardCardHolder.rootCardView.getViewTreeObserver();
        boardCardHolder.treeObserver.addOnPreDrawListener(boardCardHolder.preDrawListener);
    }

    @Override
    public final void onChanged(Object value) {
        // true locks the sliding panel and false unlocks it. A fragment whose panel is null
        // ignores the value.
        GamesPagerFragment fragment = (GamesPagerFragment) target;
        Boolean atBottom = (Boolean) value;
        // A null value changes nothing.
        if (atBottom != null) {
            if (fragment.slidablePanel != null) {
                if (atBottom.booleanValue()) {
                    fragment.slidablePanel.lock();
                } else {
                    fragment.slidablePanel.unlock();
                }
            }
        } else {
            int index = GamesPagerFragment.defaultIndex;
            fragment.getClass();
        }
    }

    @Override
    public final void run() throws IOException {
        switch (kind) {
            case 4:
                ((MainScreenActivity) target).tickCount++;
                break;
            case 8:
                SearchFragment fragment2 = (SearchFragment) target;
                int defaultPage = SearchFragment.DEFAULT_PAGE;
                // Clears the retry flag first. Loading is switched off only when no query is
                // waiting, so a pending query leaves the adapter's loading state as it is.
                fragment2.retryPending = false;
                if (fragment2.pendingQuery == null) {
                    fragment2.adapter.disableLoading();
                }
                break;
            case 11:
                PelneLioSource pelneLioSource = (PelneLioSource) target;
                // Exports the board. It makes sure boardDir exists, writes the exchange model as
                // JSON and the record as text, zips whichever of those files exist, and then
                // deletes boardDir.
                pelneLioSource.boardDir.mkdirs();
                BoardExchangeModel boardExchange = pelneLioSource.toExchangeModel();
                if (boardExchange != null) {
                    try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                            new FileOutputStream(pelneLioSource.boardJsonFile))) {
                        // The model is serialised with Gson and encoded as UTF-8 bytes.
                        // Try-with-resources closes the stream even if the write fails, and an
                        // IOException then leaves run before the cleanup below.
                        byte[] json = pelneLioSource.gson.toJson(boardExchange).getBytes("UTF8");
                        bufferedOutputStream.write(json);
                        bufferedOutputStream.flush();
                    }
                    Record record = pelneLioSource.loadRecord();
                    if (record != null) {
                        try (BufferedWriter bufferedWriter = new BufferedWriter(
                                new FileWriter(pelneLioSource.recordFile))) {
                            // Each action is written as its decimal value on its own line. For
                            // example, actions 3 and 17 become the lines "3" and "17".
                            for (long action : record.getActions()) {
                                bufferedWriter.write(String.valueOf(action));
                                bufferedWriter.newLine();
                            }
                            bufferedWriter.flush();
                        }
                    }
                    // Only files that exist go into the archive. If neither exists, no zip is
                    // written.
                    ArrayList arrayList = new ArrayList();
                    if (pelneLioSource.boardJsonFile.exists()) {
                        arrayList.add(pelneLioSource.boardJsonFile);
                    }
                    if (pelneLioSource.recordFile.exists()) {
                        arrayList.add(pelneLioSource.recordFile);
                    }
                    if (!arrayList.isEmpty()) {
                        // The archive is placed in rootDir and named after the board id; for
                        // example, board id "abc" gives abc.zip.
                        ColorUtils.zipFiles(
                                new File(
                                        pelneLioSource.rootDir,
                                        pelneLioSource.board.getId() + ".zip"),
                                null,
                                (File[]) arrayList.toArray(new File[0]));
                    }
                }
                // boardDir is deleted even when toExchangeModel returned null and nothing was
                // exported, but not when an earlier write threw.
                FileUtils2.deleteRecursively(pelneLioSource.boardDir);
                break;
            default:
                ((AccountRepository) target).saveAccount(null);
                break;
        }
    }

    /**
     * Neither argument is checked, so a wrong type or kind only fails when a callback runs and
     * casts target.
     */
    public DispatchAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final Object openWritableDatabase() {
        // target must be an SQLiteOpenHelper. getWritableDatabase may create or upgrade the
        // database on first use.
        return ((SQLiteOpenHelper) this.target).getWritableDatabase();
    }

    @Override
    public final void onFinished() {
        // Ending an animation simply asks the view held in target to redraw.
        release();
    }

    public final void release() {
        ((ZalraNixView) target).requestRedraw();
    }

    @Override
    public final void onRect(int x0, int y0, int x1, int y1) {
        // The rectangle's coordinates are ignored; each call only counts one rectangle.
        incrementCount(x0, y0, x1, y1);
    }

    /**
     * target must be an int array with at least one element. Slot 0 is a running count, so three
     * onRect calls starting from 0 leave 3.
     */
    public final void incrementCount(int x, int y, int w, int h) {
        ((int[]) target)[0]++;
    }

    /**
     * Cancels the scheduled future once the task finishes, whatever its outcome. false means the
     * future's work is not interrupted if it is already running.
     */
    @Override
    public final void onComplete(Task task) {
        ((ScheduledFuture) target).cancel(false);
    }
}
