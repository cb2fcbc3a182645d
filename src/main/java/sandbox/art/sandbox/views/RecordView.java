/*
 * Replays a finished board in a view. setBoard collects the painted cells row by row and shows
 * them all. play fills amplitudeQueue with rising cell counts for tickRunnable and schedules
 * finishRunnable to tell the listener the replay ended. onDraw scales the board to fit, draws the
 * gray preview and then the first waveform.level cells in their painted colours. Everything is
 * posted to the main-thread handler, which detaching clears.
 */
package sandbox.art.sandbox.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import app.core.DeferredAction;
import app.paint.BoardPaint;
import app.record.AmplitudeQueue;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.UIEffect;

/**
 * Replays the colouring of a board: the gray preview first, then its coloured cells one step at a
 * time, each tick taken from amplitudeQueue by tickRunnable. Shows the placeholder image until a
 * board is set.
 */
public class RecordView extends View {
    /** Time between two replay steps. */
    public static final long STEP_DELAY_MS = 16L;
    /** Cells coloured per replay step. */
    public static final int CELLS_PER_STEP = 4;

    public final Context context;
    /**
     * The main looper runs the posted steps on the UI thread, the same thread as onDraw.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AmplitudeQueue amplitudeQueue = new AmplitudeQueue();
    public final Waveform waveform = new Waveform();
    public final Runnable tickRunnable = new DeferredAction(this, 8);
    /**
     * The listener is read when this runs, so one set or cleared after play still applies.
     */
    private final Runnable finishRunnable = () -> {
        if (this.listener != null) {
            this.listener.onReplayFinished();
        }
    };
    public final Paint paint = new BoardPaint(0);
    public final RectF cellRect = new RectF();
    public Board board;
    public UIEffect effect;
    public Bitmap placeholder;
    public Listener listener;
    /** The coloured cells as x, y pairs in replay order. */
    public int[] cells = new int[0];

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setPlaceholderImage(Bitmap placeholder) {
        this.placeholder = placeholder;
        invalidate();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setUIEffect(UIEffect effect) {
        this.effect = effect;
    }

    /**
     * Shows the finished board and prepares its coloured cells for a replay.
     */
    public void setBoard(Board board) {
        this.board = board;
        Board.BoardContent content = board.getContent();
        ArrayList<Integer> coloured = new ArrayList<>();
        for (int y = 0; y < content.getHeight(); y++) {
            for (int x = 0; x < content.getWidth(); x++) {
                Board.BoardPixel pixel = content.get(x, y);
                // Null cells and cells whose user colour index is 0 count as unpainted and stay
                // out of the replay.
                if (pixel != null && pixel.getUserColorIndex() > 0) {
                    coloured.add(x);
                    coloured.add(y);
                }
            }
        }
        // The pairs are copied into a plain int array for onDraw: cell i has its x at 2i and its y
        // at 2i+1.
        cells = new int[coloured.size()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = coloured.get(i);
        }
        // The level equals the cell count, so a newly set board shows fully coloured until play
        // runs.
        waveform.level = cells.length / 2;
        invalidate();
    }

    /**
     * Starts the replay from an uncoloured board; the listener hears when it ends.
     */
    public void play() {
        // Dropping earlier posts lets play restart mid-replay without an early finish from the
        // previous run.
        handler.removeCallbacks(tickRunnable);
        handler.removeCallbacks(finishRunnable);
        amplitudeQueue.clear();
        int count = cells.length / 2;
        // Entries rise by CELLS_PER_STEP, each STEP_DELAY_MS apart: 10 cells give levels 0, 4 and
        // 8, and the final entry adds 10 so the last partial step shows every cell.
        for (int level = 0; level < count; level += CELLS_PER_STEP) {
            amplitudeQueue.add(new AmplitudeQueue.Entry(level, STEP_DELAY_MS));
        }
        amplitudeQueue.add(new AmplitudeQueue.Entry(count, 0L));
        handler.post(tickRunnable);
        // The delay covers the steps plus two spare: 10 cells give 16 * (10 / 4 + 2) = 64 ms.
        handler.postDelayed(finishRunnable, STEP_DELAY_MS * (count / CELLS_PER_STEP + 2));
    }

    @Override
    protected void onDetachedFromWindow() {
        // A null token removes every pending tick and the finish callback, so none of them runs
        // after the view is detached.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (board == null) {
            if (placeholder != null && !placeholder.isRecycled()) {
                // The placeholder is stretched over the whole view, ignoring its aspect ratio.
                canvas.drawBitmap(placeholder, null, new RectF(0, 0, getWidth(), getHeight()), paint);
            }
            return;
        }
        Board.BoardContent content = board.getContent();
        // This guards the divisions by the board's width and height below.
        if (content.getWidth() == 0 || content.getHeight() == 0) {
            return;
        }
        // Cells stay square, fit both ways and are centred: a 300 x 200 view with a 30 x 10 board
        // gives cell 10, left 0 and top 50.
        float cell = Math.min(getWidth() / (float) content.getWidth(), getHeight() / (float) content.getHeight());
        float left = (getWidth() - cell * content.getWidth()) / 2.0f;
        float top = (getHeight() - cell * content.getHeight()) / 2.0f;
        // setColor in the cell loop also sets the paint's alpha, down to 0 for transparent, so the
        // alpha is restored before the preview bitmap is drawn.
        paint.setAlpha(255);
        if (board.getPreviewGray() != null) {
            canvas.drawBitmap(board.getPreviewGray(), null,
                    new RectF(left, top, left + cell * content.getWidth(), top + cell * content.getHeight()), paint);
        }
        // The clamp keeps the loop inside cells whatever value level holds.
        int shown = Math.min(waveform.level, cells.length / 2);
        for (int i = 0; i < shown; i++) {
            int x = cells[i * 2];
            int y = cells[i * 2 + 1];
            int color = board.getColorByIndex(content.get(x, y).getUserColorIndex());
            // A colour lookup that returns -1 is drawn as transparent.
            paint.setColor(color == -1 ? Color.TRANSPARENT : color);
            cellRect.set(left + x * cell, top + y * cell, left + (x + 1) * cell, top + (y + 1) * cell);
            canvas.drawRect(cellRect, paint);
        }
    }

    /**
     * The replay position: how many coloured cells are shown.
     */
    public static final class Waveform {
        public int level;
    }

    public interface Listener {
        void onReplayFinished();
    }
}
