/*
 * Bundles several unrelated callback bodies into one class, and the int kind picks which body runs
 * inside each interface method. accept takes throwables or acknowledgement models and mostly hands
 * the throwables to Logger2. apply maps a database, cursor, API client, account or list to a
 * result, including reading event rows into transport contexts and building an asynchronous
 * hints-store chain. An instance must be built with the kind that matches the interface it is
 * handed to, because each method casts its argument to the type that kind expects, and a mismatch
 * raises ClassCastException.
 */
package app.core;

import android.database.Cursor;
import android.graphics.Rect;
import android.util.Base64;

import app.animation.fragments.FrameAnimationFragment;
import app.animation2.FrameRenderer;
import app.animation2.FrameRendererFactory;
import app.arch.Mapper;
import app.boards.AppServices;
import app.boards.CommonPreferences;
import app.boards.HintsRepository;
import app.boards3.BoardListFragment2;
import app.bootstrap.App;
import app.dispatch.CallbackDispatcher;
import app.events.EventStore2;
import app.functions.ActionTask;
import app.functions.Consumer;
import app.functions.PurchaseCallback;
import app.logging.Logger2;
import app.tasks.StoreTask;
import app.transport.JsonFileStore;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.operators.single.SingleResumeNext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import sandbox.art.sandbox.activities.ImageEditorActivity;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.AcknowledgedModel;
import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.services.UserEventIntentService;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.TransportContext;
import com.facebook.imagepipeline.animated.util.AnimatedDrawableUtil;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.maybe.MaybeEmpty;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.internal.operators.single.SingleFromCallable;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * One instance serves every implemented interface, and accept, apply and run all read the same
 * kind value. A kind only has meaning for the method whose switch lists it; kinds missing from a
 * switch fall to that switch's default branch.
 */
public final class ActionAdapter implements Mapper, EventStore2.EventListener, Continuation, ActionTask, Consumer, FrameRendererFactory, PurchaseCallback {
    // Selects which of the bundled callback bodies runs.
    public final int kind;

    /**
     * kind is fixed at construction, so the body each method runs is decided once per instance.
     */
    public ActionAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object target) {
        switch (kind) {
            case 0:
                Throwable t = (Throwable) target;
                int editorRequestCode = ImageEditorActivity.REQUEST_CODE;
                break;
            case 1:
                AcknowledgedModel model = (AcknowledgedModel) target;
                int mainRequestCode = MainScreenActivity.REQUEST_CODE;
                break;
            case 2:
                Throwable t2 = (Throwable) target;
                int settingsRequestCode = SettingsActivity.REQUEST_CODE;
                break;
            case 3:
                // Cases 3 and 5 through 9 behave the same way: each passes the throwable to
                // Logger2.report.
                Logger2.report((Throwable) target);
                break;
            case 4:
                Throwable e = (Throwable) target;
                Object[] args = {e};
                // Case 4 hands the throwable to the warning sink inside a one-element argument
                // array rather than as a separate parameter.
                Logger2.sink.warning("Can't remove the board", args);
                break;
            case 5:
                Throwable e2 = (Throwable) target;
                Logger2.report(e2);
                break;
            case 6:
                Throwable e3 = (Throwable) target;
                Logger2.report(e3);
                break;
            case 7:
                Throwable t3 = (Throwable) target;
                Logger2.report(t3);
                break;
            case 8:
                Throwable t4 = (Throwable) target;
                Logger2.report(t4);
                break;
            case 9:
                Throwable t5 = (Throwable) target;
                Logger2.report(t5);
                break;
            case 10:
                AcknowledgedModel model2 = (AcknowledgedModel) target;
                break;
            default:
                AcknowledgedModel model4 = (AcknowledgedModel) target;
                break;
        }
    }

    @Override
    public Object apply(Object target) {
        switch (kind) {
            case 0:
                // Case 0 returns the database's list of attached databases, as reported by
                // SupportSQLiteDatabase.
                return ((SupportSQLiteDatabase) target).getAttachedDbs();
            case 1:
                // Case 1 turns each remaining cursor row into a TransportContext: column 1 is the
                // backend name, column 2 is the numeric priority mapped through PriorityMapping,
                // and column 3 holds optional Base64 extras. Column 0 is not read. The loop starts
                // from the cursor's current position, so rows it has already moved past are not
                // revisited, and an exhausted cursor yields an empty list.
                Cursor cursor = (Cursor) target;
                Encoding format = EventStore2.DEFAULT_FORMAT;
                ArrayList eventList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    TransportContext.Builder builder = TransportContext.builder();
                    builder.setBackendName(cursor.getString(1));
                    builder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)));
                    String input = cursor.getString(3);
                    // A null extras column stays null rather than becoming an empty array; flag 0
                    // is Base64.DEFAULT decoding.
                    byte[] bytes = input == null ? null : Base64.decode(input, 0);
                    builder.setExtras(bytes);
                    eventList.add(builder.build());
                }
                return eventList;
            case 3:
                // Cases 3 and 4 forward straight to the restricted API and return whatever it
                // returns.
                SandboxRestrictedAPI api = (SandboxRestrictedAPI) target;
                return api.deleteAnalytics();
            case 4:
                SandboxRestrictedAPI api2 = (SandboxRestrictedAPI) target;
                return api2.deleteAccount();
            case 5:
                Account account = (Account) target;
                CommonPreferences preferences = CommonPreferences.getInstance();
                // Returns the stored banner closing time wrapped in a Single. This is the key that
                // FunctionAdapter kind 4 writes with the current time in milliseconds; if it was
                // never written, the result defaults to 0.
                return Single.just(preferences.preferences.getLong("SUBS_BANNER_CLOSING_TIME", 0L));
            case 6:
                DeviceStateModel stateModel = (DeviceStateModel) target;
                int initialCursor = BoardListFragment2.INITIAL_CURSOR;
                // Case 6 reads the hints store through a StoreTask built with 3 on the io
                // scheduler and delivers the result on the main thread. If that Single errors,
                // SingleResumeNext switches to the Single produced by CallbackDispatcher kind 12
                // for the same repository.
                HintsRepository hintsRepository = AppServices.getPageStore(App.getContext());
                JsonFileStore store = hintsRepository.hintsStore;
                // Checking for null here fails synchronously on the calling thread, rather than
                // later as an asynchronous error from the io scheduler.
                Objects.requireNonNull(store);
                StoreTask source = new StoreTask(store, 3);
                // subscribeOn makes the callable run on an io thread, while observeOn moves
                // delivery of its result to the Android main thread.
                Single source1 = new SingleFromCallable<>(source).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                CallbackDispatcher action = new CallbackDispatcher(hintsRepository, 12);
                return new SingleResumeNext(source1, action);
            case 7:
                Throwable t = (Throwable) target;
                int cursorValue = BoardListFragment2.INITIAL_CURSOR;
                // Case 7 absorbs the error by returning an empty Maybe, so the downstream chain
                // completes without a value instead of failing.
                return MaybeEmpty.INSTANCE;
            case 9:
                Object obj = target;
                return obj;
            default:
                // Every kind not listed above, including 2 and 8, returns the same list instance
                // it was given.
                List arr = (List) target;
                int jobId = UserEventIntentService.JOB_ID;
                return arr;
        }
    }

    /**
     * Ignores the finished task and yields the boxed value -1 whether the task succeeded or
     * failed.
     */
    @Override
    public Object then(Task src) {
        return -1;
    }

    @Override
    public FrameRenderer createRenderer(AnimatedImageResult options, Rect desiredSize) {
        return new FrameRenderer(new AnimatedDrawableUtil(), options, desiredSize, false);
    }

    @Override
    public void run() {
        switch (kind) {
            case 8:
                int flag = FrameAnimationFragment.INITIAL_FLAG;
                break;
            default:
                int jobId = UserEventIntentService.JOB_ID;
                break;
        }
    }
}
