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

import androidx.appcompat.widget.CompletableHelper;
import app.bootstrap.TrackerHolder;
import app.boards3.TaskCallable;
import app.callbacks.MultiTaskCallback;
import app.events.MultiFunction;
import app.sandbox.client.SandboxClient;
import app.store.DrawingStorage;
import completables.ActionCompletable;
import executors.ExecutorProvider;
import loaders.CachedLoader;
import mainthread.MainScheduler;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import reactive.CollectionCompletable;
import io.reactivex.Scheduler;
import sandbox.art.sandbox.api.models.SubmissionResponseModel;
import sandbox.art.sandbox.events.BoardChangedEvent;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;
import scheduling.IoScheduler;
import singles.CallableSingle;
import singles.SingleOperator;

public final class BoardsManager {

    public final SandboxClient database;
    public final DrawingStorage cache;
    public final Gson gson = new Gson();

    public BoardsManager(Context context) {
        cache = new DrawingStorage(context);
        database = SandboxClient.getInstance(context);
    }

    /**
     * Reads the cache on the background scheduler and delivers the result on the main thread.
     */
    public SingleObserveOn loadCachedBoards() {
        return new CallableSingle<>(new CachedLoader(cache, 2))
                .subscribeOn(IoScheduler.BACKGROUND)
                .observeOn(MainScheduler.mainThread());
    }

    public SingleObserveOn loadBoards(String tag) {
        return new CallableSingle<>(new TaskCallable(2, this, tag))
                .subscribeOn(IoScheduler.BACKGROUND)
                .observeOn(MainScheduler.mainThread());
    }

    /**
     * A device single runs first. GuardTask then performs the upload, and ActionCallback handles
     * the outcome on the background scheduler.
     */
    public SingleObserveOn uploadBoardFile(File file, Board board) {
        SingleFlatMap flatMap = new SingleFlatMap<>(database.createDeviceSingle(), new GuardTask(this, file, board));
        return new SingleOperator<>(flatMap, new ActionCallback(0, this, board))
                .subscribeOn(IoScheduler.BACKGROUND)
                .observeOn(MainScheduler.mainThread());
    }

    /**
     * After the preview upload, RemoteIdSaver stores the returned remote id on the board.
     */
    public SingleObserveOn uploadBoardPreview(File file, final Board board) {
        SingleFlatMap flatMap = new SingleFlatMap<>(database.createDeviceSingle(), new MultiFunction(this, file, board, 1));
        return new SingleOperator<>(flatMap, new RemoteIdSaver(this, board))
                .subscribeOn(IoScheduler.BACKGROUND)
                .observeOn(MainScheduler.mainThread());
    }

    public CollectionCompletable saveBoardRecords(final Board board) {
        CollectionCompletable completable = new ActionCompletable(new MultiTaskCallback(6, this, board));
        // The executor is picked by board id. Saves and deletes for the same board therefore share
        // one executor.
        ExecutorService service = ExecutorProvider.Named.INSTANCE.executorFor(board.getId());
        Scheduler defaultScheduler = IoScheduler.DEFAULT;
        return CompletableHelper.wrap(completable.subscribeOn(new ExecutorScheduler(service)));
    }

    public CollectionCompletable deleteBoardRecords(final String boardId) {
        CollectionCompletable completable = new ActionCompletable(new ActionCallback(boardId, 6, this));
        // Same per-id executor as saveBoardRecords, so a delete is queued on the same executor as
        // saves for that board.
        ExecutorService service = ExecutorProvider.Named.INSTANCE.executorFor(boardId);
        Scheduler defaultScheduler = IoScheduler.DEFAULT;
        return CompletableHelper.wrap(completable.subscribeOn(new ExecutorScheduler(service)));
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
        // TextUtils.equals treats two nulls as equal. An unchanged id causes no disk write and no
        // duplicate BoardChangedEvent.
        if (!TextUtils.equals(remoteId, board.getRemoteId())) {
            board.setRemoteId(remoteId);
            cache.saveBoard(board);
            // The event is posted only after saveBoard succeeds. If saving throws, the board
            // already holds the new id in memory, but no event is sent.
            TrackerHolder.getInstance().post(new BoardChangedEvent(board));
        }
    }

    /**
     * Builds the upload body from the preview user mask. Only fully transparent pixels (exactly
     * Color.TRANSPARENT) become opaque white; partly transparent pixels are kept.
     */
    public static RequestBody previewToRequestBody(final Board board) {
        Bitmap src = board.getPreviewUserMask();
        // A mutable ARGB_8888 copy is required for setPixel and keeps the source bitmap unchanged.
        Bitmap userMask = src.copy(Bitmap.Config.ARGB_8888, true);

        // This makes one getPixel call per pixel. For example, a 512x512 mask costs 262144 calls.
        for (int i = 0; i < userMask.getWidth(); i++) {
            for (int j = 0; j < userMask.getHeight(); j++) {
                int color = userMask.getPixel(i, j);

                if (color == Color.TRANSPARENT) {
                    userMask.setPixel(i, j, Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
                }
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        userMask.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // The bytes are already in baos, so the copy can be recycled before building the body.
        userMask.recycle();

        return RequestBody.create(MediaType.parse("multipart/form-data"), baos.toByteArray());
    }
}
