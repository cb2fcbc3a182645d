/*
 * Turns a Board's cell grid and a shared SceneState into per-frame drawing data: cell and canvas
 * sizes, a clamped pan offset and origin, fade alphas, outline and five-cell grid line arrays,
 * edge-run rectangles, a visible cell range and per-colour number bitmaps. setBoard must run
 * first: it stores the board, precomputes filled-cell coordinates and edge runs, sizes the zoom
 * limit and label bitmaps, and only then sets ready. draw does nothing until ready is set. draw is
 * a fixed pipeline in which each step reads values that earlier steps wrote into the state, and it
 * ends by clearing the gesture flags. Subclasses reuse the static and final steps in their own
 * draw order.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.SparseArray;

import app.board.effects.FlareRenderer;
import effects.GridRenderer;
import app.board.effects.ParticleEmitter;
import app.board.effects.TextureLayouter;
import app.game.GameColors;
import app.scene.FloatBounds;
import app.scene.SceneState;

import sandbox.art.sandbox.repositories.entities.Board;

import text.TextSizeUtils;

public class BoardRenderer {

    public final GameColors host;
    public final TextureLayouter styles;
    public final GridRenderer gridRenderer;
    /**
     * Must be set before setBoard or prepare run with a board whose zoom limit exceeds 1, because
     * buildLabelBitmaps calls it without a null check.
     */
    public volatile Paint paint;
    public volatile Board board;
    /**
     * Optional effect stages; draw calls each one only when it is non-null.
     */
    public volatile FlareRenderer decorator;
    public volatile ParticleEmitter overlay;
    /**
     * Set only at the end of setBoard; draw returns early while it is false because its steps
     * dereference board.
     */
    public volatile boolean ready = false;

    public BoardRenderer(GameColors host) {
        this.host = host;

        this.styles = new TextureLayouter();
        this.gridRenderer = new GridRenderer();
    }

    /**
     * The order matters: buildLabelBitmaps sizes its cells from scale.max, which computeZoomFactor
     * sets. Both steps return early when there is no board.
     */
    public synchronized void prepare(SceneState state) {
        computeZoomFactor(state);
        buildLabelBitmaps(state);
    }

    public synchronized void draw(SceneState state) {
        if (!ready) return;

        // computeScale must precede computeCanvasSize, which reads focusX. computeCellSize must
        // precede every step that multiplies by focusY. clampPan and clampOffset then rely on the
        // new canvas size.
        computeScale(state);
        computeCanvasSize(state);
        computeCellSize(state);
        clampPan(state);
        clampOffset(state);
        computeFadeAlpha(state);
        computeAlphaHigh(state);
        buildOutlineLines(state);

        // updateBorderAlpha must run before computeVisibleBounds, which is skipped when the border
        // alpha is zero.
        updateBorderAlpha(state);
        computeVisibleBounds(state);
        transformRects(state);
        layoutLabel(state);

        state.highlighter.updateAlpha(state);

        // The grid renderer is rebuilt only on frames where the touch moved.
        if (state.touch.moved) {
            gridRenderer.build(state, this.board);
        }

        buildGridLines(state);
        styles.updateLayout(state);

        if (this.decorator != null) decorator.updateFlare(state);
        if (this.overlay != null) overlay.updateParticles(state, this.board);

        // clampOffset reads these flags earlier in the same frame; clearing them here means a flag
        // seen next frame was set after this draw.
        state.gestureFlags.scaling = false;
        state.gestureFlags.panning = false;
        state.gestureFlags.rotating = false;
        state.gestureFlags.flinging = false;
    }

    /**
     * Empty hook; HighlightRenderer overrides it to redraw its index label.
     */
    public void onDrawExtra(SceneState state) {
    }

    public synchronized void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * The steps run in dependency order. The pixel and run buffers come from the board, and the
     * zoom limit must exist before the label bitmaps are sized. ready is set last so draw, which
     * shares this lock, never runs against a half-initialised board.
     */
    public synchronized void setBoard(SceneState state, Board board) {
        this.board = board;
        styles.board = board;
        collectPixels(state);
        allocateRuns(state);
        computeZoomFactor(state);
        buildLabelBitmaps(state);

        state.highlighter.board = board;

        ready = true;
    }

    /**
     * Maps zoom fractions 0 to 0.5 onto minAlpha 127 down to 0; the int cast truncates 127.5 to
     * 127. Fraction 0.25 gives 0.5 × 127.5 = 63, and any fraction of 0.5 or more gives 0.
     */
    public static void computeFadeAlpha(SceneState state) {
        float progress = state.scale.fraction();
        float phaseEnd = 0.5f;
        float normalized = Math.min(0.5f, Math.max(0.f, (progress - 0.f)));
        state.minAlpha = (int) ((1.f - (normalized / phaseEnd)) * (255.f / 2.f));
    }

    /**
     * maxAlpha stays 0 up to fraction 0.3, then rises linearly and reaches 255 at fraction 1.0.
     * Fraction 0.65 gives round(0.35 / 0.7 × 255) = 128. A zero result makes both line builders
     * skip.
     */
    public static void computeAlphaHigh(SceneState state) {
        float eased = Math.max(0.f, (state.scale.fraction() - 0.3f));
        state.maxAlpha = Math.round((eased / 0.7f) * 255.f);
    }

    /**
     * Keeps the pan offset within half of the canvas overhang on each axis, and forces it to 0 on
     * any axis where the canvas fits. Nothing is clamped during a drag while not ready, or while
     * animation bounds are pending. Example: a viewport 1000 wide and a canvas 1400 wide give
     * limitX -200, so offsetX is held in [-200, 200].
     */
    public static void clampPan(SceneState state) {
        boolean cannotPan = state.dragging && !state.ready;
        if ((cannotPan) || state.bounds != null) return;

        float finalX = state.offset.offsetX;
        float limitX = state.pixelCache.width > state.scrollOffset.pointX
                ? (state.scrollOffset.pointX - state.pixelCache.width) / 2.f
                : 0.f;

        if (finalX < limitX) finalX = limitX;
        if (finalX > -limitX) finalX = -limitX;

        float finalY = state.offset.offsetY;
        float limitY = state.pixelCache.height > state.scrollOffset.pointY
                ? (state.scrollOffset.pointY - state.pixelCache.height) / 2.f
                : 0.f;

        if (finalY < limitY) finalY = limitY;
        if (finalY > -limitY) finalY = -limitY;

        state.offset.offsetX = finalX;
        state.offset.offsetY = finalY;
    }

    // Moves the canvas origin: follows the zoom gesture focus while dragging, otherwise recenters
    // (or records the bounds to animate towards once the offset was changed).
    public static void clampOffset(SceneState state) {
        // Origin that centres the canvas in the viewport; it is negative when the canvas is larger
        // than the viewport.
        float left = (state.scrollOffset.pointX - state.pixelCache.width) / 2.f;
        float top = (state.scrollOffset.pointY - state.pixelCache.height) / 2.f;

        boolean isFlying = state.dragging && !state.ready;
        boolean shouldFly = isFlying || state.bounds == null;
        // A frame that only pans or flings leaves the origin alone; scaling or rotation lets it
        // through.
        boolean gesturesAllowed = (!state.gestureFlags.panning && !state.gestureFlags.flinging)
                || state.gestureFlags.scaling || state.gestureFlags.rotating;
        if (!shouldFly || !gesturesAllowed) return;

        Float xFly;
        Float yFly;
        if (isFlying) {
            float focusX = state.scale.gestureFocusX;
            // Distance from the canvas origin to the gesture focus. Scaling it by current/previous
            // and subtracting the focus keeps the content under the focus in place. Example:
            // origin 0, focus 100 and ratio 2 give xFly -100.
            float fX = -state.pixelCache.left + focusX;
            float fY = -state.pixelCache.top + state.scale.gestureFocusY;
            float newZoom = state.scale.current / state.scale.previous;
            xFly = null;
            float newY = 0.0f;

            if (newZoom > 0) {
                xFly = -(fX * newZoom - focusX);
                yFly = -(fY * newZoom - state.scale.gestureFocusY);

                float newX;
                // A new offset is derived from xFly and left only when the canvas is wider than
                // the viewport, and a change from xFly during that derivation sets dirty. A canvas
                // that fits gets offset 0.
                if (state.pixelCache.width > state.scrollOffset.pointX) {
                    float X = state.offset.offsetX;
                    float newTX = xFly;

                    if (left > X - newTX) newTX -= left - X - newTX;
                    float rest = left - newTX;
                    if (-left < rest) newTX += rest + left;
                    newX = left - newTX;
                    if (newTX > 0.0f) newX -= newTX / 2.0f;
                    if (Float.compare(xFly, newTX) != 0) state.dirty = true;
                } else {
                    newX = 0.0f;
                }
                // Vertical counterpart of the step above; newY stays 0 when the canvas fits
                // vertically.
                if (state.pixelCache.height > state.scrollOffset.pointY) {
                    float Y = state.offset.offsetY;
                    float nTY = yFly;
                    if (top > Y - nTY) nTY -= top - Y - nTY;
                    float rest = top - nTY;
                    if (-top < rest) nTY += rest + top;
                    float shifted = top - nTY;
                    newY = nTY > 0.0f ? shifted - nTY / 2.0f : shifted;
                    if (Float.compare(yFly, nTY) != 0) state.dirty = true;
                }
                state.offset.offsetX = newX;
                state.offset.offsetY = newY;
            } else {
                // A non-positive scale ratio leaves both the origin and the offset untouched.
                yFly = null;
            }
        } else {
            // Target origin: the centred position shifted by the pan offset.
            float fX = left - state.offset.offsetX;
            float fY = top - state.offset.offsetY;

            if (state.dirty && state.bounds == null) {
                state.bounds = new FloatBounds(state.pixelCache.left, fX, state.pixelCache.top, fY);
                return;
            }
            xFly = fX;
            yFly = fY;
        }
        // The origin takes the focus-anchored values, not the offset-limited ones computed above.
        if (xFly != null) {
            state.pixelCache.left = xFly;
            state.pixelCache.top = yFly;
        }
    }

    /**
     * focusX is the cell size at zoom 1: the largest cell size that lets the whole board fit the
     * viewport. Example: a 1000×1000 viewport and a 100×50 board give min(10, 20) = 10.
     */
    public final void computeScale(SceneState state) {
        final Board.BoardContent content = board.getContent();
        final float widthFit = state.scrollOffset.pointX / (float) content.getWidth();
        final float heightFit = state.scrollOffset.pointY / (float) content.getHeight();
        state.focusX = Math.min(widthFit, heightFit);
    }

    /**
     * Border alpha ramps from 0 at zoom fraction 0.3 to 255 at fraction 0.5, then stays at 255.
     * Fraction 0.4 gives about 128.
     */
    public static void updateBorderAlpha(SceneState state) {
        float linearProgress = Math.min(0.19999999f, Math.max(0.f, (state.scale.fraction() - 0.3f))) / 0.19999999f;
        state.renderBuffers.alpha = Math.round(linearProgress * 255.f);
    }

    /**
     * Builds cell borders as four floats (x0, y0, x1, y1) per segment, with all vertical lines
     * first and all horizontal ones after, stored in rowHeights. Rows and columns are recovered
     * from the canvas size, and the +1 adds the closing edge. A 10×5 board therefore yields 11
     * vertical and 6 horizontal segments, 68 floats. When maxAlpha is 0 the previous array is
     * kept.
     */
    public static void buildOutlineLines(SceneState state) {
        boolean hidden = state.maxAlpha == 0;
        if (hidden) return;

        final int rows = Math.round(state.pixelCache.height / state.focusY) + 1;
        final int cols = Math.round(state.pixelCache.width / state.focusY) + 1;

        float[] outlines = new float[4 * (rows + cols)];
        final int max = Math.max(rows, cols);

        for (int i = 0; i < max; i++) {
            if (i < cols) {
                float x = state.pixelCache.left + (i * state.focusY);
                float y0 = state.pixelCache.top;
                float y1 = state.pixelCache.top + state.pixelCache.height;

                outlines[i * 4 + 0] = x;
                outlines[i * 4 + 1] = y0;
                outlines[i * 4 + 2] = x;
                outlines[i * 4 + 3] = y1;
            }
            if (i < rows) {
                float y = state.pixelCache.top + (i * state.focusY);
                float x0 = state.pixelCache.left;
                float x1 = state.pixelCache.left + state.pixelCache.width;

                // Horizontal segments start after the cols vertical ones.
                outlines[((cols) * 4) + (i * 4) + 0] = x0;
                outlines[((cols) * 4) + (i * 4) + 1] = y;
                outlines[((cols) * 4) + (i * 4) + 2] = x1;
                outlines[((cols) * 4) + (i * 4) + 3] = y;
            }
        }
        state.rowHeights = outlines;
    }

    /**
     * Emits every fifth interior border line (indices 5, 10, … below the count) into columnWidths,
     * verticals first, then horizontals. It runs only while zooming and while maxAlpha is
     * non-zero. Example: 12 columns give vertical lines at 5 and 10; the outer edges are never
     * included.
     */
    public static void buildGridLines(SceneState state) {
        boolean hide = !state.zooming || state.maxAlpha == 0;
        if (hide) return;

        final int rows = Math.round(state.pixelCache.height / state.focusY);
        final int cols = Math.round(state.pixelCache.width / state.focusY);

        // Slots are reserved for count / 5 lines per axis; idx fills them from the start.
        float[] lines = new float[4 * (rows / 5 + cols / 5)];
        int idx = 0;

        int v = 5;
        while (v < cols) {
            float x = state.pixelCache.left + (v * state.focusY);
            float y0 = state.pixelCache.top;
            float y1 = state.pixelCache.top + state.pixelCache.height;

            lines[idx++] = x;
            lines[idx++] = y0;
            lines[idx++] = x;
            lines[idx++] = y1;

            v += 5;
        }

        int h = 5;
        while (h < rows) {
            float y = state.pixelCache.top + (h * state.focusY);
            float x0 = state.pixelCache.left;
            float x1 = state.pixelCache.left + state.pixelCache.width;

            lines[idx++] = x0;
            lines[idx++] = y;
            lines[idx++] = x1;
            lines[idx++] = y;

            h += 5;
        }

        state.columnWidths = lines;
    }

    /**
     * Converts each edge run from cell units to screen pixels using the current origin and cell
     * size, four values per run. The results go into runRects, which allocateRuns sized to match.
     * Example: run (2, 3, 5, 3) with origin (0, 0) and cell size 10 becomes (20, 30, 50, 30).
     */
    public static void transformRects(SceneState state) {
        for (int p = 0, e = state.renderBuffers.runs.length / 4; p < e; p++) {
            int i = p * 4;
            int x1 = state.renderBuffers.runs[i];
            int y1 = state.renderBuffers.runs[i + 1];
            int x2 = state.renderBuffers.runs[i + 2];
            int y2 = state.renderBuffers.runs[i + 3];

            float startXPx = state.pixelCache.left + x1 * state.focusY;
            float startYPx = state.pixelCache.top + y1 * state.focusY;
            float endXPx = startXPx + (x2 - x1) * state.focusY;
            float endYPx = startYPx + (y2 - y1) * state.focusY;

            state.renderBuffers.runRects[i] = startXPx;
            state.renderBuffers.runRects[i + 1] = startYPx;
            state.renderBuffers.runRects[i + 2] = endXPx;
            state.renderBuffers.runRects[i + 3] = endYPx;
        }
    }

    /**
     * focusY is the on-screen cell size: the fit size times the current zoom. A fit size of 10 at
     * zoom 2.5 gives 25.
     */
    public final void computeCellSize(SceneState state) {
        final Board.BoardContent content = board.getContent();
        final float widthFit = state.scrollOffset.pointX / (float) content.getWidth();
        final float heightFit = state.scrollOffset.pointY / (float) content.getHeight();

        final float fit = Math.min(widthFit, heightFit);
        state.focusY = (float) ((double) (fit * state.scale.current));
    }

    /**
     * The result equals the cell count times focusY, since focusX holds the same fit size.
     */
    public final void computeCanvasSize(SceneState state) {
        final Board.BoardContent content = board.getContent();
        state.pixelCache.width = content.getWidth() * state.focusX * state.scale.current;
        state.pixelCache.height = content.getHeight() * state.focusX * state.scale.current;
    }

    /**
     * Makes two passes over the board. The first counts cells with a non-zero origin colour index
     * (0 counts as empty). The second stores each such cell's column and row as a pair, so the
     * buffer is exactly 2 × count long. pixelPositions is allocated at the same length but is not
     * filled here.
     */
    public final void collectPixels(SceneState state) {
        final Board.BoardContent content = board.getContent();

        final int width = content.getWidth();
        final int height = content.getHeight();

        int count = 0;

        for (int l = 0; l < height; l++) {
            for (int k = 0; k < width; k++) {
                if (content.get(k, l).getOriginColorIndex() != 0) count++;
            }
        }

        int[] buffer = new int[2 * count];
        int idx = 0;

        for (int l = 0; l < height; l++) {
            for (int k = 0; k < width; k++) {
                if (content.get(k, l).getOriginColorIndex() != 0) {
                    buffer[idx++] = (k);
                    buffer[idx++] = (l);
                }
            }
        }

        state.renderBuffers.pixelCoords = buffer;
        state.renderBuffers.pixelPositions = new float[2 * count];
    }

    /**
     * Runs scanRuns twice over all colours: once to count segments, then to write them into an
     * array sized 4 × count. The counter lives in a one-element array because lambdas can only
     * capture effectively final locals. It is reset to 0 before the second pass, whose order
     * matches the first because the board is unchanged.
     */
    public final void allocateRuns(SceneState state) {
        final Board.BoardContent content = board.getContent();
        final int[] runs = new int[1];

        scanRuns(content, (x0, y0, x1, y1) -> {
            ++runs[0];
        }, null);

        final int size = 4 * runs[0];
        int[] buffer = new int[size];
        runs[0] = 0;

        scanRuns(content, (x0, y0, x1, y1) -> {
            int i = 4 * nextIndex(runs);
            buffer[i++] = x0;
            buffer[i++] = y0;
            buffer[i++] = x1;
            buffer[i++] = y1;
        }, null);

        state.renderBuffers.runs = (buffer);
        state.renderBuffers.runRects = new float[size];
    }

    /**
     * scale.max is the zoom at which a cell equals the viewport divided by tapCount (taking the
     * smaller axis), relative to the fit size. Example: a 1000×1000 viewport, tapCount 20 and a
     * 100×100 board give 50 / 10 = 5.
     */
    public final void computeZoomFactor(SceneState state) {
        if (board == null) return;

        final Board.BoardContent content = board.getContent();
        if (content == null) return;

        final float widthFit = state.scrollOffset.pointX / (float) state.tapCount;
        final float heightFit = state.scrollOffset.pointY / (float) state.tapCount;
        final float refSize = Math.min(widthFit, heightFit);

        final float maxWidth = state.scrollOffset.pointX / (float) content.getWidth();
        final float maxHeight = state.scrollOffset.pointY / (float) content.getHeight();
        final float maxSize = Math.min(maxWidth, maxHeight);
        state.scale.max = refSize / maxSize;
    }

    /**
     * Renders one square bitmap per palette colour showing its index number, keyed by that index
     * in a SparseArray. The side is the cell size at maximum zoom, and the text is sized so "99"
     * fits a half-cell box. Nothing is built for an empty board, when the zoom limit is 1 or less,
     * or when the side rounds to 0; any earlier bitmaps then stay in place.
     */
    public final void buildLabelBitmaps(SceneState state) {
        if (board == null) {
            return;
        }

        final Board.BoardContent content = board.getContent();
        if (content == null) {
            return;
        }

        final int viewportWidth = content.getWidth();
        final int viewportHeight = content.getHeight();

        if (viewportWidth != 0 && viewportHeight != 0) {
            if (state.scale.max <= 1.0f) {
                return;
            }
            final float widthFit = state.scrollOffset.pointX / (float) viewportWidth;
            final float heightFit = state.scrollOffset.pointY / (float) viewportHeight;
            final float baseZoom = Math.min(widthFit, heightFit);
            final int cellSize = Math.round(baseZoom * state.scale.max);
            final boolean visible = cellSize != 0;
            if (!visible) {
                return;
            }

            paint.setColor(host.numbersColor);
            final float padding = 0.5f * (float) cellSize;
            final float textSize = TextSizeUtils.fitTextSize(paint, padding, padding, "99");
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);

            final float descent = paint.descent();
            final float ascent = paint.ascent();
            // The text baseline is y = cellSize + ascent + descent. With cell 40, ascent -10 and
            // descent 3, that is 33.
            final float baseline = ascent + descent;

            Canvas canvasView = new Canvas();
            final SparseArray<Bitmap> bitmaps = new SparseArray<>();

            for (int i = 0; i < board.getPalette().size(); i++) {
                final Board.PaletteColor color = board.getPalette().get(i);

                final Bitmap bitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);

                canvasView.setBitmap(bitmap);
                canvasView.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
                final String label = String.valueOf(color.getIndex());

                // Integer division: an odd cell size centres the text half a pixel to the left.
                final float x = (float) (cellSize / 2);
                final float y = baseline + (float) cellSize;

                canvasView.drawText(label, 0, label.length(), x, y, this.paint);

                bitmaps.put(color.getIndex(), bitmap);
            }

            state.renderBuffers.bitmaps = bitmaps;
        }
    }

    /**
     * Receives one edge segment in cell units: a horizontal segment has y0 == y1, a vertical one
     * has x0 == x1.
     */
    public interface RectConsumer {
        void onRect(int x0, int y0, int x1, int y1);
    }

    /**
     * Post-increment on the shared counter: returns the current value and stores value + 1.
     */
    private static int nextIndex(int[] run) {
        int n = run[0];
        int[] runArr = run;
        runArr[0] = n + 1;
        return n;
    }

    // Reports every horizontal and vertical run of cell edges that border a filled cell
    // (optionally only cells whose color index does not exceed limitColor).
    public static void scanRuns(Board.BoardContent board, RectConsumer writer, Integer limitColor) {
        // Line index x runs up to the larger dimension inclusive, so the last row and last column
        // edges are both reached. The bounds checks make the extra iterations on the shorter axis
        // emit nothing.
        final int maxDim = Math.max(board.getHeight(), board.getWidth());

        int runStart = -1;
        int verticalStartY = -1;

        int x = 0;
        int y = 0;

        for (x = 0; x <= maxDim; x++) {

            // Horizontal edge at row line x: column y is covered when the cell below (row x) or
            // the cell above (row x - 1) is filled. The x checks run before get, so no
            // out-of-range cell is read.
            for (y = 0; y < board.getWidth(); y++) {
                boolean cellValid = x < board.getHeight()
                        && board.get(y, x) != null
                        && board.get(y, x).getOriginColorIndex() != 0
                        && (limitColor == null || board.get(y, x).getOriginColorIndex() <= limitColor);

                boolean needsRightBoundary = x > 0
                        && x <= board.getHeight()
                        && board.get(y, x - 1) != null
                        && board.get(y, x - 1).getOriginColorIndex() != 0
                        && (limitColor == null || board.get(y, x - 1).getOriginColorIndex() <= limitColor);

                // Example: a single filled cell at column 2, row 3 yields (2,3,3,3), (2,4,3,4),
                // (2,3,2,4) and (3,3,3,4), which are its four sides.
                if (cellValid || needsRightBoundary) {
                    if (runStart == -1) runStart = y;
                } else if (runStart != -1) {
                    writer.onRect(runStart, x, y, x);
                    runStart = -1;
                }
            }

            // A run that reaches the last column is closed at y == width.
            if (runStart != -1) {
                writer.onRect(runStart, x, y, x);
                runStart = -1;
            }

            // Vertical edge at column line x, using the same rule with the cell to the right
            // (column x) or to the left (column x - 1).
            for (y = 0; y < board.getHeight(); y++) {

                boolean cellValid = x < board.getWidth()
                        && board.get(x, y) != null
                        && board.get(x, y).getOriginColorIndex() != 0
                        && (limitColor == null || board.get(x, y).getOriginColorIndex() <= limitColor);

                boolean needsBottomBoundary = x > 0
                        && x <= board.getWidth()
                        && board.get(x - 1, y) != null
                        && board.get(x - 1, y).getOriginColorIndex() != 0
                        && (limitColor == null || board.get(x - 1, y).getOriginColorIndex() <= limitColor);

                if (cellValid || needsBottomBoundary) {
                    if (verticalStartY == -1) verticalStartY = y;
                } else if (verticalStartY != -1) {
                    writer.onRect(x, verticalStartY, x, y);
                    verticalStartY = -1;
                }
            }

            if (verticalStartY != -1) {
                writer.onRect(x, verticalStartY, x, y);
                verticalStartY = -1;
            }
        }
    }

    /**
     * Column and row of a screen point, plus its 0..1 position inside that cell.
     */
    public static final class CellPosition {
        public int x;
        public int y;
        public float fractionX;
        public float fractionY;

        public CellPosition(int col, int row, float xfrac, float yfrac) {
            this.x = col;
            this.y = row;
            this.fractionX = xfrac;
            this.fractionY = yfrac;
        }
    }

    /**
     * The int cast truncates toward zero while the fraction uses floor. A point a quarter cell
     * left of the canvas (cellX -0.25) therefore gives column 0 with fraction 0.75.
     */
    public static CellPosition toCell(SceneState state, float x, float y) {
        float cellX = (x - state.pixelCache.left) / state.focusY;
        float cellY = (y - state.pixelCache.top) / state.focusY;
        return new CellPosition((int) cellX, (int) cellY, (float) (cellX - Math.floor(cellX)), (float) (cellY - Math.floor(cellY)));
    }

    /**
     * Places a square marker of side translateY centred on cell (viewWidth, viewHeight): zoom is
     * its left edge and translateX its top. Each unit of velocity grows the side by 4 cells and
     * lowers activePointers from 255. Example: cell 20, origin 0, viewWidth 3 and velocity 0 give
     * side 20 and zoom 60. Velocity 0.25 gives side 40 and activePointers 191.
     */
    public final void layoutLabel(SceneState state) {
        if (state.viewport == null) return;

        state.viewport.translateY = state.focusY + (4.f * state.focusY * state.viewport.velocity);
        state.viewport.zoom = ((state.focusY + (state.pixelCache.left + ((float) state.viewport.viewWidth * state.focusY))) - (state.focusY / 2.f)) - (state.viewport.translateY / 2.f);
        state.viewport.translateX = ((state.focusY + (state.pixelCache.top + ((float) state.viewport.viewHeight * state.focusY))) - (state.focusY / 2.f)) - (state.viewport.translateY / 2.f);

        state.viewport.pressedCount = host.mistakeColor;
        state.viewport.activePointers = (int) (255.f * (1.f - state.viewport.velocity));
    }

    /**
     * Works out the cell range visible in the viewport, padded by one cell and clamped to the
     * board. touchPoint is the first column and row, lastTouchPoint the end. Example: origin -35
     * and cell size 10 put column 3 at the left edge, so touchPoint.x = 2.
     */
    public final void computeVisibleBounds(SceneState state) {
        if (state.renderBuffers.alpha == 0) return;

        final float pxX = 0.f;
        final float pxY = 0.f;

        final CellPosition left = toCell(state, pxX, pxY);
        final CellPosition right = toCell(state, pxX + state.scrollOffset.pointX, pxY + state.scrollOffset.pointY);

        state.touchPoint = new PointF(Math.max(left.x - 1, 0), Math.max(left.y - 1, 0));
        final Board.BoardContent content = board.getContent();
        state.lastTouchPoint = new PointF(Math.min(right.x + 1, content.getWidth()), Math.min(right.y + 1, content.getHeight()));
    }

}
