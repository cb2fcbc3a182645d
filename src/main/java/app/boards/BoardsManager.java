/*
 * Coordinates board work between local drawing storage and the remote client. Loads and uploads
 * are RxJava Singles that run on the background IO scheduler and deliver on the Android main
 * thread. Each upload first obtains the device Single from the client, flat-maps it into the
 * upload step and then runs a success hook. The preview upload's hook stores the returned remote
 * id through saveRemoteId. saveBoardRecords and deleteBoardRecords return Completables that
 * subscribe on the executor picked for the board id.
 */
package app.boards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import androidx.appcompat.widget.h0_2;
import app.bootstrap.TrackerHolder;
import app.boards3.TaskCallable;
import app.callbacks.MultiTaskCallback;
import app.events.MultiFunction;
import app.sandbox.client.SandboxClient;
import app.store.DrawingStorage;
import executors.ExecutorProvider;
import loaders.CachedLoader;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.internal.operators.single.SingleDoOnSuccess;
import io.reactivex.internal.operators.single.SingleFromCallable;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import io.reactivex.Scheduler;
import sandbox.art.sandbox.api.models.SubmissionResponseModel;
import sandbox.art.sandbox.events.BoardChangedEvent;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;
import scheduling.IoScheduler;

public final class BoardsManager {

    public final SandboxClient database;
    public final DrawingStorage cache;
    public final Gson gson = new Gson();

    public BoardsManager(Context context) {
        cache = new DrawingStorage(context);
        database = SandboxClient.getInstance(context);
    }

    /**
     * Nothing runs until the returned Single is subscribed; the cached read then happens off the
     * main thread, and its result arrives on the main thread.
     */
    public SingleObserveOn loadCachedBoards() {
        return (SingleObserveOn) new SingleFromCallable<>(new CachedLoader(cache, 2))
                .subscribeOn(IoScheduler.BACKGROUND)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public SingleObserveOn loadBoards(String tag) {
        return (SingleObserveOn) new SingleFromCallable<>(new TaskCallable(2, this, tag))
                .subscribeOn(IoScheduler.BACKGROUND)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public SingleObserveOn uploadBoardFile(File file, Board board) {
        // The device Single must succeed first; SubmitTask then runs with the file and board, and
        // ActionCallback runs only on success. An error at any step skips the later ones and
        // reaches the subscriber.
        SingleFlatMap flatMap = new SingleFlatMap<>(database.createDeviceSingle(), new SubmitTask(this, file, board));
        return (SingleObserveOn) new SingleDoOnSuccess<>(flatMap, new ActionCallback(0, this, board))
                .subscribeOn(IoScheduler.BACKGROUND)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public SingleObserveOn uploadBoardPreview(File file, final Board board) {
        SingleFlatMap flatMap = new SingleFlatMap<>(database.createDeviceSingle(), new MultiFunction(this, file, board, 1));
        // RemoteIdSaver passes the response to saveRemoteId; an exception it throws turns the
        // success into an error for the subscriber.
        return (SingleObserveOn) new SingleDoOnSuccess<>(flatMap, new RemoteIdSaver(this, board))
                .subscribeOn(IoScheduler.BACKGROUND)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Completable saveBoardRecords(final Board board) {
        Completable completable = new CompletableFromAction(new MultiTaskCallback(6, this, board));
        // The executor is looked up by board id, so this method and deleteBoardRecords, given the
        // same id, ask ExecutorProvider.Named for the executor of the same key.
        ExecutorService service = ExecutorProvider.Named.INSTANCE.executorFor(board.getId());
        Scheduler defaultScheduler = IoScheduler.DEFAULT;
        // The false argument makes the ExecutorScheduler worker non-interruptible, so a running
        // action is not interrupted when the subscription is disposed.
        return h0_2.a(completable.subscribeOn(new ExecutorScheduler(service, false)));
    }

    public Completable deleteBoardRecords(final String boardId) {
        Completable completable = new CompletableFromAction(new ActionCallback(boardId, 6, this));
        ExecutorService service = ExecutorProvider.Named.INSTANCE.executorFor(boardId);
        Scheduler defaultScheduler = IoScheduler.DEFAULT;
        return h0_2.a(completable.subscribeOn(new ExecutorScheduler(service, false)));
    }

    /**
     * Stores the remote id from the response on the board, saves the board and posts a change event.
     *
     * @param submissionModel Response with the remote id
     * @param board Board to set remote id for
     * @throws IOException Throws error on failure
     * @throws BoardsRepositoryException Throws error on failure
     */
    public void saveRemoteId(SubmissionResponseModel submissionModel, Board board)
            throws IOException, BoardsRepositoryException {
        String remoteId = submissionModel.getId();
        // TextUtils.equals treats two nulls as equal, so an unchanged id, including null on both
        // sides, skips the disk write and the change event.
        if (!TextUtils.equals(remoteId, board.getRemoteId())) {
            board.setRemoteId(remoteId);
            cache.saveBoard(board);
            TrackerHolder.getInstance().post(new BoardChangedEvent(board));
        }
    }

    public static RequestBody previewToRequestBody(final Board board) {
        Bitmap src = board.getPreviewUserMask();
        // Works on a mutable ARGB_8888 copy, so the board's own mask bitmap keeps its transparent
        // pixels.
        Bitmap userMask = src.copy(Bitmap.Config.ARGB_8888, true);

        for (int i = 0; i < userMask.getWidth(); i++) {
            for (int j = 0; j < userMask.getHeight(); j++) {
                int color = userMask.getPixel(i, j);

                // Only pixels exactly equal to Color.TRANSPARENT, with all four channels zero,
                // become opaque white. A pixel with zero alpha but non-zero colour bits is left as
                // it is.
                if (color == Color.TRANSPARENT) {
                    userMask.setPixel(i, j, Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
                }
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. The copy is recycled only
        // after its bytes are in the stream.
        userMask.compress(Bitmap.CompressFormat.PNG, 100, baos);
        userMask.recycle();

        // The PNG bytes are sent as the raw request body, labelled with the multipart/form-data
        // media type.
        return RequestBody.create(MediaType.parse("multipart/form-data"), baos.toByteArray());
    }
}
