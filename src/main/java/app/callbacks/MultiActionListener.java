/*
 * Implements many RxJava, LiveData and callback interfaces in one class, where kind and target
 * decide what each method does. accept handles kinds 0 to 8 and sends board statistics for any
 * other kind. apply handles kinds 0, 3 and 7 and saves device state for any other kind. onDone,
 * subscribe, onChanged, test and run ignore kind and each cast target to one fixed type. A kind
 * paired with the wrong target fails with a ClassCastException only when the callback fires.
 */
package app.callbacks;

import android.app.Activity;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.maybe.MaybeFlatten;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.core.ErrorConsumer;
import app.boards.DeviceStateRepository;
import app.logging.Logger2;
import app.events.EventStore2;
import app.sync2.BoardSyncStrategy;
import app.boards3.BoardListFragment2;
import app.boards3.BoardsListFragment;
import app.boards3.SearchFragment;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import auth.LoginFragment;
import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.BoardDetailFragment;
import app.animation.fragments.HintFragment;
import app.state.DeviceStateStore;
import app.adapters.BoardCollectionAdapter;
import app.boards3.DismissDialogListener;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.CongratulationsActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.activities.fragments.models.SoundIconState;
import sandbox.art.sandbox.api.exceptions.SandboxApiNoInternetException;
import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.device_content_sync.exporters.ExporterException;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Record;
import sandbox.art.sandbox.stats.StatsTracker;

/**
 * An instance can be handed to a stream as an operator function, as the concatMap in accept kind 4
 * does with kind 3, or used as a subscriber or observer, so the interface that calls it decides
 * which method runs.
 */
public final class MultiActionListener implements Consumer, EventStore2.EventListener, Action, Predicate, Function, Observer, SingleOnSubscribe, app.sandbox.boards.FullBoardEditor.SaveCallback {
    public final int kind;
    public final Object target;

    public MultiActionListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public void onDone() {
        // After a save, runs UiTask kind 7 for the detail fragment on the UI thread. If the
        // fragment has no activity, the task is skipped.
        BoardDetailFragment boardDetailFragment = (BoardDetailFragment) this.target;
        app.core.UiTask task = new app.core.UiTask(boardDetailFragment, 7);
        Activity activity = boardDetailFragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        HintFragment hintFragment = (HintFragment) this.target;
        // Emission is left to BoardLoadObserver, which receives the emitter. The observation is
        // tied to the fragment's lifecycle because the fragment is passed as owner.
        hintFragment.viewModel.boards.observe(hintFragment, new app.animation.fragments.BoardLoadObserver(hintFragment, emitter));
    }

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                Throwable error = (Throwable) obj;
                // An ExporterException shows the nothing-to-transfer dialog instead of an error
                // message.
                if (error instanceof ExporterException) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
                    builder.setMessage(R.string.sync_nothing_to_transfer_message);
                    builder.setPositiveButton(R.string.sync_nothing_to_transfer_positive_button, new DismissDialogListener(0));
                    builder.show();
                } else {
                    // The no-internet check comes before the IOException check, so it wins if an
                    // error matches both. Any other throwable gets the default text.
                    settingsActivity.showError(settingsActivity.getString(error instanceof SandboxApiNoInternetException
                            ? R.string.default_error_no_internet
                            : error instanceof IOException ? R.string.sync_storage_error_message
                            : R.string.default_error_text));
                }
                // Logged in both branches, including the dialog case.
                Logger2.error(error);
                return;
            case 1:
                ((app.core.StateHolder) this.target).setState(0);
                return;
            case 2:
                BoardListFragment2 boardListFragment2 = (BoardListFragment2) this.target;
                // Keeps the error on the fragment and logs it; nothing is shown to the user here.
                boardListFragment2.loadError = (Throwable) obj;
                Logger2.error(boardListFragment2.loadError);
                return;
            case 3:
                RecordFragment recordFragment = (RecordFragment) this.target;
                // Requires the fragment's view to exist, since it is used for the snackbar and for
                // its resources.
                View view = recordFragment.getView();
                recordFragment.snackbarHelper.show(view, recordFragment.getString(R.string.submitted_for_moderation), view.getResources().getColor(R.color.snack_background));
                // After the moderation snackbar, RateManager decides whether to show its prompt.
                new app.ui.RateManager(recordFragment.getActivity()).maybeShow();
                return;
            case 4:
                SearchFragment searchFragment = (SearchFragment) this.target;
                BoardRepository boardRepository = (BoardRepository) obj;
                // An empty result shows the empty-search message; otherwise the header is filled
                // from totalBoardsText.
                if (boardRepository.boards.size() == 0) {
                    searchFragment.adapter.showEmptyMessage(searchFragment.getString(R.string.boards_list_empty_search_result));
                } else {
                    searchFragment.adapter.setHeaderText(BoardsListFragment.totalBoardsText(boardRepository));
                }
                // The next cursor is saved in pendingQuery. concatMap with a prefetch of 10 keeps
                // the boards in id order, kind 3 of apply turns a failed lookup into an empty
                // stream so one bad id does not stop the rest, and doOnNext with
                // ConsumerDispatcher kind 2 delivers each board on the main thread.
                searchFragment.pendingQuery = boardRepository.nextCursor;
                // Loads the found boards one by one and collects them until the fragment is destroyed.
                ((SingleSubscribeProxy) Observable.fromIterable(boardRepository.getBoardIds())
                        .map(new app.functions.IndexedMapper(8))
                        .concatMap(new MultiActionListener(searchFragment, 3), 10)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new ConsumerDispatcher(searchFragment, 2))
                        .toList()
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(searchFragment, Lifecycle.Event.ON_DESTROY))))
                        .subscribe(new ConsumerSingleObserver<>(Functions.emptyConsumer(), new ErrorConsumer(7)));
                return;
            case 5:
                LoginFragment loginFragment = (LoginFragment) this.target;
                // The dialog's positive button is handled by ActionClickListener kind 2 for the
                // login fragment.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(loginFragment.getContext());
                dialogBuilder.setMessage(loginFragment.getString(R.string.dialog_password_reset_success_message));
                dialogBuilder.setPositiveButton(R.string.dialog_password_reset_success_positive_button, new app.dialog.ActionClickListener(loginFragment, 2));
                dialogBuilder.show();
                return;
            case 6:
                BoardDetailFragment boardDetailFragment = (BoardDetailFragment) this.target;
                boardDetailFragment.updateState();
                return;
            case 7:
                BoardCollectionAdapter.CollectionViewHolder collectionViewHolder = (BoardCollectionAdapter.CollectionViewHolder) this.target;
                Board board = (Board) obj;
                // A secret board with no first pixel set shows only the secret overlay; otherwise
                // the image loader binds its gray and user images.
                if (board.isSecret() && !board.getStat().isFirstPixelSet()) {
                    collectionViewHolder.secretLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    collectionViewHolder.imageLoader.bind(board, collectionViewHolder.grayImageView, collectionViewHolder.userImageView, null);
                    return;
                }
            case 8:
                DeviceStateRepository deviceStateRepository = (DeviceStateRepository) this.target;
                // elapsedRealtime is monotonic, so later age checks against fetchedAt do not
                // change when the wall clock is reset.
                deviceStateRepository.fetchedAt = SystemClock.elapsedRealtime();
                return;
            default:
                StatsTracker submissionsStatisticsService = (StatsTracker) this.target;
                List list = (List) obj;
                // An empty list sends nothing.
                if (!list.isEmpty()) {
                    Logger2.tree.debug("Submit boards states", new Object[0]);
                    // The list is serialised with the tracker's Gson as a JSON request body.
                    RequestBody create = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), submissionsStatisticsService.gson.toJson(list));
                    // The device Single runs first, then UploadRequestFunction kind 1 uploads the
                    // body. Work happens on the io scheduler and results arrive on the main
                    // thread.
                    Single single = new SingleFlatMap<>(submissionsStatisticsService.apiClient.createDeviceSingle(), new UploadRequestFunction(create, 1)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    // Success goes to ResultConsumer kind 11 and failure to ErrorConsumer kind 10.
                    single.subscribe(new ConsumerSingleObserver<>(new app.boards3.ResultConsumer(11), new ErrorConsumer(10)));
                }
                return;
        }
    }

    @Override
    public Object apply(Object obj) {
        int i = this.kind;
        // Holds the title URL for the device-state branch. It stays null unless titles are enabled
        // and isTitleChanged reports a change.
        String str = null;
        if (i == 0) {
            EventStore2 eventStore2 = (EventStore2) this.target;
            Cursor cursor = (Cursor) obj;
            // Each remaining cursor row is recorded as dropped for being too old, with column 0 as
            // the int argument and column 1 as the string.
            while (cursor.moveToNext()) {
                eventStore2.recordDropped(cursor.getInt(0), LogEventDropped.Reason.MESSAGE_TOO_OLD, cursor.getString(1));
            }
            return null;
        } else if (i == 3) {
            // Backs the concatMap in accept kind 4. It fetches one board by id on io, delivers on
            // the main thread, and swaps any error for an empty observable.
            BoardsListFragment boardsListFragment = (SearchFragment) this.target;
            String str2 = (String) obj;
            BoardsRepository boardsRepository = boardsListFragment.repository;
            return boardsRepository.getBoard(str2)
                    .toObservable()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(Observable.empty());
        } else if (i != 7) {
            // Any kind other than 0, 3 and 7 stores the new device state and may return a title
            // URL to download.
            DeviceStateRepository deviceStateRepository = (DeviceStateRepository) this.target;
            DeviceStateModel deviceStateModel = (DeviceStateModel) obj;
            try {
                // The previous state is loaded before the save so the old and new titles can be
                // compared.
                DeviceStateModel previous = deviceStateRepository.deviceStateStore.load();
                deviceStateRepository.deviceStateStore.save(deviceStateModel);
                // The cached title image is dropped when titles are off or have changed.
                if (!deviceStateModel.getFeatures().getTimelapseTitles().getEnabled()) {
                    DeviceStateStore store = deviceStateRepository.deviceStateStore;
                    File file = new File(store.directory, "title.webp");
                    if (file.exists()) {
                        file.delete();
                    }
                } else if (deviceStateRepository.isTitleChanged(previous, deviceStateModel)) {
                    DeviceStateStore store2 = deviceStateRepository.deviceStateStore;
                    File file2 = new File(store2.directory, "title.webp");
                    if (file2.exists()) {
                        file2.delete();
                    }
                    // Only the enabled-and-changed path sets the URL. A disabled or unchanged
                    // title leads to Maybe.empty below.
                    str = deviceStateModel.getFeatures().getTimelapseTitles().getUrl();
                }
            } catch (Exception e) {
                // A failure in load, save or delete is logged and treated as no new title, so the
                // stream gets an empty Maybe instead of an error.
                Logger2.error(e);
            }
            if (str == null) {
                return Maybe.empty();
            }
            return Maybe.just(str);
        } else {
            return ((BoardSyncStrategy) this.target).saveRecord((Record) obj);
        }
    }

    @Override
    public void onChanged(Object obj) {
        SoundIconState soundIconState = (SoundIconState) obj;
        BaseGameFragment baseGameFragment = (BaseGameFragment) this.target;
        // A null state is ignored. Both loading states start the pulse, and ENABLED and DISABLED
        // set the sound flag.
        if (soundIconState != null) {
            switch (soundIconState) {
                case LOADING_PRESETS:
                    baseGameFragment.pulseAnimatorHolder.startPulse();
                    return;
                case ENABLED:
                    baseGameFragment.pulseAnimatorHolder.setSoundEnabled(true);
                    return;
                case DISABLED:
                    baseGameFragment.pulseAnimatorHolder.setSoundEnabled(false);
                    return;
                case LOADING_PRESET:
                    baseGameFragment.pulseAnimatorHolder.startPulse();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public boolean test(Object obj) {
        BoardListFragment2 boardListFragment2 = (BoardListFragment2) this.target;
        DeviceStateModel deviceStateModel2 = boardListFragment2.eventRepository.deviceState;
        // With no device state or hints settings loaded yet, hints count as enabled and the
        // predicate passes.
        if (deviceStateModel2 == null || deviceStateModel2.getHints() == null) {
            return true;
        }
        return deviceStateModel2.getHints().isEnabled();
    }

    @Override
    public void run() throws IOException {
        CongratulationsActivity congratulationsActivity = (CongratulationsActivity) this.target;
        // Copies the raw achievement resource into the activity's achievementFile in 1024-byte
        // chunks, stopping at the first read that returns no bytes.
        InputStream openRawResource = congratulationsActivity.getResources().openRawResource(R.raw.achievement1v24);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(congratulationsActivity.achievementFile);
            try {
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = openRawResource.read(bArr);
                    if (read > 0) {
                        fileOutputStream.write(bArr, 0, read);
                    } else {
                        fileOutputStream.close();
                        openRawResource.close();
                        return;
                    }
                }
            } catch (Throwable th) {
                try {
                    fileOutputStream.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        } catch (Throwable th3) {
            if (openRawResource != null) {
                try {
                    openRawResource.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
            }
            throw th3;
        }
    }
}
