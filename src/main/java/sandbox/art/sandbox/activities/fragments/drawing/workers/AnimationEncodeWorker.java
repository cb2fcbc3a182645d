package sandbox.art.sandbox.activities.fragments.drawing.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.boards.AnimatedFrameStore;
import app.boards.AppServices;
import app.boards.BoardsManager;
import app.core.MultiCallback;
import app.logging.Logger2;
import io.reactivex.Single;
import java.util.UUID;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Background job that encodes a personal board's frames into its anim.webp (scheduled per board as
 * unique work "ENCODE_ANIM_" + id with the board id under "BOARD_ID"). The encoding chain itself is
 * MultiCallback kind 9; this worker loads the board and waits for the chain's result.
 */
public class AnimationEncodeWorker extends Worker {
    public final Context a;
    public final BoardsManager boardsManager;
    public final AnimatedFrameStore frameStore;

    public AnimationEncodeWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.a = context.getApplicationContext();
        this.boardsManager = AppServices.getRawStore(a);
        this.frameStore = AppServices.getSyncStore(a);
    }

    /** Encodes the board's stored frames anew (the drawing screen's record button); the work's id. */
    public static UUID schedule(Context context, String boardId) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AnimationEncodeWorker.class)
                .setInputData(new Data.Builder().putString("BOARD_ID", boardId).build()).build();
        WorkManager.getInstance(context).beginUniqueWork("ENCODE_ANIM_" + boardId, ExistingWorkPolicy.REPLACE, request).enqueue();
        return request.getId();
    }

    @NonNull
    @Override
    public Result doWork() {
        String boardId = getInputData().getString("BOARD_ID");
        try {
            Board board = boardsManager.cache.loadBoard(boardId);
            Object result = ((Single) new MultiCallback(this, 9).apply(board)).blockingGet();
            return result instanceof Result ? (Result) result : Result.success();
        } catch (Exception e) {
            Logger2.log(e);
            return Result.failure();
        }
    }
}
