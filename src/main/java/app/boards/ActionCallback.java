/*
 * Bundles many small callbacks into one object: each interface method casts first and second to
 * the types it needs and, for most methods, picks its action by kind. The same kind means
 * different things under different interfaces, so kind 0 saves a remote id in accept(Object) but
 * runs SQL in apply. onRect, the two-argument accept and onResult ignore kind and always treat
 * first and second as one fixed pair of types. A kind paired with fields of the wrong types fails
 * with a ClassCastException when the method runs.
 */
package app.boards;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import androidx.sqlite.db.SupportSQLiteDatabase;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;

import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.api.models.SubmissionResponseModel;
import sandbox.art.sandbox.events.BoardStorageEvent;
import sandbox.art.sandbox.events.StorageEvent;
import sandbox.art.sandbox.repositories.RecordsRepositoryException;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import sandbox.art.sandbox.services.SBFirebaseMessagingService;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;
import sandbox.art.sandbox.utils.BoardRecorder;
import sandbox.art.sandbox.views.LottieButton;

import app.boards3.RefreshRunnable;
import app.callbacks.MultiTaskCallback;
import app.bootstrap.TrackerHolder;
import auth.ProfileFragmentBase;
import app.render.BoardRenderer;
import app.sandbox.boards.AnimatedBoardEditor;
import app.sandbox.boards.CachedBoardPreview;
import app.sandbox.boards.FullBoardEditor;
import app.store.EffectStore;

public final class ActionCallback implements Consumer,
    ResultCallback, Action, BiConsumer, BoardRenderer.RectConsumer, Function {
    /**
     * Selects the branch in accept(Object), apply and run; a kind not matched there falls to that
     * method's default branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public ActionCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(Object value) throws IOException, BoardsRepositoryException {
        switch (kind) {
            case 0: {
                BoardsManager boardsManager = (BoardsManager) first;
                Board board = (Board) second;
                // value is the submission response, and BoardsManager records its remote id on
                // board.
                boardsManager.saveRemoteId((SubmissionResponseModel) value, board);
                return;
            }
            case 1: {
                FullBoardEditor.SaveCallback saveCallback = (FullBoardEditor.SaveCallback) second;

                // A null callback is allowed and simply skipped.
                if (saveCallback != null) {
                    saveCallback.onDone();
                }
                return;
            }
            default: {
                // Any kind other than 0 and 1 lands here, so an unknown kind notifies a preview
                // instead of failing.
                SBFirebaseMessagingService remoteMessagingService
                    = (SBFirebaseMessagingService) first;
                CachedBoardPreview cachedBoardPreview = (CachedBoardPreview) second;
                SBFirebaseMessagingService.notifyPreview(remoteMessagingService, cachedBoardPreview);
                return;
            }
        }
    }

    @Override
    public Object apply(Object value) throws IOException {
        switch (kind) {
            case 0:
                ((SupportSQLiteDatabase) value).execSQL((String) first, ((Object[]) second));
                return null;
            case 7: {
                SuggestionLoader imageStore = (SuggestionLoader) second;
                String url = (String) first;
                ResponseBody body = (ResponseBody) value;
                EffectStore storage = imageStore.client;
                InputStream stream = body.byteStream();
                File file = storage.fileFor(url);
                // The target path stays locked while the downloaded body is written.
                storage.locks.lock(String.valueOf(file));
                try {
                    FileUtils.copyInputStreamToFile(stream, storage.fileFor(url));
                } finally {
                    // Unlocking in finally means a copy that throws does not leave the path
                    // locked.
                    storage.locks.unlock(String.valueOf(file));
                }
                // The write has already finished synchronously here, so the returned Completable
                // carries no further work.
                return Completable.complete();
            }
            default: {
                // Kinds other than 0 and 7 return whatever preparePreview yields for the cached
                // preview.
                SBFirebaseMessagingService remoteMessagingService
                    = (SBFirebaseMessagingService) first;
                CachedBoardPreview cachedBoardPreview = (CachedBoardPreview) second;
                return remoteMessagingService.preparePreview(cachedBoardPreview);
            }
        }
    }

    @Override
    public void onRect(int x, int y, int width, int height) {
        // Appends one rectangle as four ints starting at slot index[0]: with index[0] == 2, x, y,
        // width and height go to tempQuads[8..11] and index[0] becomes 3. tempQuads must hold four
        // ints for each rectangle reported, or the write throws ArrayIndexOutOfBoundsException.
        int[] tempQuads = (int[]) first;
        int[] index = (int[]) second;
        tempQuads[index[0] * 4] = x;
        tempQuads[index[0] * 4 + 1] = y;
        tempQuads[index[0] * 4 + 2] = width;
        tempQuads[index[0] * 4 + 3] = height;
        index[0]++;
    }

    @Override
    public void run() throws RecordsRepositoryException {
        switch (kind) {
            case 3: {
                RecordFragment recordFragment = (RecordFragment) first;
                LottieButton recordButton = (LottieButton) second;
                // The refresh runs 500 ms later on the fragment's handler, while the button update
                // happens now.
                recordFragment.handler.postDelayed(new RefreshRunnable(recordFragment, 1), 500L);
                recordFragment.buttonController.update(recordButton);
                break;
            }
            case 6:
                BoardsManager boardsManager = (BoardsManager) second;
                String boardKey = (String) first;
                // The key leaves the in-memory cache before the REMOVE event is posted, so the
                // cache already lacks it when the event goes out.
                boardsManager.cache.remove(boardKey);
                TrackerHolder.getInstance().post(new BoardStorageEvent(
                    boardKey, StorageEvent.Action.REMOVE));
                break;
            default:
                // Default branch: stores the recorded points for the editor's current board.
                AnimatedBoardEditor boardEditor = (AnimatedBoardEditor) first;
                BoardRecorder.RecordedPoint[] points = (BoardRecorder.RecordedPoint[]) second;
                boardEditor.previewStore.saveBoardRecords(boardEditor.board, points);
                break;
        }
    }

    /**
     * Same fields with the arguments in another order; here first is always a String.
     */
    public ActionCallback(String first, int kind, Object second) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    @Override
    public void accept(Object value, Object value2) {
        ProfileFragmentBase fragment = (ProfileFragmentBase) first;
        Handler handler = (Handler) second;

        // Both arguments are ignored; passing null to removeCallbacksAndMessages drops every
        // pending callback and message on the handler before the fragment is made cancelable again
        // and its progress view hidden.
        handler.removeCallbacksAndMessages(null);

        fragment.setCancelable(true);
        fragment.binding.progressView.setVisibility(View.GONE);
    }

    @Override
    public void onResult(Throwable throwable, Object result) {
        CollectionChoiceActivity activity = (CollectionChoiceActivity) first;
        BoardCollection collection = (BoardCollection) second;
        Board board = (Board) result;

        // An error and a null board both end in the default error text.
        if (throwable != null || board == null) {
            activity.showError(activity.getResources()
                .getString(sandbox.art.sandbox.R.string.default_error_text));
        } else {
            // The gray preview is generated first, then the board is saved with a
            // MultiTaskCallback holding the activity and the target collection.
            BoardPreviewGenerator.generate(board, Collections.singletonList(
                BoardPreviewGenerator.Type.GRAY));
            activity.boardRepository.saveBoard(board, new MultiTaskCallback(0,
                    activity, collection));
        }
    }
}
