/*
 * Handles touch on a pixel-painting board and feeds copies of its scene to a separate drawer.
 * Pointer callbacks map screen points to cells with BoardRenderer.toCell and let tryHandleTap
 * consume the touch for a zoom-in or a pending pixel event. Otherwise they check isPixelBlocked
 * and paint through the controller, with a sound chosen by notifyPixelChanged. Viewport moves run
 * through animateTo, and the magnifier fades with the show and hide animators. queueFrameSnapshot
 * copies the live state into frameQueue and wakes notifyLock, while requestRedraw only flags
 * frameReady and releases renderLatch; initMagnifierAnimators and initEffectController must run
 * before the methods that use what they create.
 */
package app.zalranix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import animation.AnimationTracker;
import animation.AnimatorEndListener;
import animation.ShimmerController;

import app.animation.fragments.GameScreenListener;
import app.board.transition.AlphaUpdateListener;
import app.board.transition.MultiUpdateListener;
import app.board.transition.PreviewUpdateListener;
import app.boards.CommonPreferences;
import app.bootstrap.TrackerHolder;
import app.core.TaskDispatcher;
import app.core.ValidationHandler;
import app.paint.BoardPaint;
import app.events.DispatchAdapter;
import app.fill.DistanceComparator;
import app.fill.FloodFiller;
import app.game.BaseCell;
import app.game.GameColors;
import app.graphics.ColorMath;
import logging.Logger;
import app.palette.AnimatorDispatcher;
import app.render.BoardRenderer;
import app.sandbox.boards.BoardEditor;
import app.sandbox.boards.GdprSettings;
import app.scene.BoardViewState;
import app.scene.BrushState;
import app.scene.CachedBitmap;
import app.scene.FillQueue;
import app.scene.FloatBounds;
import app.scene.FloatPoint;
import app.scene.HighlightOverlay;
import app.scene.HighlightRenderer;
import app.scene.OffsetPoint;
import app.scene.PointHistory;
import app.scene.RectBounds;
import app.scene.RenderBuffers;
import app.scene.SceneTile;
import app.scene.SceneScale;
import app.scene.SceneState;
import app.scene.TouchState;
import app.scene.ViewTransform;

import display.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import sandbox.art.sandbox.events.PutPixelEvent;
import sandbox.art.sandbox.game.scene.GameSceneFillHelper;
import sandbox.art.sandbox.repositories.entities.Board;

public abstract class ZalraNixView extends OverlayTouchHandler implements InteractionHandler {

    /**
     * Runs the bounce preview that queueFrameSnapshot starts while state.dirty is set; it is built
     * on the same state and stateLock as this view and starts its animator by posting to its
     * handler.
     */
    public final AnimationTracker bounceHelper;

    public ShimmerController magnifierEffect;

    /**
     * Viewport animator, replaced by each animateTo call that gets past its running check;
     * isMoveAnimating reads it, and scrolls, region jumps and taps are refused or consumed while
     * it runs.
     */
    public ValueAnimator moveAnimator;

    /**
     * Volatile so a write on one thread is seen by others. Several methods return early while it
     * is null, but isPixelBlocked, findNearestFreeCell, the mask drawers and updateUiEffect expect
     * it to be set.
     */
    public volatile BoardEditor controller;

    public BoardListener listener;

    /**
     * applyViewport calls prepare on it and queueFrameSnapshot calls draw on the live state before
     * copying; queueFrameSnapshot needs it non-null.
     */
    public volatile BoardRenderer hitTester;

    /**
     * Live scene state changed from touch and animation callbacks; drawing consumers get copies
     * from queueFrameSnapshot instead of this object.
     */
    public final SceneState state;

    public SceneState lastState;

    public final GdprSettings settings;

    public HighlightOverlay gestureState;

    /**
     * Cell that highlightRegion last moved to, so a repeated call near the same spot at high zoom
     * does nothing.
     */
    public BaseCell lastCell;

    /**
     * Reused by getSquareRect on every call, so its contents hold only until the next call.
     */
    public final RectF scratchRect;

    public final GameColors colors;

    /**
     * While set, a tap that no animation consumes posts a PutPixelEvent instead of painting.
     */
    public boolean pixelPending;

    /**
     * Cleared while another screen (the record screen) covers the board: taps make no sound.
     */
    public boolean soundEnabled = true;

    public boolean dirty;

    /**
     * Optional latch released by requestRedraw; a CountDownLatch stays at zero once reached, so
     * waiting again needs a new latch.
     */
    public CountDownLatch renderLatch;

    /**
     * Fling scroller, aborted by animateTo once a move starts and by stopScrolling.
     */
    public final Scroller scroller;

    /**
     * Reused clip shape for the magnifier circle; drawMagnifier rewinds it before each use.
     */
    public final Path circlePath;

    public ValueAnimator showAnimator;

    public ValueAnimator hideAnimator;

    /**
     * Guards selectColor's change of the selected colour and its highlight render, and is also
     * handed to bounceHelper.
     */
    public final Object stateLock = new Object();

    public final ArrayList<ValueListener> overlays = new ArrayList<>();

    public final BoardPaint paint;

    public final OverlayPaint overlayPaint;

    /**
     * Copies of the scene waiting to be drawn. queueFrameSnapshot adds one per call and drops the
     * oldest beyond its limit; the concurrent queue lets the drawing side poll while the touch
     * side adds.
     */
    public final ConcurrentLinkedQueue<SceneState> frameQueue = new ConcurrentLinkedQueue<>();

    /**
     * Monitor notified after each snapshot is queued; notify wakes at most one waiting thread.
     */
    public final Object notifyLock = new Object();

    /**
     * canInteract refuses scrolls and region jumps for 20 ms after this time.
     */
    public long lastTouchTime = 0L;

    /**
     * Set by requestRedraw and cleared at the end of queueFrameSnapshot, so it marks a change not
     * yet snapshotted.
     */
    public volatile boolean frameReady = true;

    public abstract void onTouchDown(float localX, float localY);

    /**
     * Called from this constructor before any subclass field initialisers have run, so
     * implementations must not rely on their own fields being assigned yet.
     */
    public abstract void initRenderer();

    /**
     * Draws the board inside the magnifier; drawMagnifier has already clipped the canvas to the
     * lens circle and restores it afterwards.
     */
    public abstract void drawClippedContent(Canvas canvas, SceneState st);

    public abstract void drawBoard(Canvas canvas);

    public abstract void bindController(BoardEditor editor);

    public ZalraNixView(Scroller scroller, GdprSettings settings, GameColors gameColors) {
        this.paint = new BoardPaint(0);
        this.overlayPaint = new OverlayPaint();
        this.scroller = scroller;
        this.settings = settings;
        this.colors = gameColors;
        this.scratchRect = new RectF();
        this.circlePath = new Path();
        this.state = new SceneState(gameColors);
        this.bounceHelper = new AnimationTracker(state, this.stateLock, new ValidationHandler(this, 15));
        // Scales with screen density; density 3 gives 0.0042.
        state.progress = Resources.getSystem().getDisplayMetrics().density * 0.0014f;
        initRenderer();
    }

    @Override
    public void onAttach() {
    }

    public final void initSwipeAnimator() {
        // Zoom animation from 0 to 1 over 300 ms; the highlighter gets an AnimationStarter
        // listener at the same time.
        state.zoomAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300L);
        state.zoomAnimator.addUpdateListener(new AnimatorDispatcher(this, 3));
        state.highlighter.listeners.add(new AnimationStarter(this));
    }

    public final void initIdleAnimator() {
        // Both ends are 0, so the animated value stays 0 for the whole 300 ms.
        state.panAnimator = ValueAnimator.ofFloat(0.0f, 0.0f).setDuration(300L);
        state.panAnimator.addUpdateListener(new MultiUpdateListener(this, 2));
    }

    public final void initMagnifierAnimators() {
        this.showAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.showAnimator.setDuration(200L);
        this.showAnimator.setInterpolator(new DecelerateInterpolator());
        this.showAnimator.addUpdateListener(new AlphaUpdateListener(this, 1));
        this.showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The target size jumps to full as soon as fading in starts, while progress, which
                // drawMagnifier uses for alpha, is left to the update listener.
                ZalraNixView.this.state.boardState.targetProgress = 1.0f;
                ZalraNixView.this.requestRedraw();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Pins progress at exactly 1 when the fade-in ends and clears completed, which
                // startMagnifier sets before fading out.
                ZalraNixView.this.state.boardState.completed = false;
                ZalraNixView.this.state.boardState.progress = 1.0f;
                ZalraNixView.this.requestRedraw();
            }
        });
        this.hideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        this.hideAnimator.setDuration(200L);
        this.hideAnimator.setInterpolator(new AccelerateInterpolator());
        this.hideAnimator.addUpdateListener(new AlphaUpdateListener(this, 3));
        this.hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end progress and target are both zeroed and completed is cleared, so a
                // later show starts from nothing.
                ZalraNixView.this.state.boardState.completed = false;
                ZalraNixView.this.state.boardState.progress = 0.0f;
                ZalraNixView.this.state.boardState.targetProgress = 0.0f;
                ZalraNixView.this.requestRedraw();
            }
        });
    }

    public void applyScreenLayout() {
        // Takes the low four bits of the screen layout: value 1 gives 4, values 3 or 4 give 12,
        // and any other value, 0 included, gives 7.
        int screenLayout = Resources.getSystem().getConfiguration().screenLayout & 15;
        this.state.tapCount = screenLayout != 1 ? (screenLayout == 3 || screenLayout == 4) ? 12 : 7 : 4;
    }

    @Override
    public boolean tryHandleTap(BoardRenderer.CellPosition preloadedCell) {
        // Returns true when the touch is consumed: a move animation is running, animateToCell has
        // just started a zoom-in, or a pending pixel event was posted. Callers stop on true, and
        // false means the touch may paint.
        if (!isMoveAnimating() && !animateToCell(preloadedCell)) {
            boolean z = false;
            if (this.pixelPending) {
                PutPixelEvent.Action action = PutPixelEvent.Action.SET_PIXEL;
                TrackerHolder.getInstance().post(new PutPixelEvent());
                redrawIfAllowed();
                z = true;
            }
            return z;
        }
        return true;
    }

    /**
     * Blocked when the cell is off the board, already correct in this colour, or already holds
     * this user colour. A colour other than the pixel's origin is blocked unless the touch lies in
     * the cell's inner area; the origin colour on an unfinished pixel is never blocked.
     */
    public boolean isPixelBlocked(BoardRenderer.CellPosition cellPosition, int selectedColor) {
        Board board = this.controller.board;
        Board.BoardPixel pixel = board.getContent().get(cellPosition.x, cellPosition.y);
        if (pixel == null) {
            return true;
        }
        if (pixel.isCorrect() && pixel.getOriginColorIndex() == selectedColor) {
            return true;
        }
        if (pixel.getUserColorIndex() == selectedColor) {
            return true;
        }
        // For a wrong colour, fraction (0.5, 0.5) is allowed while (0.2, 0.5) is blocked, because
        // 0.2 lies within 0.3 of the left edge.
        return pixel.getOriginColorIndex() != selectedColor && !isWithinMargin(cellPosition.fractionX, cellPosition.fractionY, 0.3f);
    }

    // True when the point lies inside the cell at least f4 away from every edge.
    public static boolean isWithinMargin(float f2, float f3, float f4) {
        // With f4 0.3 both fractions must be strictly between 0.3 and 0.7; exactly 0.3 fails.
        return f2 > f4 && f2 < 1.0f - f4 && f3 > f4 && f3 < 1.0f - f4;
    }

    public final void animateTo(float f2, float f3, float f4, Runnable runnable) {
        // A call made while a move runs is dropped, and its runnable never runs.
        if (isMoveAnimating()) {
            return;
        }
        this.moveAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        float f5 = this.state.scale.current;
        float f6 = f4 - f5;
        OffsetPoint offsetPoint = this.state.offset;
        float f7 = offsetPoint.offsetX;
        float f8 = offsetPoint.offsetY;
        // When zooming in, the target is rescaled from the current scale to the new one: point
        // (100, 50) at scale 1 with target scale 2 becomes (200, 100). Zooming out or keeping the
        // scale leaves it unchanged.
        if (f6 > 0.0f) {
            f3 = f3 / f5 * f4;
            f2 = f2 / f5 * f4;
        }
        // Deltas from the current offset; the update listener receives them together with the
        // start offsets, the scale change and the start scale.
        float f13 = f2 - f7;
        float f14 = f3 - f8;
        // Already there at the same scale: the runnable runs at once and no animation starts.
        if (f13 == 0.0f && f14 == 0.0f && f6 == 0.0f) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // Duration is 320 ms plus 150 ms per view width and 150 ms per view height moved, using
        // the sizes in scrollOffset, whose halves highlightRegion takes as the screen centre.
        // Moving 540 px on a 1080 px wide view with no vertical change gives 395 ms.
        float f9 = Math.abs(f13) / this.state.scrollOffset.pointX * 150.0f + 320.0f;
        this.moveAnimator.setDuration((int) (Math.abs(f14) / this.state.scrollOffset.pointY * 150.0f + f9));
        this.moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        this.moveAnimator.addUpdateListener(new ViewportAnimationListener(this, f13, f7, f14, f8, f6, f5));
        // The runnable also runs after a cancel, since Android reports the end after cancelling;
        // cancelAnimations removes the listeners first to prevent that.
        this.moveAnimator.addListener(new EndActionListener(runnable));
        this.moveAnimator.start();
        Scroller scroller = this.scroller;
        // A fling still in progress is aborted so it does not continue alongside the move.
        if (scroller != null && !scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
    }

    /**
     * In onPointerMoved, i is the pixel's user colour from before the paint. Nothing plays without
     * a listener or while soundEnabled is off.
     */
    public void notifyPixelChanged(Board.BoardPixel paintedPixel, int i) {
        if (this.listener == null || !this.soundEnabled) {
            return;
        }
        boolean z = paintedPixel.getOriginColorIndex() != this.state.selectedColor;
        // The miss sound needs a colour other than the pixel's origin, plus either an earlier user
        // colour equal to the origin or a non-zero current user colour. Origin 3, selected 5 and
        // user colour 0 before and after give the tap sound; a current user colour of 2 gives the
        // miss sound.
        if ((i == paintedPixel.getOriginColorIndex() || paintedPixel.getUserColorIndex() != 0) && z) {
            // The listener must be a GameScreenListener, since both branches cast to it.
            SoundEffectPlayer soundEffectPlayer = ((GameScreenListener) this.listener).screen.presetApplier;
            soundEffectPlayer.playSound(soundEffectPlayer.tapMissSoundId);
        } else {
            SoundEffectPlayer soundEffectPlayer2 = ((GameScreenListener) this.listener).screen.presetApplier;
            soundEffectPlayer2.playSound(soundEffectPlayer2.tapSoundId);
        }
    }

    public final void highlightRegion(int i) {
        BaseCell baseCell;
        // Runs only with a controller, when canInteract allows, and while no move animator is
        // started or running.
        if (this.controller == null || !canInteract()) {
            return;
        }
        ValueAnimator valueAnimator = this.moveAnimator;
        if (valueAnimator == null || (!valueAnimator.isStarted() && !this.moveAnimator.isRunning())) {
            FloodFiller floodFiller = new FloodFiller(this.controller.board);
            FloatPoint scrollOffset = this.state.scrollOffset;
            // The search starts from the cell under the screen centre.
            BoardRenderer.CellPosition cellPositionA = BoardRenderer.toCell(this.state, scrollOffset.pointX / 2.0f, scrollOffset.pointY / 2.0f);
            int i2 = cellPositionA.x;
            int i3 = cellPositionA.y;
            floodFiller.reset();
            Board.BoardContent content = floodFiller.board.getContent();
            floodFiller.width = content.getWidth();
            floodFiller.height = content.getHeight();
            floodFiller.enqueue(new BaseCell(i2, i3));
            // Breadth-first search over four neighbours that stops at the first cell whose origin
            // is colour i but whose user colour differs, so the result is the nearest unfinished
            // cell of that colour in search order. An empty queue leaves baseCell null and nothing
            // moves.
            while (true) {
                baseCell = floodFiller.queue.poll();
                if (baseCell == null) {
                    floodFiller.reset();
                    baseCell = null;
                    break;
                }
                Board.BoardPixel pixel = content.get(baseCell.x, baseCell.y);
                // A cell of colour i whose user colour already equals its origin counts as done
                // and is searched through.
                if (pixel != null && pixel.getOriginColorIndex() == i) {
                    if (pixel.getOriginColorIndex() != pixel.getUserColorIndex()) {
                        floodFiller.reset();
                        break;
                    }
                }
                // Cells of other colours and finished cells are marked and their four neighbours
                // queued.
                floodFiller.visited.add(baseCell);
                int i4 = baseCell.x;
                int i5 = baseCell.y;
                floodFiller.enqueue(new BaseCell(i4 + 1, i5));
                floodFiller.enqueue(new BaseCell(i4 - 1, i5));
                floodFiller.enqueue(new BaseCell(i4, i5 + 1));
                floodFiller.enqueue(new BaseCell(i4, i5 - 1));
            }
            BaseCell baseCell2 = this.lastCell;
            // Skips the jump when both the found cell and the centre cell lie within one cell of
            // lastCell and the zoom is already at least 60% of the maximum, so repeated calls on
            // the same spot do not restart the move.
            if (baseCell2 != null && baseCell != null && Math.abs(baseCell2.x - baseCell.x) < 2 && Math.abs(this.lastCell.y - baseCell.y) < 2 && Math.abs(this.lastCell.x - cellPositionA.x) < 2 && Math.abs(this.lastCell.y - cellPositionA.y) < 2 && this.state.scale.current >= this.state.scale.max * 0.6f) {
                return;
            }
            if (baseCell != null) {
                PointF pointF = cellToPoint(baseCell.x, baseCell.y);
                if (pointF != null) {
                    float f2 = this.state.scale.current;
                    SceneScale sceneScale = this.state.scale;
                    // The zoom never drops: with max 8 and current 2 the move zooms to 4.8, while
                    // current 6 stays at 6.
                    float f3 = sceneScale.max * 0.6f;
                    if (f2 < f3) {
                        f2 = f3;
                    }
                    animateTo(pointF.x, pointF.y, f2, null);
                    this.lastCell = baseCell;
                    return;
                }
                return;
            }
            return;
        }
    }

    public final boolean canInteract() {
        // Refuses while dragging, while state.dirty is set, or within 20 ms of lastTouchTime: a
        // call 15 ms after it returns false, one 21 ms after returns true.
        return (this.state.dragging || this.state.dirty || System.currentTimeMillis() - this.lastTouchTime <= 20) ? false : true;
    }

    /**
     * Recomputes the zoom range and number tiles for the current view size, then redraws.
     */
    /**
     * Selects the colour that taps paint and starts rendering the highlight of its cells.
     */
    public final void selectColor(int colorIndex) {
        // The colour and its highlight render change together under the lock; the render is
        // skipped while the highlighter has no board.
        synchronized (stateLock) {
            state.selectedColor = colorIndex;
            if (state.highlighter.board != null) {
                state.highlighter.renderHighlight(colorIndex);
            }
        }
        // The redraw is requested after the lock is released.
        requestRedraw();
    }

    public final void applyViewport() {
        // Without a hitTester only the redraw happens.
        if (this.hitTester != null) {
            this.hitTester.prepare(this.state);
        }
        requestRedraw();
    }

    /** The drawing screen's name for applyViewport. */
    public final void refresh() {
        applyViewport();
    }

    public final void requestRedraw() {
        // Only flags a frame and releases renderLatch; the snapshot itself is made by
        // queueFrameSnapshot.
        this.frameReady = true;
        CountDownLatch countDownLatch = this.renderLatch;
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
    }

    /**
     * Makes a frame: lets hitTester draw into the live state, copies that state, trims the queue,
     * wakes notifyLock, may start the bounce preview, and clears frameReady. Does nothing without
     * a controller or a board.
     */
    public final void queueFrameSnapshot() {
        int maxFramesInQueue;
        if (this.controller == null) {
            return;
        }
        if (this.controller.board == null) {
            return;
        }
        SceneState current = this.state;
        // Runs on the live state before the copy, so any changes it makes are in the snapshot.
        this.hitTester.draw(current);
        // While the magnifier helper is locked and the board is selected, the helper flags are
        // cleared and stored as off; this also clears scrolling before the copy and the queue
        // limit below read it.
        if (current.locked && current.boardState.selected) {
            resetMagnifierPref();
        }
        ConcurrentLinkedQueue<SceneState> concurrentLinkedQueueOffer = this.frameQueue;
        // A fresh state with copied values and cloned arrays, so later changes to the live state
        // do not alter a queued frame; bitmaps and some objects are shared by reference instead.
        SceneState sceneState = new SceneState(null);
        sceneState.minAlpha = current.minAlpha;
        FloatPoint floatPoint = current.scrollOffset;
        sceneState.scrollOffset = new FloatPoint(floatPoint.pointX, floatPoint.pointY);
        RectBounds pixelCache = current.pixelCache;
        RectBounds pixelCacheCopy = new RectBounds();
        pixelCacheCopy.left = pixelCache.left;
        pixelCacheCopy.top = pixelCache.top;
        pixelCacheCopy.width = pixelCache.width;
        pixelCacheCopy.height = pixelCache.height;
        sceneState.pixelCache = pixelCacheCopy;
        RenderBuffers renderBuffers = current.renderBuffers;
        RenderBuffers renderBuffersCopy = new RenderBuffers();
        renderBuffersCopy.alpha = renderBuffers.alpha;
        renderBuffersCopy.pixelCoords = renderBuffers.pixelCoords.clone();
        // Shared reference: the same bitmaps object as the live state holds.
        renderBuffersCopy.bitmaps = renderBuffers.bitmaps;
        renderBuffersCopy.runRects = renderBuffers.runRects.clone();
        renderBuffersCopy.runs = renderBuffers.runs.clone();
        renderBuffersCopy.pixelPositions = renderBuffers.pixelPositions.clone();
        sceneState.renderBuffers = renderBuffersCopy;
        HighlightRenderer highlightRenderer = current.highlighter;
        HighlightRenderer highlightRenderer2 = new HighlightRenderer();
        highlightRenderer2.bitmap = highlightRenderer.bitmap;
        highlightRenderer2.alpha = highlightRenderer.alpha;
        sceneState.highlighter = highlightRenderer2;
        sceneState.maxAlpha = current.maxAlpha;
        SceneScale sceneScale = current.scale;
        float f2 = sceneScale.min;
        float f3 = sceneScale.max;
        float f4 = sceneScale.current;
        SceneScale sceneScale2 = sceneState.scale;
        sceneScale2.min = f2;
        sceneScale2.max = f3;
        sceneScale2.previous = sceneScale2.current;
        sceneScale2.current = f4;
        float[] fArr = current.rowHeights;
        sceneState.rowHeights = fArr.clone();
        sceneState.locked = current.locked;
        sceneState.scrolling = current.scrolling;
        ViewTransform viewTransform = current.viewport;
        if (viewTransform != null) {
            ViewTransform viewportCopy = new ViewTransform(viewTransform.viewWidth, viewTransform.viewHeight);
            viewportCopy.zoom = viewTransform.zoom;
            viewportCopy.translateX = viewTransform.translateX;
            viewportCopy.translateY = viewTransform.translateY;
            viewportCopy.pressedCount = viewTransform.pressedCount;
            viewportCopy.activePointers = viewTransform.activePointers;
            viewportCopy.velocity = viewTransform.velocity;
            sceneState.viewport = viewportCopy;
        }
        GameSceneFillHelper fillHelper = current.fillHelper;
        GameSceneFillHelper fillHelperCopy = new GameSceneFillHelper();
        fillHelperCopy.centerX = fillHelper.centerX;
        fillHelperCopy.centerY = fillHelper.centerY;
        fillHelperCopy.radius = fillHelper.radius;
        fillHelperCopy.outerRadius = fillHelper.outerRadius;
        fillHelperCopy.innerRadius = fillHelper.innerRadius;
        fillHelperCopy.ringStrokeWidth = fillHelper.ringStrokeWidth;
        fillHelperCopy.strokeWidth = fillHelper.strokeWidth;
        fillHelperCopy.ringAlpha = fillHelper.ringAlpha;
        fillHelperCopy.outerAlpha = fillHelper.outerAlpha;
        fillHelperCopy.innerAlpha = fillHelper.innerAlpha;
        fillHelperCopy.enabled = fillHelper.enabled;
        fillHelperCopy.active = fillHelper.active;
        sceneState.fillHelper = fillHelperCopy;
        sceneState.focusY = current.focusY;
        sceneState.selectedColor = current.selectedColor;
        BoardViewState boardState = current.boardState;
        BoardViewState boardStateCopy = new BoardViewState();
        boardStateCopy.selected = boardState.selected;
        boardStateCopy.halfSide = boardState.halfSide;
        boardStateCopy.left = boardState.left;
        boardStateCopy.top = boardState.top;
        boardStateCopy.endY = boardState.endY;
        boardStateCopy.scale = boardState.scale;
        boardStateCopy.rowOffsets = boardState.rowOffsets.clone();
        boardStateCopy.columnOffsets = boardState.columnOffsets.clone();
        boardStateCopy.cellSizes = boardState.cellSizes.clone();
        boardStateCopy.firstCellX = boardState.firstCellX;
        boardStateCopy.firstCellY = boardState.firstCellY;
        // Board content is rebuilt from its array form, giving the frame its own content object.
        boardStateCopy.content = new Board.BoardContent(boardState.content.toArray());
        boardStateCopy.colorCounts = boardState.colorCounts.clone();
        boardStateCopy.tileSizes = boardState.tileSizes.clone();
        boardStateCopy.cellCount = boardState.cellCount;
        boardStateCopy.overhangX = boardState.overhangX;
        boardStateCopy.weights = boardState.weights.clone();
        BoardViewState.Region region = boardState.region;
        if (region != null) {
            Rect rect = new Rect(region.bounds);
            RectF rectF = new RectF(region.rectF);
            boardStateCopy.region = new BoardViewState.Region(rect, rectF);
        }
        boardStateCopy.gridOffsetX = boardState.gridOffsetX;
        boardStateCopy.gridOffsetY = boardState.gridOffsetY;
        boardStateCopy.progress = boardState.progress;
        boardStateCopy.completed = boardState.completed;
        boardStateCopy.targetProgress = boardState.targetProgress;
        sceneState.boardState = boardStateCopy;
        // Touch points are copied only when both are present; otherwise neither is copied.
        if (current.touchPoint != null && current.lastTouchPoint != null) {
            PointF pointF = current.touchPoint;
            sceneState.touchPoint = new PointF(pointF.x, pointF.y);
            PointF pointF2 = current.lastTouchPoint;
            sceneState.lastTouchPoint = new PointF(pointF2.x, pointF2.y);
        }
        TouchState touchState = current.touch;
        if (touchState != null) {
            TouchState touchState2 = new TouchState();
            touchState2.distance = touchState.distance;
            touchState2.moved = touchState.moved;
            sceneState.touch = touchState2;
        }
        sceneState.zooming = current.zooming;
        float[] fArr2 = current.columnWidths;
        if (fArr2 != null) {
            sceneState.columnWidths = fArr2.clone();
        }
        // The fill queue and brush are copied only when the scale fraction compares equal to
        // exactly 0; Float.compare treats -0.0 as smaller than 0.0, so a negative zero leaves both
        // out.
        if (current.fillQueue != null && Float.compare(current.scale.fraction(), 0.0f) == 0) {
            FillQueue fillQueue = current.fillQueue;
            FillQueue fillQueueCopy = new FillQueue(fillQueue.capacity);
            ArrayList<SceneTile> steps = new ArrayList<>();
            // Iterating a CopyOnWriteArrayList walks the list as it was when iteration began, so
            // items added meanwhile are not copied and cause no exception.
            for (SceneTile step : (CopyOnWriteArrayList<SceneTile>) fillQueue.items) {
                SceneTile stepCopy = new SceneTile();
                stepCopy.offsetX = step.offsetX;
                stepCopy.offsetY = step.offsetY;
                stepCopy.tileBitmap = step.tileBitmap;
                stepCopy.spanX = step.spanX;
                stepCopy.spanY = step.spanY;
                stepCopy.alpha = step.alpha;
                steps.add(stepCopy);
            }
            fillQueueCopy.items.addAll(steps);
            sceneState.fillQueue = fillQueueCopy;
        }
        if (current.brush != null && Float.compare(current.scale.fraction(), 0.0f) == 0) {
            BrushState brush = current.brush;
            BrushState brushCopy = new BrushState(brush.brushType);
            brushCopy.brushScale = brush.brushScale;
            brushCopy.angle = brush.angle;
            brushCopy.radius = brush.radius;
            brushCopy.brushBitmap = brush.brushBitmap;
            brushCopy.brushColorIndex = brush.brushColorIndex;
            brushCopy.brushAlpha = brush.brushAlpha;
            brushCopy.previewBitmap = brush.previewBitmap;
            sceneState.brush = brushCopy;
        }
        // The overlay bitmap, colour labels and bitmap cache are shared with the live state, not
        // copied.
        sceneState.overlayBitmap = current.overlayBitmap;
        if (current.cache != null) {
            CachedBitmap cache = current.cache;
            CachedBitmap cacheCopy = new CachedBitmap();
            cacheCopy.bitmap = cache.bitmap;
            cacheCopy.generation = cache.generation;
            sceneState.cache = cacheCopy;
        }
        if (current.history != null) {
            PointHistory history = current.history;
            PointHistory historyCopy = new PointHistory();
            // The history gets its own list, though the points in it are the same objects.
            historyCopy.points = new ArrayList<>(history.points);
            sceneState.history = historyCopy;
        }
        sceneState.colorLabels = current.colorLabels;
        sceneState.bitmapCache = current.bitmapCache;
        concurrentLinkedQueueOffer.add(sceneState);
        SceneState current2 = this.state;
        // The limit is 2 while the board is selected without highlighting, otherwise 4. With limit
        // 4 and five frames queued, the oldest frame is dropped and logged.
        if (current2.boardState.selected && !current2.highlighting) {
            maxFramesInQueue = 2;
        } else {
            maxFramesInQueue = 4;
        }
        // While scrolling no frame is dropped, so the queue can grow without bound.
        if (this.state.scrolling) {
            maxFramesInQueue = Integer.MAX_VALUE;
        }
        // Drop the oldest frames when the render thread falls behind.
        while (this.frameQueue.size() > maxFramesInQueue) {
            this.frameQueue.poll();
            Object[] args = new Object[0];
            Logger.instance.log("SKIP FRAME!", args);
        }
        // Wakes one thread waiting on notifyLock; notify must be called while holding the monitor.
        synchronized (this.notifyLock) {
            this.notifyLock.notify();
        }
        // Starts the bounce preview only when the state is dirty and has bounds, no bounce is
        // running, and no drag is in progress.
        if (this.state.dirty && this.state.bounds != null && !this.bounceHelper.isAnimating() && !this.state.dragging) {
            AnimationTracker animationTracker = this.bounceHelper;
            ValueAnimator animator = animationTracker.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            FloatBounds floatBounds = animationTracker.host.bounds;
            int duration;
            if (floatBounds != null) {
                float widthRatio = Math.abs(floatBounds.right - floatBounds.left) / animationTracker.host.scrollOffset.pointX;
                // Duration is 180 ms plus 200 ms per view width and 200 ms per view height spanned
                // by the bounds; bounds 540 px wide and 0 high on a 1080 px wide view give 280 ms.
                // Without bounds the duration is 0.
                duration = (int) (Math.abs(floatBounds.bottom - floatBounds.top) / animationTracker.host.scrollOffset.pointY * 200.0f + (widthRatio * 200.0f + 180.0f)) + 0;
            } else {
                duration = 0;
            }
            animator.setDuration(duration);
            animationTracker.animator.setRepeatMode(1);
            animationTracker.animator.setInterpolator(new DecelerateInterpolator());
            animationTracker.animator.setRepeatCount(0);
            animationTracker.animator.addUpdateListener(new PreviewUpdateListener(animationTracker, 1));
            animationTracker.animator.addListener(new AnimatorEndListener(animationTracker));
            // The start is posted to the tracker's handler instead of being called here.
            animationTracker.handler.post(animationTracker.animator::start);
        }
        // Cleared after the frame is queued; a requestRedraw made while this method ran is cleared
        // with it.
        this.frameReady = false;
    }

    public void cancelAnimations() {
        // Listeners are removed before cancel, because cancel still reports the end and would run
        // animateTo's runnable.
        if (isMoveAnimating()) {
            this.moveAnimator.removeAllListeners();
            this.moveAnimator.cancel();
        }
        ShimmerController shimmerController = this.magnifierEffect;
        // The shimmer's update listeners go first, so cancel triggers no further updates.
        if (shimmerController != null && shimmerController.isAnimating()) {
            shimmerController.animator.removeAllUpdateListeners();
            shimmerController.animator.cancel();
        }
        if (DisplayUtils.isRunning(this.showAnimator)) {
            this.showAnimator.cancel();
        }
        if (DisplayUtils.isRunning(this.hideAnimator)) {
            this.hideAnimator.cancel();
        }
        HighlightRenderer highlightRenderer = this.state.highlighter;
        AsyncTask asyncTask = highlightRenderer.renderTask;
        // Only an unfinished highlight render is cancelled, with interruption allowed; a finished
        // task is left in place.
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            highlightRenderer.renderTask.cancel(true);
            highlightRenderer.renderTask = null;
            highlightRenderer.dirty = true;
        }
    }

    /**
     * Clears the lock and scrolling flags and stores MAGNIFIER_HELPER as false; apply writes the
     * preference asynchronously, so the call does not wait for storage.
     */
    public final void resetMagnifierPref() {
        this.state.locked = false;
        this.state.scrolling = false;
        CommonPreferences.getInstance().preferences.edit().putBoolean("MAGNIFIER_HELPER", false).apply();
    }

    public void drawGridLines(Canvas canvas, SceneState st) {
        // setColor also sets the alpha from the colour, so the alpha has to be set after it.
        this.paint.setColor(this.colors.gridColor);
        this.paint.setAlpha(st.maxAlpha);
        this.paint.setStrokeWidth(1.0f);
        // drawLines reads the array as groups of four floats per line: start x, start y, end x,
        // end y.
        canvas.drawLines(st.rowHeights, this.paint);
    }

    public final void drawActiveSquare(Canvas canvas, SceneState st) {
        if (!this.settings.preferences.getBoolean("active_square", true)) {
            return;
        }
        // Draws the highlight bitmap stretched over the whole board rectangle, only when the
        // preference is on, which it is by default, and the alpha is not zero.
        if (st.highlighter.bitmap != null && st.highlighter.alpha != 0) {
            this.paint.setAlpha(st.highlighter.alpha);
            canvas.drawBitmap(st.highlighter.bitmap, (Rect) null, getSquareRect(st), this.paint);
        }
    }

    public final void drawMagnifier(Canvas canvas, SceneState st) {
        // Draws only while the board is selected and the magnifier preference, on by default,
        // allows it.
        if (st.boardState.selected && this.settings.preferences.getBoolean("magnifier_enabled", true)) {
            BoardViewState boardViewState = st.boardState;
            // Clamped to at least 1 because RadialGradient rejects a radius of 0 or less. For
            // example, halfSide 120 at targetProgress 1 gives radius 120, shadow 192 and ring 122.
            float maxDimen = Math.max(1.0f, boardViewState.halfSide * boardViewState.targetProgress);
            float f2 = 1.6f * maxDimen;
            BoardViewState boardViewState2 = st.boardState;
            float radius = boardViewState2.halfSide;
            float centerX = boardViewState2.left + radius;
            // At targetProgress 1 this gives top + r, and at 0 it gives top + 2r. For example, r
            // 120 and top 300 give 420 or 540.
            float centerY = radius * 2.0f + boardViewState2.top - radius * boardViewState2.targetProgress;
            // Shadow disc 1.6 times the lens radius, shading from the centre colour to the end
            // colour at its edge. Its alpha is progress times 255 times 0.3, so progress 1 gives
            // 76; alpha comes from the live state, not from st.
            RadialGradient radialGradient = new RadialGradient(centerX, centerY, f2, ColorMath.withAlpha(-16777216, (int) ((int) (this.state.boardState.progress * 255.0f) * 0.3f)), 0, Shader.TileMode.CLAMP);
            this.overlayPaint.setDither(true);
            // Dithering is only for the gradient; both it and the shader are reset after this
            // circle.
            this.overlayPaint.setShader(radialGradient);
            canvas.drawCircle(centerX, centerY, f2, this.overlayPaint);
            this.overlayPaint.setDither(false);
            // The shader must be cleared, or the border and background circles would be painted
            // with the gradient instead of their colours.
            this.overlayPaint.setShader(null);
            this.overlayPaint.setColor(ColorMath.withAlpha(this.colors.magnifierBorderColor, (int) (this.state.boardState.progress * 255.0f)));
            // Border ring 2 px beyond the lens, then the background disc over the board beneath,
            // so the lens contents are drawn on a plain ground.
            canvas.drawCircle(centerX, centerY, maxDimen + 2.0f, this.overlayPaint);
            this.overlayPaint.setColor(this.colors.backgroundColor);
            canvas.drawCircle(centerX, centerY, maxDimen, this.overlayPaint);
            this.circlePath.rewind();
            this.circlePath.addCircle(centerX, centerY, maxDimen, Path.Direction.CW);
            canvas.save();
            // Clipping to the lens keeps drawClippedContent inside it; restore removes the clip
            // before the cross is drawn.
            canvas.clipPath(this.circlePath);
            drawClippedContent(canvas, st);
            canvas.restore();
            // Cross lines at half the border's alpha: progress 1 gives 127.
            this.paint.setColor(ColorMath.withAlpha(this.colors.magnifierCrossColor, (int) ((int) (this.state.boardState.progress * 255.0f) * 0.5f)));
            this.paint.setStrokeWidth(2.0f);
            canvas.drawLines(st.boardState.rowOffsets, this.paint);
        }
    }

    public void drawMagnifierGrid(Canvas canvas, SceneState st) {
        this.paint.setColor(this.colors.gridColor);
        this.paint.setStrokeWidth(1.0f);
        canvas.drawLines(st.boardState.columnOffsets, this.paint);
    }

    /**
     * Draws only the part of the highlight bitmap under the lens, region.bounds, scaled into
     * region.rectF.
     */
    public final void drawMagnifiedSquare(Canvas canvas, SceneState state) {
        if (!this.settings.preferences.getBoolean("active_square", true) || state.highlighter.bitmap == null || state.boardState.region == null) {
            return;
        }
        this.paint.setAlpha(255);
        Bitmap bitmap = state.highlighter.bitmap;
        BoardViewState.Region region = state.boardState.region;
        canvas.drawBitmap(bitmap, region.bounds, region.rectF, this.paint);
    }

    public final void drawClippedContentHelper(Canvas canvas, SceneState state) {
        // Outline alpha comes from renderBuffers.alpha; the shared paint stays in stroke style
        // after this call.
        this.paint.setColor(ColorMath.withAlpha(-16777216, state.renderBuffers.alpha));
        this.paint.setStrokeWidth(2.0f);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawLines(state.boardState.weights, this.paint);
    }

    public final void drawMagnifiedMask(Canvas canvas, SceneState state) {
        // Both mask drawers read the mask from the live board rather than from the snapshot st,
        // and need a controller.
        if (this.controller.board.getPreviewUserMask() == null || state.boardState.region == null) {
            return;
        }
        this.paint.setAlpha(255);
        Bitmap previewUserMask = this.controller.board.getPreviewUserMask();
        BoardViewState.Region region = state.boardState.region;
        canvas.drawBitmap(previewUserMask, region.bounds, region.rectF, this.paint);
    }

    public final void drawPreviewMask(Canvas canvas, SceneState state) {
        Bitmap previewUserMask = this.controller.board.getPreviewUserMask();
        if (previewUserMask == null) {
            return;
        }
        this.paint.setAlpha(255);
        canvas.drawBitmap(previewUserMask, (Rect) null, getSquareRect(state), this.paint);
    }

    /**
     * Returns the offset that centres cell (cellX, cellY) for animateTo, or null without a board
     * or for a cell outside it; focusY is used as the cell size.
     */
    public final PointF cellToPoint(int cellX, int cellY) {
        BoardEditor boardEditor = this.controller;
        if (boardEditor != null && boardEditor.board != null && cellX >= 0 && cellY >= 0) {
            Board.BoardContent content = this.controller.board.getContent();
            if (cellX < content.getWidth() && cellY < content.getHeight()) {
                SceneState sceneState = this.state;
                float cellSize = sceneState.focusY;
                RectBounds pixelCache = sceneState.pixelCache;
                // With focusY 20, cell 10 and a pixelCache width of 400, x is 200 - 10 - 200 =
                // -10.
                float pointX = cellX * cellSize - cellSize / 2.0f - pixelCache.width / 2.0f;
                float pointY = cellY * cellSize - cellSize / 2.0f - pixelCache.height / 2.0f;
                return new PointF(pointX, pointY);
            }
        }
        return null;
    }

    /**
     * Looks at the eight neighbours of the touched cell, keeps those on the board, orders them
     * with DistanceComparator by distance from the exact touch point, and tries the first three.
     * Returns null when none of them can take colour i.
     */
    public final BoardRenderer.CellPosition findNearestFreeCell(BoardRenderer.CellPosition cellPosition, int i) {
        Board.BoardContent content = this.controller.board.getContent();
        float f2 = cellPosition.x + cellPosition.fractionX;
        float f3 = cellPosition.y + cellPosition.fractionY;
        ArrayList arrayList = new ArrayList<>();
        int i2 = cellPosition.x;
        int i3 = cellPosition.y;
        ArrayList<Point> arrayList2 = new ArrayList<>();
        arrayList2.add(new Point(i2 + 1, i3));
        arrayList2.add(new Point(i2 - 1, i3));
        arrayList2.add(new Point(i2, i3 + 1));
        arrayList2.add(new Point(i2, i3 - 1));
        arrayList2.add(new Point(i2 - 1, i3 - 1));
        arrayList2.add(new Point(i2 + 1, i3 - 1));
        arrayList2.add(new Point(i2 - 1, i3 + 1));
        arrayList2.add(new Point(i2 + 1, i3 + 1));
        for (Point point : arrayList2) {
            if (content.get(point.x, point.y) != null) {
                float dx = point.x + 0.5f - f2;
                float dy = point.y + 0.5f - f3;
                // Distance from the touch point to the neighbour's centre: touch (4.9, 5.5) is 0.6
                // from the right neighbour's centre (5.5, 5.5) and 1.4 from the left one's (3.5,
                // 5.5).
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                arrayList.add(new Pair(point, Float.valueOf(distance)));
            }
        }
        Collections.sort(arrayList, new DistanceComparator());
        ArrayList<Point> arrayList3 = new ArrayList<>();
        for (Pair p2 : (ArrayList<Pair>) arrayList) {
            arrayList3.add((Point) p2.first);
            if (arrayList3.size() == 3) {
                break;
            }
        }
        for (Point point2 : arrayList3) {
            // Candidates are tested at their centre, so the margin clause of isPixelBlocked always
            // passes for them.
            BoardRenderer.CellPosition cellPosition2 = new BoardRenderer.CellPosition(point2.x, point2.y, 0.5f, 0.5f);
            Board.BoardPixel pixel = content.get(point2.x, point2.y);
            // The candidate's origin must be colour i. tryHandleTap runs for each candidate
            // checked, so it can start a zoom-in or post a pending pixel event along the way.
            if (pixel != null && pixel.getOriginColorIndex() == i && !tryHandleTap(cellPosition2) && !isPixelBlocked(cellPosition2, i)) {
                return cellPosition2;
            }
        }
        return null;
    }

    /**
     * Returns the shared scratchRect set to the board rectangle; the next call overwrites it.
     */
    public final RectF getSquareRect(SceneState st) {
        this.scratchRect.set(st.pixelCache.left, st.pixelCache.top, st.pixelCache.width + st.pixelCache.left, st.pixelCache.height + st.pixelCache.top);
        return this.scratchRect;
    }

    @Override
    public void onPointerPressed(float f2, float f3) {
        // Ignored without a controller or during a drag.
        if (this.controller == null || this.state.dragging) {
            return;
        }
        this.state.pivot = new PointF(f2, f3);
        BoardRenderer.CellPosition cellPositionA = BoardRenderer.toCell(this.state, f2, f3);
        // A consumed touch stops here, before any paint.
        if (tryHandleTap(cellPositionA)) {
            return;
        }
        this.state.pivot = new PointF(f2, f3);
        // A press paints only while state.animating is set, which startMagnifier clears; otherwise
        // it just redraws.
        if (!this.state.animating) {
            redrawIfAllowed();
            return;
        }
        Board.BoardContent content = this.controller.board.getContent();
        int i = cellPositionA.x;
        int i2 = cellPositionA.y;
        Board.BoardPixel pixel = content.get(i, i2);
        if (pixel == null) {
            return;
        }
        int i3 = this.state.selectedColor;
        if (!isPixelBlocked(cellPositionA, i3)) {
            this.controller.paintPixel(i, i2, i3);
            // Passes the pixel object read before paintPixel, with its current user colour.
            notifyPixelChanged(pixel, pixel.getUserColorIndex());
        }
        redrawIfAllowed();
    }

    public final void redrawIfAllowed() {
        // No redraw is requested while dragging.
        if (this.state.dragging) {
            return;
        }
        requestRedraw();
    }

    public void stopScrolling() {
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
        redrawIfAllowed();
    }

    public final void scrollBy(float f2, float f3) {
        if (this.controller != null) {
            // The offset changes only when canInteract allows and no move animation runs; a new
            // OffsetPoint replaces the old one.
            if (canInteract()) {
                if (isMoveAnimating()) {
                    return;
                }
                OffsetPoint offsetPoint = this.state.offset;
                float f4 = offsetPoint.offsetX + f2;
                float f5 = offsetPoint.offsetY + f3;
                this.state.offset = new OffsetPoint(f4, f5);
                redrawIfAllowed();
            }
        }
    }

    @Override
    public void onPointerMoved(float f2, float f3) {
        if (this.controller == null) {
            return;
        }
        // startPoint is set before tryHandleTap, so it is updated even when the move is consumed.
        this.state.startPoint = new PointF(f2, f3);
        BoardRenderer.CellPosition cellPositionA = BoardRenderer.toCell(this.state, f2, f3);
        if (tryHandleTap(cellPositionA)) {
            return;
        }
        Board.BoardContent content = this.controller.board.getContent();
        int i = cellPositionA.x;
        int i2 = cellPositionA.y;
        Board.BoardPixel pixel = content.get(i, i2);
        if (pixel == null) {
            return;
        }
        // Captured before painting, so notifyPixelChanged compares against the colour the pixel
        // had.
        int userColorIndex = pixel.getUserColorIndex();
        int i3 = this.state.selectedColor;
        // On a pixel that is not correct, has a user colour above 0 and whose origin is not the
        // selected colour, colour index 0 is used instead.
        if (!pixel.isCorrect() && pixel.getUserColorIndex() > 0 && pixel.getOriginColorIndex() != this.state.selectedColor) {
            i3 = 0;
        }
        // When blocked, a neighbour from findNearestFreeCell takes the paint instead.
        if (isPixelBlocked(cellPositionA, i3)) {
            BoardRenderer.CellPosition nearestFreeCell = findNearestFreeCell(cellPositionA, i3);
            if (nearestFreeCell != null) {
                cellPositionA = nearestFreeCell;
            } else {
                Board.BoardContent content2 = this.controller.board.getContent();
                int i4 = cellPositionA.x;
                int i5 = cellPositionA.y;
                Board.BoardPixel pixel2 = content2.get(i4, i5);
                // With no neighbour, the original cell is still painted when its user colour
                // differs from i3 and it either has an origin index of 0 or less or is not
                // correct; otherwise the move does nothing.
                if (!(pixel2 != null && pixel2.getUserColorIndex() != i3 && (pixel2.getOriginColorIndex() <= 0 || !pixel2.isCorrect()))) {
                    return;
                }
            }
        }
        this.controller.paintPixel(cellPositionA.x, cellPositionA.y, i3);
        notifyPixelChanged(pixel, userColorIndex);
        redrawIfAllowed();
    }

    /** The pointer is up: the magnifier fades out. */
    @Override
    public void onPointerReleased() {
        startMagnifier();
    }

    public void startMagnifier() {
        // Acts once per showing: clearing state.animating makes later calls do nothing until it is
        // set again.
        if (this.state.animating) {
            this.state.animating = false;
            if (this.settings.preferences.getBoolean("magnifier_enabled", true)) {
                // A running fade-in is cancelled and a fade-out started unless one is already
                // running; hideAnimator must exist, so initMagnifierAnimators must have run while
                // the preference is on.
                if (DisplayUtils.isRunning(this.showAnimator)) {
                    this.showAnimator.cancel();
                }
                if (!DisplayUtils.isRunning(this.hideAnimator)) {
                    // completed is set before the fade-out starts; the hide end listener clears
                    // it.
                    this.state.boardState.completed = true;
                    this.hideAnimator.start();
                }
            }
            redrawIfAllowed();
        }
    }

    public final boolean animateToCell(BoardRenderer.CellPosition cellPosition) {
        PointF pointFCellToPoint;
        // Only at a scale of exactly 1: zooms to 0.6 of min plus max, so min 1 and max 9 give 6,
        // and returns true so tryHandleTap treats the touch as consumed.
        if (this.state.scale.current == 1.0f && (pointFCellToPoint = cellToPoint(cellPosition.x, cellPosition.y)) != null) {
            animateTo(pointFCellToPoint.x, pointFCellToPoint.y, (this.state.scale.max + this.state.scale.min) * 0.6f, null);
            return true;
        }
        return false;
    }

    public final void updateUiEffect() {
        // Starts the pulse when the board allows the effect, the controller reports completion and
        // no pulse runs. It stops the pulse and clears the host's fill queue and brush once the
        // board is no longer complete; initEffectController must have run first.
        if (this.controller.board.canUseUIEffect() && this.controller.isComplete() && !this.magnifierEffect.isAnimating()) {
            this.magnifierEffect.startPulse();
        } else if (!this.controller.isComplete() && this.magnifierEffect.isAnimating()) {
            ShimmerController shimmerController = this.magnifierEffect;
            if (shimmerController.isAnimating()) {
                shimmerController.animator.removeAllUpdateListeners();
                shimmerController.animator.cancel();
            }
            shimmerController.host.fillQueue = null;
            shimmerController.host.brush = null;
        }
    }

    public final boolean isMoveAnimating() {
        return DisplayUtils.isRunning(this.moveAnimator);
    }

    public final void initEffectController() {
        // Passes hitTester as it is at this call, so this should run after the renderer is set.
        this.magnifierEffect = new ShimmerController(this.hitTester, this.state, new TaskDispatcher(this, 14), new DispatchAdapter(this, 12));
    }

    public void clearOverlays() {
        this.overlays.clear();
    }
}
