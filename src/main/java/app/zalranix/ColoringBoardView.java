/*
 * Renders the coloring board and turns taps into flood fills. Each drawBoard call takes the next
 * queued SceneState, or the last one drawn, and paints layers from bottom to top: the gray
 * preview, unfilled color tiles, grid, highlights, fill helper circles, magnifier, mask and
 * ripples. A repeated tap on the same cell of the selected color, or a pointer inside the fill
 * helper's hit circle, calls fillAt. fillAt finds the connected area and writes it into the bound
 * BoardEditor under that editor's lock. initRenderer builds the renderers and animators and reads
 * the preferences, bindController swaps the board and refreshes the mistake blink, and
 * clearOverlays tears down the fill helper scene.
 */
package app.zalranix;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.Scroller;

import app.animation.fragments.BoardLoadCallback;
import app.animation.fragments.GameScreenListener;
import app.board.transition.MultiUpdateListener;
import app.boards.CommonPreferences;
import app.bootstrap.App;
import app.bootstrap.TrackerHolder;
import app.effects.RipplePainter;
import app.fill.FloodFill;
import app.game.BaseCell;
import app.game.GameColors;
import app.logging.Logger2;
import app.render.BoardRenderer;
import app.render.BoardRenderer.CellPosition;
import app.renderer.MagnifierRenderer;
import app.renderer.MaskLayerRenderer;
import app.sandbox.boards.BoardChangeListener;
import app.sandbox.boards.BoardEditor;
import app.sandbox.boards.GdprSettings;
import app.scene.SceneState;
import app.scene.ViewTransform;
import app.graphics.ColorMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import sandbox.art.sandbox.events.PutPixelEvent;
import sandbox.art.sandbox.game.scene.GameSceneFillHelper;
import sandbox.art.sandbox.game.scene.SceneHolder;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Board.BoardContent;
import sandbox.art.sandbox.repositories.entities.Board.BoardPixel;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;
import sandbox.art.sandbox.utils.BoardRecorder;

public class ColoringBoardView extends ZalraNixView {

    /**
     * Fill helper colors: COLOR_PRIMARY fills the disc and COLOR_SECONDARY strokes the rings.
     */
    public final int COLOR_PRIMARY = Color.parseColor("#007AFF");
    public final int COLOR_SECONDARY = Color.parseColor("#0060C9");
    /**
     * Used only for the fill helper circles, so their style changes leave the shared paint alone.
     */
    public final SmoothPaint circlePaint = new SmoothPaint();
    /**
     * Built lazily by drawMaskLayer and reset to null by bindController.
     */
    public MaskLayerRenderer previewPainter;
    /**
     * Exists only while the frame's state is scrolling, and is dropped on the first frame that is
     * not.
     */
    public MagnifierRenderer wavePainter;
    /**
     * Created the first time a frame has a fillQueue and not cleared here.
     */
    public RipplePainter ripplePainter;
    /**
     * Created by initRenderer only when the fill helper is enabled; clearOverlays stops its work.
     */
    public SceneHolder fillHelperScene;
    /**
     * Cell under the latest onPointerMoved; onTouchDown compares the tapped cell with it.
     */
    public CellPosition selectedPixel;
    /**
     * Read from the double_tap_mode preference, default 2. A value of 0 turns off repeat-tap
     * filling, 2 is also passed to FloodFill as its third argument, and 1 or 2 allow the fill
     * helper.
     */
    public int doubleTapMode;

    public ColoringBoardView(Scroller scroller, GdprSettings settings, GameColors colors) {
        super(scroller, settings, colors);
    }

    @Override
    public final void clearOverlays() {
        // Parent overlays are cleared first, then the fill helper scene's pending messages and
        // animators.
        super.clearOverlays();
        SceneHolder scene = fillHelperScene;
        if (scene != null) {
            scene.handler.removeCallbacksAndMessages(null);
            AnimatorSet appearAnimator = scene.appearAnimator;
            if (appearAnimator != null) {
                // Listeners are removed before cancel, so no end or cancel callback runs on a
                // scene that is being torn down.
                appearAnimator.removeAllListeners();
                appearAnimator.cancel();
            }
            AnimatorSet wavesAnimator = scene.wavesAnimator;
            if (wavesAnimator != null) {
                wavesAnimator.removeAllListeners();
                wavesAnimator.cancel();
            }
            ValueAnimator radiusAnimator = scene.radiusAnimator;
            if (radiusAnimator != null) {
                radiusAnimator.removeAllListeners();
                radiusAnimator.removeAllUpdateListeners();
                radiusAnimator.cancel();
            }
            ValueAnimator outerWaveAnimator = scene.outerWaveAnimator;
            if (outerWaveAnimator != null) {
                outerWaveAnimator.removeAllListeners();
                outerWaveAnimator.removeAllUpdateListeners();
                outerWaveAnimator.cancel();
            }
            ValueAnimator innerWaveAnimator = scene.innerWaveAnimator;
            if (innerWaveAnimator != null) {
                innerWaveAnimator.removeAllListeners();
                innerWaveAnimator.removeAllUpdateListeners();
                innerWaveAnimator.cancel();
            }
            // Dropping these references detaches the scene from the fill helper and from this
            // view.
            scene.fillHelper = null;
            scene.view = null;
        }
    }

    /**
     * Switches to a different {@link BoardEditor}, registers a listener on it and
     * synchronizes the mistake highlight and UI state.
     *
     * @param ctl The new board editor.
     */
    @Override
    public final void bindController(BoardEditor ctl) {
        controller = ctl;
        previewPainter = null;
        // Swap the hit-testing renderer to the incoming board
        hitTester.setBoard(state, ctl.board);
        BoardLoadCallback initialExam = new BoardLoadCallback(this, 1);
        ctl.listeners.add(initialExam);
        // May end or start state.flingAnimator, which createBlinkAnimator sets up during
        // initRenderer.
        this.updateMistakeHighlight();
        this.updateUiEffect();
    }

    /**
     * Draws only while a brush is set. The renderer is built on first use after each bind, with
     * the board bound at that moment.
     */
    public final void drawMaskLayer(Canvas canvas, SceneState state) {
        // Nothing is drawn for a frame without a brush, or when there is no editor or board.
        if (state.brush == null || controller == null || controller.board == null) return;

        if (previewPainter == null) {
            previewPainter = new MaskLayerRenderer(controller.board, paint);
        }
        previewPainter.drawUserMask(canvas, state);
    }

    public final void drawGrayPreview(Canvas canvas, SceneState state) {
        Board board = controller.board;
        // Boards without a gray preview bitmap skip this layer.
        if (board.getPreviewGray() == null) return;

        // This alpha stays set on the shared paint after the call.
        paint.setAlpha(state.minAlpha);
        canvas.drawBitmap(board.getPreviewGray(), null, getSquareRect(state), paint);
    }

    public final void drawSelectionRect(Canvas canvas, SceneState state) {
        if (state.viewport == null) return;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        // The outline's left is viewport.zoom and its top is viewport.translateX, with
        // viewport.translateY used as both width and height. For 100, 50 and 30 the stroke rect
        // runs from 100,50 to 130,80 and the fill rect from 101,51 to 129,79.
        canvas.drawRect(state.viewport.zoom + 1, state.viewport.translateX + 1,
                state.viewport.zoom + state.viewport.translateY - 1,
                state.viewport.translateX + state.viewport.translateY - 1, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(ColorMath.withAlpha(state.viewport.pressedCount, state.viewport.activePointers));

        canvas.drawRect(state.viewport.zoom, state.viewport.translateX,
                state.viewport.zoom + state.viewport.translateY,
                state.viewport.translateX + state.viewport.translateY, paint);
        // Stroke width and style are reset so later draws with the shared paint start from fill.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
    }

    public final void drawHighlightLines(Canvas canvas, SceneState state) {
        paint.setColor(ColorMath.withAlpha(colors.activeGridColor, state.renderBuffers.alpha));
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        // drawLines reads runRects as groups of four floats, each group one segment from (x0, y0)
        // to (x1, y1); the paint is left in stroke style.
        canvas.drawLines(state.renderBuffers.runRects, paint);
    }

    public final void fillAt(int col, int row) {
        // Any fill turns the fill helper off and saves that, so initRenderer later reads false for
        // fill_helper_enabled.
        if (state.fillHelper.enabled) {
            state.fillHelper.setEnabled(false);
            settings.preferences.edit().putBoolean("fill_helper_enabled", false).apply();
        }
        int color = state.selectedColor;
        long l = System.currentTimeMillis();
        FloodFill fillRequest = new FloodFill(controller.board.getContent(), color, doubleTapMode == 2);
        // Both collections start empty before the start cell is queued.
        fillRequest.visited.clear();
        fillRequest.queue.clear();
        fillRequest.enqueue(col, row, false);
        // Scanline flood fill over cells of the same origin color
        while (true) {
            // pollFirst returns null on an empty queue, which ends the search.
            BaseCell cell = fillRequest.queue.pollFirst();
            if (cell == null) {
                break;
            }
            // A cell can be queued several times; only its first visit is processed.
            if (fillRequest.visited.contains(cell)) {
                continue;
            }
            fillRequest.visited.add(cell);
            int left;
            // Walks left while the origin color matches, marking each cell; left stops on the
            // first non-matching column or on -1.
            for (left = cell.x - 1; left >= 0
                    && fillRequest.content.get(left, cell.y).getOriginColorIndex() == fillRequest.colorIndex; left--) {
                BaseCell leftCell = new BaseCell(left, cell.y);
                fillRequest.visited.add(leftCell);
            }
            int right;
            // Same walk to the right; right stops on the first non-matching column or at the board
            // width.
            for (right = cell.x + 1; right < fillRequest.content.getWidth()
                    && fillRequest.content.get(right, cell.y).getOriginColorIndex() == fillRequest.colorIndex; right++) {
                BaseCell rightCell = new BaseCell(right, cell.y);
                fillRequest.visited.add(rightCell);
            }
            // The pre-increment visits exactly the run between the two stops: left 2 and right 7
            // queue the neighbors above and below for columns 3 to 6.
            while (++left < right) {
                fillRequest.enqueue(left, cell.y + 1, true);
                fillRequest.enqueue(left, cell.y - 1, false);
                // Diagonal mode also queues the cells one column to either side, one row above and
                // one row below.
                if (fillRequest.diagonal) {
                    int previous = left - 1;
                    fillRequest.enqueue(previous, cell.y - 1, true);
                    int next = left + 1;
                    fillRequest.enqueue(next, cell.y - 1, true);
                    fillRequest.enqueue(previous, cell.y + 1, false);
                    fillRequest.enqueue(next, cell.y + 1, false);
                }
            }
        }
        // Only visited cells whose user color index differs from colorIndex count as changes, so
        // an area that is already filled changes nothing.
        ArrayList<BaseCell> changedPixels = new ArrayList<>();
        for (BaseCell cell : fillRequest.visited) {
            if (fillRequest.content.get(cell.x, cell.y).getUserColorIndex() != fillRequest.colorIndex) {
                changedPixels.add(cell);
            }
        }
        if (changedPixels.size() > 0) {
            BoardEditor editor = controller;
            // Pixels, records, preview, stats, the completion check and the listener calls all run
            // under the editor lock.
            synchronized (editor.lock) {
                BoardRecorder.RecordedPoint[] records = editor.pendingRecords;
                // New records go into the slots after the old ones. With 4 old records and 3
                // changed cells the array grows to 7 and slots 4, 5 and 6 are written; with no old
                // records, writing starts at slot 0.
                int lastIndex = records.length - 1;
                editor.pendingRecords = Arrays.copyOf(records, records.length + changedPixels.size());
                BoardContent content = editor.board.getContent();
                int offset = 1;
                for (BaseCell cell : changedPixels) {
                    BoardPixel pixel = content.get(cell.x, cell.y);
                    pixel.setUserColorIndex(color);
                    // drawBoard stops drawing a tile once the cell is overwritten and its user
                    // color matches the origin.
                    pixel.setOverwritten(true);
                    content.set(cell.x, cell.y, pixel);
                    editor.pendingRecords[lastIndex + offset] = new BoardRecorder.RecordedPoint(cell.x, cell.y, color);
                    offset++;
                }
                // Preview, stats and completion are updated before listeners hear of the change.
                BoardPreviewGenerator.updatePreview(color, editor.board);
                editor.recalculateStats();
                editor.checkCompletion();
                for (BoardChangeListener boardListener : editor.listeners) {
                    boardListener.onBoardChanged(editor.board);
                }
            }
            // The redraw happens after the lock is released, and only when some cell changed.
            redrawIfAllowed();
        }
        // Logs the elapsed milliseconds whether or not anything changed.
        Logger2.sink.write("Fill time: %s", System.currentTimeMillis() - l);
    }

    public final void createBlinkAnimator() {
        // Runs from 0 to 1 every 800 ms, repeating until ended; updateMistakeHighlight starts and
        // ends it.
        state.flingAnimator = ValueAnimator.ofFloat(0, 1).setDuration(800);
        state.flingAnimator.setRepeatMode(ValueAnimator.RESTART);
        state.flingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        state.flingAnimator.addUpdateListener(new MultiUpdateListener(this, 1));
    }

    public final void updateMistakeHighlight() {
        Board board = controller.board;

        // Mistakes are highlighted only once every non-zero pixel is colored and countMistakes is
        // positive.
        boolean allColored = board.getStat().getNonZeroPixels() == board.getStat().getNonZeroPixelsColored();
        if (!allColored || controller.countMistakes() <= 0) {
            // Otherwise any current highlight is removed and its blink is ended.
            if (state.viewport != null) {
                state.flingAnimator.end();
                state.viewport = null;
            }
            return;
        }

        // Mistake indexes are flat row, column pairs, and the first pair without -1 is used, so
        // [-1, -1, 4, 7] highlights row 4, column 7.
        for (int x = 0; x < board.getStat().getMistakeIndexes().length / 2; x++) {
            int mistakeRow = board.getStat().getMistakeIndexes()[x * 2];
            int mistakeCol = board.getStat().getMistakeIndexes()[x * 2 + 1];
            if (mistakeRow != -1 && mistakeCol != -1) {
                if (state.viewport != null &&
                        state.viewport.viewWidth == mistakeRow &&
                        state.viewport.viewHeight == mistakeCol) {
                    // Already highlighting this mistake
                    break;
                }
                // A different mistake replaces the highlight; the blink starts only if it is not
                // already running.
                state.viewport = new ViewTransform(mistakeRow, mistakeCol);
                // Start blinking the highlighted mistake
                if (!state.flingAnimator.isRunning()) {
                    state.flingAnimator.start();
                }

                break;
            }
        }
    }

    @Override
    public void drawBoard(Canvas canvas) {
        canvas.drawColor(colors.backgroundColor);
        if (controller == null) {
            return;
        }
        // With no new frame queued, the last drawn state is drawn again; lastState is updated at
        // the end of the method.
        SceneState state = frameQueue.poll();
        if (state == null) {
            state = lastState;
        }

        if (state == null) {
            return;
        }

        // Layers are drawn in this order, with later ones on top.
        drawGrayPreview(canvas, state);
        drawActiveSquare(canvas, state);

        // Overlay layer: draw scaled colored tiles that the player has not yet filled or filled wrongly
        if (state.renderBuffers.alpha != 0) {
            overlayPaint.setAlpha(state.renderBuffers.alpha);
            if (state.touchPoint != null && state.lastTouchPoint != null) {
                // Covers the columns from touchPoint.x up to lastTouchPoint.x and the rows
                // likewise, with the upper bounds excluded.
                for (int x = (int) state.touchPoint.x; x < state.lastTouchPoint.x; x++) {
                    for (int y = (int) state.touchPoint.y; y < state.lastTouchPoint.y; y++) {
                        BoardPixel pixel = controller.board.getContent().get(x, y);
                        // A tile shows for a colored cell that is not overwritten, or that is
                        // overwritten with a color other than its origin.
                        if (pixel.getOriginColorIndex() != 0 && (!pixel.isOverwritten() || pixel.getOriginColorIndex() != pixel.getUserColorIndex())) {
                            Bitmap bitmap = state.renderBuffers.bitmaps.get(pixel.getOriginColorIndex());
                            if (bitmap != null) {
                                // Each cell is a square of side focusY placed from the pixelCache
                                // corner: left 10, focusY 20 and x 3 give 70 to 90.
                                float baseX = state.pixelCache.left + state.focusY * x;
                                float baseY = state.pixelCache.top + state.focusY * y;
                                float startY = baseY + state.focusY;
                                scratchRect.set(baseX, baseY, baseX + state.focusY, startY);
                                canvas.drawBitmap(bitmap, null, scratchRect, overlayPaint);
                            }
                        }
                    }
                }
            }
        }

        drawGridLines(canvas, state);
        drawPreviewMask(canvas, state);
        drawHighlightLines(canvas, state);
        drawSelectionRect(canvas, state);
        drawMagnifier(canvas, state);
        // The disc and the first ring use ringAlpha; the outer and inner rings use their own
        // alphas.
        if (state.fillHelper.enabled && state.fillHelper.active) {
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setColor(COLOR_PRIMARY);
            // setAlpha comes after setColor because setColor replaces the alpha as well.
            circlePaint.setAlpha(state.fillHelper.ringAlpha);
            canvas.drawCircle(state.fillHelper.centerX, state.fillHelper.centerY, state.fillHelper.radius, circlePaint);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setColor(COLOR_SECONDARY);
            circlePaint.setStrokeWidth(state.fillHelper.ringStrokeWidth);
            circlePaint.setAlpha(state.fillHelper.ringAlpha);
            canvas.drawCircle(state.fillHelper.centerX, state.fillHelper.centerY, state.fillHelper.radius, circlePaint);
            // The outer and inner rings keep COLOR_SECONDARY and the stroke style from above,
            // drawn with strokeWidth.
            circlePaint.setStrokeWidth(state.fillHelper.strokeWidth);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setAlpha(state.fillHelper.outerAlpha);
            canvas.drawCircle(state.fillHelper.centerX, state.fillHelper.centerY, state.fillHelper.outerRadius, circlePaint);
            circlePaint.setAlpha(state.fillHelper.innerAlpha);
            canvas.drawCircle(state.fillHelper.centerX, state.fillHelper.centerY, state.fillHelper.innerRadius, circlePaint);
        }

        if (state.scrolling) {
            // Built on demand, so each scrolling period starts with a new MagnifierRenderer.
            if (wavePainter == null) {
                wavePainter = new MagnifierRenderer();
            }
            wavePainter.drawMagnifier(canvas, state);
        } else {
            wavePainter = null;
        }
        drawMaskLayer(canvas, state);

        if (state.fillQueue != null) {
            if (ripplePainter == null) {
                ripplePainter = new RipplePainter(2);
            }
            ripplePainter.draw(canvas, state);
        }

        // State render queue completed
        lastState = state;
    }

    /**
     * Tiles go into a temporary bitmap of ceil(cellCount * scale) pixels, for example 40 * 2.5
     * gives 100x100. It is then drawn at (left, top), and tile positions are shifted by that
     * origin. A size of 0 or below skips the tiles.
     */
    @Override
    public void drawClippedContent(Canvas canvas, SceneState state) {
        drawMagnifiedSquare(canvas, state);
        drawMagnifierGrid(canvas, state);

        // Text
        overlayPaint.setAlpha(255);
        // Full alpha here also makes the tile bitmaps below opaque, since they share overlayPaint.
        overlayPaint.setColor(Color.BLACK);
        overlayPaint.setTextSize(state.boardState.endY);
        overlayPaint.setTextAlign(Paint.Align.CENTER);

        int size = (int) Math.ceil(state.boardState.cellCount * state.boardState.scale);
        if (size > 0) {
            Bitmap bitmapContent = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(bitmapContent);
            // tileSizes holds each tile's x, y position and colorCounts holds its column, row
            // cell, both as flat pairs; the tile count comes from tileSizes.
            int tilesCount = state.boardState.tileSizes.length / 2;
            for (int tile = 0; tile < tilesCount; tile++) {
                int pixelCol = state.boardState.colorCounts[tile * 2];
                int pixelRow = state.boardState.colorCounts[tile * 2 + 1];
                BoardPixel pixel = controller.board.getContent().get(pixelCol, pixelRow);
                // Null cells are skipped; otherwise the tile test is the same as drawBoard's.
                if (pixel != null && pixel.getOriginColorIndex() != 0 && (!pixel.isOverwritten() || pixel.getOriginColorIndex() != pixel.getUserColorIndex())) {
                    // Positions are relative to the bitmap origin: a tile at 130, 90 with left 100
                    // and top 80 lands at 30, 10.
                    float cellX = state.boardState.tileSizes[tile * 2] - state.boardState.left;
                    float cellY = state.boardState.tileSizes[tile * 2 + 1] - state.boardState.top;
                    Bitmap bitmap = state.renderBuffers.bitmaps.get(pixel.getOriginColorIndex());
                    if (bitmap != null) {
                        scratchRect.set(cellX, cellY, cellX + state.focusY, cellY + state.focusY);
                        tempCanvas.drawBitmap(bitmap, null, scratchRect, overlayPaint);
                    }
                }
            }
            // A new bitmap is allocated on each call and drawn back at the origin its tiles were
            // shifted by.
            canvas.drawBitmap(bitmapContent, state.boardState.left, state.boardState.top, overlayPaint);
        }

        drawMagnifiedMask(canvas, state);
        drawClippedContentHelper(canvas, state);
    }

    /**
     * A second tap on the cell stored in selectedPixel fills its area. This needs doubleTapMode
     * non-zero and the cell's origin color equal to a positive selected color. With pixelPending
     * set, the tap is only tracked.
     */
    @Override
    public void onTouchDown(float x, float y) {
        if (controller == null || controller.board == null) {
            return;
        }
        // The tapped cell, compared with selectedPixel as set by onPointerMoved.
        CellPosition cell = BoardRenderer.toCell(this.state, x, y);
        BoardContent content = controller.board.getContent();
        if (!(doubleTapMode == 0 || this.selectedPixel == null) &&
                this.selectedPixel.x == cell.x &&
                this.selectedPixel.y == cell.y) {
            // Repeated tap on a cell of the selected color fills the area
            if (content.get(cell.x, cell.y) != null &&
                    state.selectedColor == content.get(cell.x, cell.y).getOriginColorIndex()
                    && state.selectedColor > 0) {
                // With pixelPending set, a PutPixelEvent is posted and the fill is skipped.
                if (pixelPending) {
                    TrackerHolder.getInstance().post(new PutPixelEvent());
                    return;
                }
                fillAt(cell.x, cell.y);
                // The double-tap sound needs a listener and sound turned on; the listener is cast
                // to GameScreenListener.
                if (listener == null || !soundEnabled) {
                    return;
                }
                SoundEffectPlayer player = ((GameScreenListener) listener).screen.presetApplier;
                player.playSound(player.doubleTapSoundId);
                return;
            }
        }
        // Calls the parent's onPointerMoved directly, so this class's override, with its
        // selectedPixel update and fill helper hit test, does not run here.
        super.onPointerMoved(x, y);
    }

    @Override
    public final void onPointerMoved(float x, float y) {
        // Updated on every move before the hit test, so onTouchDown compares against the latest
        // cell.
        selectedPixel = BoardRenderer.toCell(state, x, y);
        if (state.fillHelper.enabled) {
            // Check whether the touch is inside the fill helper's hit circle
            double distanceSquared = Math.pow(x - state.fillHelper.centerX, 2) + Math.pow(y - state.fillHelper.centerY, 2);
            if (distanceSquared < Math.pow(state.fillHelper.hitRadius, 2)) {
                if (pixelPending) {
                    TrackerHolder.getInstance().post(new PutPixelEvent());
                    return;
                }
                // A hit in DOUBLE_WAVE only switches to SINGLE_WAVE and handles the move normally;
                // a later hit fills.
                if (state.fillHelper.mode == GameSceneFillHelper.MODE.DOUBLE_WAVE) {
                    state.fillHelper.switchMode(GameSceneFillHelper.MODE.SINGLE_WAVE);
                    super.onPointerMoved(x, y);
                    return;
                }
                // Any other hit fills from the cell under the pointer.
                fillAt(selectedPixel.x, selectedPixel.y);
                return;
            }
        }
        super.onPointerMoved(x, y);
    }

    @Override
    public void initRenderer() {
        // The hit-testing renderer is created before layout and animators; bindController later
        // gives it a board.
        this.hitTester = new BoardRenderer(this.colors);
        this.hitTester.setPaint(this.overlayPaint);

        applyScreenLayout();
        initIdleAnimator();
        initMagnifierAnimators();
        createBlinkAnimator();
        initSwipeAnimator();
        initEffectController();

        // Fill helper init
        state.fillHelper.setEnabled(false);
        doubleTapMode = settings.preferences.getInt("double_tap_mode", 2);
        if (doubleTapMode == 1 || doubleTapMode == 2) {
            state.fillHelper.setEnabled(settings.preferences.getBoolean("fill_helper_enabled", true));
        }

        if (state.fillHelper.enabled) {
            // The scene holder exists only when the fill helper ends up enabled.
            fillHelperScene = new SceneHolder(state.fillHelper, this);
        }

        // Locked only when MAGNIFIER_HELPER (default true) is set and App reports a first install.
        state.locked = CommonPreferences.getInstance().preferences.getBoolean("MAGNIFIER_HELPER", true) && App.isFirstInstall();
    }
}
