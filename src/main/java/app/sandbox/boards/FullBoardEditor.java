/*
 * Editor whose stats are rebuilt from every pixel: numbered pixels, correctly painted pixels,
 * remaining pixels per origin color, and positions of wrong pixels. The constructor generates any
 * missing gray or mask preview and saves the board asynchronously. Outside preview-only mode it
 * also recomputes the stats. checkCompletion saves when enough changes are pending or the board is
 * solved. save hands the work to a BoardSaveTask on the board's executor.
 */
package app.sandbox.boards;

import android.annotation.SuppressLint;

import app.boards.RecordStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.core.FunctionAdapter;
import executors.BoardExecutors;
import app.saving.BoardSaveTask;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;

public class FullBoardEditor extends BoardEditor
{
    public final BoardsRepository boardsRepository;
    public final RecordStore previewStore;

    /**
     * Rebuilds all stats in one pass under the stat monitor, so code holding that monitor never
     * sees a half-built set. For example, a 2x1 board with origins 3,3 where only the first pixel
     * is painted 3 gives nonZeroPixels 2, colored 1, colorSet {3:1} and no mistakes.
     */
    @Override
    @SuppressLint("UseSparseArrays")
    public final void recalculateStats() {
        synchronized (this.board.getStat()) {
            int[] mistakeIndexes = new int[0];
            final ConcurrentHashMap<Integer, Integer> colorSet = new ConcurrentHashMap<>();
            final Board.BoardContent boardContent = this.board.getContent();
            final int height = boardContent.getHeight();
            final int width = boardContent.getWidth();
            int nonZeroPixels = 0;
            int nonZeroPixelsColored = 0;
            for (int y = 0; y < height; ++y) {
                for (int x = 0; x < width; ++x) {
                    final Board.BoardPixel pixel = boardContent.get(x, y);
                    if (pixel.getOriginColorIndex() != 0) {
                        ++nonZeroPixels;
                        // Correctly painted pixels are counted. Every other numbered pixel adds
                        // one to its origin color's remaining count in colorSet.
                        if (pixel.isOverwritten() && pixel.getOriginColorIndex() == pixel.getUserColorIndex()) {
                            ++nonZeroPixelsColored;
                        } else if (colorSet.containsKey(pixel.getOriginColorIndex())) {
                            final Integer colorFreq = colorSet.get(pixel.getOriginColorIndex());
                            colorSet.put(pixel.getOriginColorIndex(), colorFreq + 1);
                        } else {
                            colorSet.put(pixel.getOriginColorIndex(), 1);
                        }
                    }
                    // A mistake is any overwritten pixel whose user color differs from its origin.
                    // This includes origin-0 pixels given a color and painted pixels set back to
                    // 0.
                    if (pixel.isOverwritten() && pixel.getOriginColorIndex() != pixel.getUserColorIndex()) {
                        mistakeIndexes = Arrays.copyOf(mistakeIndexes, mistakeIndexes.length + 2);
                        mistakeIndexes[mistakeIndexes.length - 2] = x;
                        mistakeIndexes[mistakeIndexes.length - 1] = y;
                    }
                }
            }
            this.board.getStat().setMistakeIndexes(mistakeIndexes);
            this.board.getStat().setNonZeroPixels(nonZeroPixels);
            this.board.getStat().setNonZeroPixelsColored(nonZeroPixelsColored);
            this.board.getStat().setColorSet(colorSet);
        }
    }

    @Override
    public final void checkCompletion() {
        // Takes the record lock before the stat monitor. save below takes the record lock again,
        // which the same thread may re-enter.
        synchronized (this.lock) {
            synchronized (this.board.getStat()) {
                // Save once enough changes are pending or the board is finished without mistakes.
                if (this.pendingRecords.length >= 320 || (this.board.getStat().getNonZeroPixels() == this.board.getStat().getNonZeroPixelsColored() && countMistakes() == 0)) {
                    this.save(null);
                }
            }
        }
    }

    @Override
    public final void save(final SaveCallback saveCallback) {
        boolean needsSave = false;
        synchronized (this.lock) {
            // A board with SHARED_CONTENT counts as needing a save even when nothing is pending.
            if (this.pendingRecords.length != 0 || this.board.hasProperty(Board.Property.SHARED_CONTENT) || this.board.isPaletteChanged() || this.needsSave) {
                needsSave = true;
            }
        }
        if (!needsSave) {
            if (saveCallback != null) {
                saveCallback.onDone();
            }
            return;
        }
        // The task runs on the executor returned for this board's id, the same one the animated
        // editor's steps use.
        new BoardSaveTask(this, saveCallback).executeOnExecutor(BoardExecutors.Provider.INSTANCE.forBoard(this.board.getId()));
    }

    /**
     * Called directly by save when nothing needs saving; otherwise it is passed on to
     * BoardSaveTask.
     */
    public interface SaveCallback
    {
        void onDone();
    }

    public FullBoardEditor(final Board board, final BoardsRepository boardsRepository, final RecordStore previewStore, final boolean previewOnly) {
        super(board);
        this.boardsRepository = boardsRepository;
        this.previewStore = previewStore;

        // Preview-only editors only fill in a missing gray preview and skip the stat calculation.
        if (previewOnly) {
            if (this.board.getPreviewGray() == null) {
                final List<BoardPreviewGenerator.Type> singletonList = Collections.singletonList(BoardPreviewGenerator.Type.GRAY);
                BoardPreviewGenerator.generate(this.board, singletonList);
                // The board is saved here only when a preview was generated, so a board that
                // already has its previews is not written.
                boardsRepository.saveBoardAsync(this.board, new FunctionAdapter(12));
            }
        }
        else {
            final ArrayList<BoardPreviewGenerator.Type> list = new ArrayList<BoardPreviewGenerator.Type>();
            if (this.board.getPreviewGray() == null) {
                list.add(BoardPreviewGenerator.Type.GRAY);
            }
            if (this.board.getPreviewUserMask() == null) {
                list.add(BoardPreviewGenerator.Type.MASK);
            }
            if (list.size() > 0) {
                BoardPreviewGenerator.generate(this.board, list);
                boardsRepository.saveBoardAsync(this.board, new FunctionAdapter(12));
            }
        }
        // Preview-only editors leave whatever stats the board already carries.
        if (!previewOnly) {
            recalculateStats();
        }
    }
}
