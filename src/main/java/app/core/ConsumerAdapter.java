/*
 * Another kind-switched bundle of callbacks. accept reports or logs errors, and for one kind it
 * clears the current wallpaper and records a file path in the Settings preferences. apply checks
 * database integrity, encodes client metrics to bytes, maps a lifecycle event to the event that
 * ends its scope, wraps a list as an observable, or calls the restricted API. run posts a
 * personal-boards-saved event, and the two-argument accept appends a board repository to a list.
 */
package app.core;

import android.app.WallpaperManager;
import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.lifecycle.LifecycleEndedException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.FrameAnimationFragment;
import app.arch.Mapper;
import app.boards3.ColoredBoardsFragment;
import app.boards3.GamesPagerFragment;
import app.bootstrap.App;
import app.bootstrap.TrackerHolder;
import app.functions.ActionTask;
import app.functions.BiConsumerCallback;
import app.functions.Consumer;
import app.functions.PurchaseCallback;
import app.lifecycle.EventMapper;
import app.logging.Logger2;

import sandbox.art.sandbox.activities.ImageEditorActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.CollectionModel;
import sandbox.art.sandbox.events.ContentImporterEvent;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.services.CollectionSyncIntentService;

import com.google.android.datatransport.runtime.ProtoEncoderDoNotUse;
import io.reactivex.internal.operators.observable.ObservableFromIterable;
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class ConsumerAdapter implements Mapper, EventMapper, BiConsumerCallback, Consumer, ActionTask, PurchaseCallback {
    // Selects which of the bundled callback bodies runs.
    public final int kind;

    public ConsumerAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object target) throws IOException {
        switch (kind) {
            case 0:
                List models = (List) target;
                int requestCode = ImageEditorActivity.REQUEST_CODE;
                break;
            case 1:
                Throwable e = (Throwable) target;
                Logger2.report(e);
                break;
            case 2:
                Throwable e2 = (Throwable) target;
                int position = ColoredBoardsFragment.DEFAULT_POSITION2;
                Object[] args3 = new Object[0];
                // Case 2 logs through the error sink, passing the throwable as its own parameter
                // and no format arguments.
                Logger2.sink.error("Can't load collection list", e2, args3);
                break;
            case 3:
                // Case 3 clears the wallpaper first and only then stores the file's absolute path
                // under wallpaper_path. clear can throw IOException, which is why accept declares
                // it; if it throws, the path is not saved.
                File file = (File) target;
                int recordRequestCode = RecordFragment.REQUEST_CODE;
                WallpaperManager wm = WallpaperManager.getInstance(App.getContext());
                wm.clear();
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences prefs = App.getContext().getSharedPreferences("Settings", 0);
                String absolutePath = file.getAbsolutePath();
                // apply on the editor writes asynchronously, so the method returns before the
                // value reaches disk.
                prefs.edit().putString("wallpaper_path", absolutePath).apply();
                break;
            case 4:
                Logger2.report((Throwable) target);
                break;
            case 5:
                Throwable e3 = (Throwable) target;
                Logger2.report(e3);
                break;
            case 6:
                List models2 = (List) target;
                break;
            case 7:
                Throwable t = (Throwable) target;
                break;
            default:
                CollectionModel collectionModel = (CollectionModel) target;
                int jobId = CollectionSyncIntentService.JOB_ID;
                break;
        }
    }

    @Override
    public Object apply(Object target) {
        switch (kind) {
            case 0:
                // Case 0 returns the boxed result of the SQLite integrity check.
                return ((SupportSQLiteDatabase) target).isDatabaseIntegrityOk();
            case 1:
                ClientMetrics payload = (ClientMetrics) target;
                // Case 1 encodes the metrics into an in-memory stream. An IOException is ignored,
                // and whatever bytes were written before it are returned, which may be an empty
                // array.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    ProtoEncoderDoNotUse.encode(payload, stream);
                } catch (IOException ignored) {
                }
                return stream.toByteArray();
            case 2:
                Lifecycle.Event event = (Lifecycle.Event) target;
                Lifecycle.Event previousEvent;
                // Case 2 maps each event to the one that closes its scope; for example, ON_START
                // gives ON_STOP, and ON_PAUSE also gives ON_STOP. ON_STOP, ON_DESTROY and ON_ANY
                // fall to default and throw LifecycleEndedException. A null event throws
                // NullPointerException at the switch.
                switch (event) {
                    case ON_CREATE:
                        previousEvent = Lifecycle.Event.ON_DESTROY;
                        break;
                    case ON_START:
                        previousEvent = Lifecycle.Event.ON_STOP;
                        break;
                    case ON_RESUME:
                        previousEvent = Lifecycle.Event.ON_PAUSE;
                        break;
                    case ON_PAUSE:
                        previousEvent = Lifecycle.Event.ON_STOP;
                        break;
                    default:
                        throw new LifecycleEndedException("Lifecycle has ended! Last event was " + event);
                }
                return previousEvent;
            case 8:
                List arr = (List) target;
                // Case 8 rejects a null list, then returns an Observable that emits the list's
                // elements in iteration order.
                if (arr == null) {
                    throw new NullPointerException("source is null");
                }
                return new ObservableFromIterable(arr);
            case 10:
                Object obj = target;
                // Case 10 returns its argument unchanged.
                return obj;
            case 11:
                SandboxRestrictedAPI api = (SandboxRestrictedAPI) target;
                return api.getPresets();
            default:
                SandboxRestrictedAPI api2 = (SandboxRestrictedAPI) target;
                // Every kind not listed, including 3 through 7 and 9, records a store navigation
                // event with a fixed JSON payload.
                return api2.trackAccountEvent("NAVIGATE_TO_STORE", "{\"target\":\"GooglePlay\"}");
        }
    }

    /**
     * Both arguments are cast without checks: the first must be a mutable list of board
     * repositories, and the second is appended at its end even if it is already present.
     */
    @Override
    public void accept(Object target, Object target2) {
        ((ArrayList<BoardRepository>) target).add((BoardRepository) target2);
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                int index = GamesPagerFragment.defaultIndex;
                break;
            case 5:
                int state = BaseGameFragment.STATE_NONE;
                break;
            case 6:
                int flag = FrameAnimationFragment.INITIAL_FLAG;
                break;
            case 7:
                int initialFlag = FrameAnimationFragment.INITIAL_FLAG;
                break;
            default:
                // Only kinds outside 4 through 7 reach this branch, which posts a
                // PERSONAL_BOARDS_SAVED importer event through the tracker singleton.
                ContentImporterEvent event = new ContentImporterEvent(ContentImporterEvent.Action.PERSONAL_BOARDS_SAVED);
                TrackerHolder.getInstance().post(event);
                break;
        }
    }
}
