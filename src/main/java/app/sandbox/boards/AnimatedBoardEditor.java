/*
 * Edits a board that is shown against an animated frame. Painting writes the pixel, tints the
 * preview mask from the frame, records the change and may start a save. Unlike the base editor it
 * keeps no mistake list, and it counts painted pixels only up to eleven. save swaps out the
 * pending records, then chains three steps: an optional ResultHandler step, an ActionCallback step
 * given the copied records on the board's executor, and the repository's saveBoardRecords. Results
 * come back on the main thread. release deletes stored records for boards not meant for saving and
 * persists a custom palette.
 */
package app.sandbox.boards;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import app.boards.ActionCallback;
import app.boards.BoardsManager;
import app.boards.CommonPreferences;
import app.boards.RecordStore;
import app.callbacks.ErrorLoggingConsumer;
import app.callbacks.MultiTaskCallback;
import app.dispatch.ActionDispatcher;
import executors.BoardExecutors;
import app.graphics.ColorMath;
import app.tasks.ResultHandler;

import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.Arrays;

import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;
import sandbox.art.sandbox.utils.BoardRecorder;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.completable.CompletableFromAction;

public final class AnimatedBoardEditor extends BoardEditor {
    /**
     * Frame whose pixels show faintly in the preview mask wherever this board's own mask color is
     * -1 or 0. When null, refreshPreview does only the base refresh.
     */
    public AnimatedFrame animatedFrame;
    public final RecordStore previewStore;
    public final BoardsManager boardRepo;

    public AnimatedBoardEditor(final Board board, final BoardsManager boardRepo, final RecordStore previewStore) {
        super(board);
        this.boardRepo = boardRepo;
        this.previewStore = previewStore;
    }

    /**
     * Counts pixels with a nonzero user color, capped at 11, which is all checkCompletion's
     * more-than-10 test needs. For example, on a 100x100 board with 50 painted pixels the scan
     * stops at the eleventh and stores 11.
     */
    @Override
    public final void recalculateStats() {
        final Board.BoardContent content = this.board.getContent();
        final int height = content.getHeight();
        final int width = content.getWidth();
        int coloredPixels = 0;
        int y = 0;
        // Counting stops as soon as more than 10 painted pixels are found.
        while (y < height) {
            for (int x = 0; x < width; x++) {
                if (content.get(x, y).getUserColorIndex() != 0) {
                    ++coloredPixels;
                    if (coloredPixels > 10) {
                        // Setting y to height ends the outer loop as well, because the y++ below
                        // leaves y past height.
                        y = height;
                        break;
                    }
                }
            }
            y++;
        }
        this.board.getStat().setNonZeroPixelsColored(coloredPixels);
    }

    @Override
    public final void refreshPreview(final int x, final int y) {
        // The overlay below runs after the base refresh, so its mask write is the last one for
        // this pixel.
        super.refreshPreview(x, y);
        if (this.animatedFrame != null) {
            final Board.BoardPixel pixelSnapshot = this.board.getContent().get(x, y);
            final Board.BoardPixel pixelSnapshot2 = this.animatedFrame.getBoardContent(this.board.getPalette()).get(x, y);
            final Board board = this.board;
            final Bitmap previewUserMask = board.getPreviewUserMask();
            if (previewUserMask != null) {
                final int color = BoardPreviewGenerator.maskColor(board, pixelSnapshot);
                final int frameColor = BoardPreviewGenerator.maskColor(board, pixelSnapshot2);
                // The frame color is written with alpha 25 only when the board pixel's mask color
                // is -1 or 0 and the frame's mask color is neither. An unpainted board pixel over
                // a colored frame pixel therefore shows a faint version of that color.
                if ((color == -1 || color == 0) && frameColor != -1 && frameColor != 0) {
                    previewUserMask.setPixel(x, y, ColorMath.withAlpha(frameColor, 25));
                }
            }
        }
    }

    @Override
    public final void checkCompletion() {
        this.recalculateStats();
        // Saves once at least 320 changes are pending and more than 10 pixels are painted. Because
        // the count is capped, the second test only rules out nearly empty boards.
        if (this.pendingRecords.length >= 320 && this.board.getStat().getNonZeroPixelsColored() > 10) {
            this.save(null);
        }
    }

    @SuppressLint({"CheckResult"})
    @Override
    public final void save(final FullBoardEditor.SaveCallback saveCallback) {
        BoardRecorder.RecordedPoint[] pendingRecords;
        // The array reference is read under the lock because recordChange replaces it under the
        // same lock.
        synchronized (this.lock) {
            pendingRecords = this.pendingRecords;
        }
        // With nothing pending, no palette change and needsSave false, the callback fires at once
        // and nothing is scheduled.
        if (pendingRecords.length == 0 && !this.board.isPaletteChanged() && !this.needsSave) {
            if (saveCallback != null) {
                saveCallback.onDone();
            }
            return;
        }
        // The records are copied and the shared array is then reset to empty under the lock.
        // Changes recorded after the reset go into the next save.
        final BoardRecorder.RecordedPoint[] copy = Arrays.copyOf(pendingRecords, pendingRecords.length);
        final BoardRecorder.RecordedPoint[] pendingRecords2 = new BoardRecorder.RecordedPoint[0];
        synchronized (this.lock) {
            this.pendingRecords = pendingRecords2;
        }
        this.needsSave = false;
        Completable collectionCompletable = Completable.complete();
        // When needsSetup is set, the chain starts with a ResultHandler action on this board's
        // executor. Otherwise it starts with an already completed Completable.
        if (this.needsSetup) {
            final BoardsManager boardRepo = this.boardRepo;
            final String id = this.board.getId();
            collectionCompletable = new CompletableFromAction(new ResultHandler(10, boardRepo, id)).subscribeOn(new ExecutorScheduler(BoardExecutors.Provider.INSTANCE.forBoard(id), false)).observeOn(AndroidSchedulers.mainThread());
            // Cleared as soon as the step is built, so later saves skip it unless needsSetup is
            // set again.
            this.needsSetup = false;
        }
        // The ActionCallback step gets the copied records and runs on the executor for this
        // board's id before handing back to the main thread.
        final Completable wrap = Completable.wrap(new CompletableFromAction(new ActionCallback(8, this, copy)).subscribeOn(new ExecutorScheduler(BoardExecutors.Provider.INSTANCE.forBoard(this.board.getId()), false)).observeOn(AndroidSchedulers.mainThread()));
        // The steps run in order: the setup step, the records step, then saveBoardRecords. Both
        // handlers of the observer receive saveCallback, which is null when checkCompletion starts
        // the save.
        collectionCompletable.andThen(wrap).andThen(this.boardRepo.saveBoardRecords(this.board)).subscribe(new CallbackCompletableObserver(new ActionCallback(1, this, saveCallback), new MultiTaskCallback(7, this, saveCallback)));
    }

    @SuppressLint({"CheckResult"})
    @Override
    public final void release() {
        if (this.board == null) {
            return;
        }
        // Boards flagged notForSaving have their records deleted from both the repository and the
        // preview store.
        if (this.board.notForSaving()) {
            final String id = this.board.getId();
            // The repository deletion runs asynchronously, with ErrorLoggingConsumer as its error
            // handler and ActionDispatcher as its completion action. Nothing here waits for it.
            this.boardRepo.deleteBoardRecords(id).subscribe(new CallbackCompletableObserver(new ErrorLoggingConsumer(8), new ActionDispatcher(12)));
            this.previewStore.deleteRecords(id);
        }
        // A board using a custom palette has that palette stored as JSON under USER_PALETTE in the
        // shared preferences.
        if (this.board.isCustomPaletteUsed()) {
            final CommonPreferences commonPreferences = CommonPreferences.getInstance();
            commonPreferences.preferences.edit().putString("USER_PALETTE", commonPreferences.gson.toJson(this.board.getPalette())).apply();
        }
    }

    /**
     * Unlike the base paintPixel, this skips mistake tracking, the incremental nonzero count and
     * updateStats. Instead, checkCompletion recomputes the capped count after every write.
     */
    @Override
    public final void paintPixel(final int x, final int y, final int colorIndex) {
        final Board.BoardPixel pixelReference = this.board.getContent().get(x, y);
        // The write is guarded by the board's stat object, the same monitor the base class uses
        // for pixel and stat updates.
        synchronized (this.board.getStat()) {
            pixelReference.setUserColorIndex(colorIndex);
            pixelReference.setOverwritten(true);
        }
        this.refreshPreview(x, y);
        if (this.recordHistory) {
            this.recordChange(x, y, colorIndex);
        }
        this.checkCompletion();
        // Listeners are notified last, after the preview, history and any save have been handled.
        for (final BoardChangeListener boardChangeListener : this.listeners) {
            boardChangeListener.onBoardChanged(this.board);
        }
    }
}
