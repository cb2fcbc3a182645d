/*
 * Hosts the coloring board: the constructor builds a ColoringBoardView controller from a Scroller,
 * settings and colours, plus gesture and scale detectors whose listeners forward taps, scrolls,
 * flings, long presses and pinches to it. Each touch first passes the lock and bound-controller
 * checks, then goes to the scale detector and, only while no pinch is running, to the gesture
 * detector, all under controller.stateLock. startRendering starts one GameLoopThread and tells
 * surface listeners, and stopRendering finishes it. Flings run on the controller's Scroller, and
 * computeScroll turns its positions into scroll deltas.
 */
package sandbox.art.sandbox.game;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

import app.game.GameColors;
import app.listener.GameListener;
import app.sandbox.boards.BoardEditor;
import app.sandbox.boards.GdprSettings;
import app.scene.FloatPoint;
import app.scene.SceneScale;
import app.scene.SceneState;
import app.zalranix.ColoringBoardView;
import app.zalranix.DrawListener;
import app.zalranix.GameLoopThread;
import app.zalranix.ValueListener;
import app.zalranix.ZalraNixView;

/**
 * The board on the game screens. It turns touches into the board view's calls (tap paints, a
 * second tap fills, a long press shows the magnifier and paints along the drag, one finger pans,
 * two fingers zoom) and draws the frames that its render loop queues.
 */
public class GameView extends View {
    public final ZalraNixView controller;
    /**
     * Notified once when startRendering creates the loop, and on every pinch step with the scale
     * fraction.
     */
    public final ArrayList<GameSurfaceViewListener> surfaceListeners = new ArrayList<>();
    public GameLoopThread gameLoop;
    public GameListener slidingPanelListener;
    public DrawListener onDrawListener;
    public boolean boardReady;
    /**
     * While true, onTouchEvent returns false, so the view takes no touches.
     */
    public boolean locked;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    /**
     * The last Scroller position that computeScroll applied. Both are reset to 0 when a fling
     * starts from 0,0, so each frame scrolls only by the change since the previous frame.
     */
    public int flingX;
    public int flingY;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new ColoringBoardView(new Scroller(context), new GdprSettings(context), new GameColors(context));
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public final ZalraNixView getGameController() {
        return controller;
    }

    public final void setBoardService(BoardEditor editor) {
        // The lock is held so that touch handling and flinging, which take the same lock, cannot
        // run between binding the editor and applying the viewport.
        synchronized (controller.stateLock) {
            controller.bindController(editor);
            controller.applyViewport();
        }
    }

    public final void setBoardReady(boolean ready) {
        boardReady = ready;
        // postInvalidate works from any thread; onDraw then draws either the board or just the
        // background colour.
        postInvalidate();
    }

    public final void setSlidingPanelListener(GameListener listener) {
        slidingPanelListener = listener;
    }

    public final void setOnDrawListener(DrawListener listener) {
        onDrawListener = listener;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Selects the colour that taps paint and starts rendering the highlight of its cells.
     */
    public final void selectColor(int colorIndex) {
        controller.selectColor(colorIndex);
    }

    public final void startRendering() {
        // Only a call with no loop running starts a thread and notifies listeners; every call
        // still marks the board ready and asks for a redraw.
        if (gameLoop == null) {
            gameLoop = new GameLoopThread(this);
            gameLoop.start();
            for (GameSurfaceViewListener listener : surfaceListeners) {
                listener.onSurfaceCreated();
            }
        }
        setBoardReady(true);
        controller.requestRedraw();
    }

    public final void stopRendering() {
        if (gameLoop != null) {
            gameLoop.finish();
            // Clearing the reference lets the next startRendering create a new thread.
            gameLoop = null;
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        synchronized (controller.stateLock) {
            // The new size is stored as scrollOffset before the viewport is recomputed under the
            // lock.
            controller.state.scrollOffset = new FloatPoint(width, height);
            controller.applyViewport();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (boardReady) {
            controller.drawBoard(canvas);
        } else {
            canvas.drawColor(controller.colors.backgroundColor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves the gesture unclaimed, so the view gets no later events of
        // that gesture.
        if (locked || controller.controller == null) {
            return false;
        }
        int action = event.getActionMasked();
        // A draw listener that returns true on ACTION_DOWN consumes the touch before any gesture
        // handling.
        if (action == MotionEvent.ACTION_DOWN && onDrawListener != null && onDrawListener.onDraw()) {
            return true;
        }
        // The pointer counts as down for every action except up and cancel; for example,
        // ACTION_MOVE sets true and ACTION_UP sets false.
        controller.touchState.pointer.down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        controller.touchState.position.set(event.getX(), event.getY());
        synchronized (controller.stateLock) {
            scaleDetector.onTouchEvent(event);
            // While a pinch is in progress the gesture detector is skipped, so two fingers do not
            // also scroll, fling or tap.
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(event);
            }
            SceneState state = controller.state;
            // After a long press has set animating, each move outside a pinch is forwarded to
            // onPointerPressed; this is how painting follows the drag.
            if (action == MotionEvent.ACTION_MOVE && state.animating && !state.dragging) {
                controller.onPointerPressed(event.getX(), event.getY());
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Called on every up or cancel, not only after a long press.
                controller.startMagnifier();
            }
        }
        return true;
    }

    @Override
    public void computeScroll() {
        Scroller scroller = controller.scroller;
        // Returns true while the fling still runs. For example, positions 0, 40 and 70 scroll by
        // 40 and then by 30.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            synchronized (controller.stateLock) {
                controller.scrollBy(x - flingX, y - flingY);
            }
            flingX = x;
            flingY = y;
            postInvalidateOnAnimation();
        }
    }

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any running fling.
            controller.stopScrolling();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            controller.onPointerMoved(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // By then the first tap of the pair has already gone through onSingleTapUp.
            controller.onTouchDown(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Panning is ignored while animating, so a long-press drag paints instead of moving
            // the board.
            if (!controller.state.animating) {
                controller.scrollBy(distanceX, distanceY);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (controller.state.animating) {
                return false;
            }
            flingX = 0;
            flingY = 0;
            // The velocity is negated to match onScroll's distances, which point opposite to the
            // finger. The bounds are unlimited, so the Scroller itself never stops at an edge.
            controller.scroller.fling(0, 0, (int) -velocityX, (int) -velocityY,
                    Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            postInvalidateOnAnimation();
            return true;
        }

        /**
         * Shows the magnifier at the finger; painting then follows the finger until it lifts.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            controller.state.animating = true;
            // The magnifier animation runs only when the preference is on, which it is by default;
            // painting at the finger starts either way.
            if (controller.settings.preferences.getBoolean("magnifier_enabled", true)) {
                controller.hideAnimator.cancel();
                controller.showAnimator.start();
            }
            controller.onPointerPressed(e.getX(), e.getY());
        }
    }

    public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Marks a pinch so that moves during it are not forwarded to painting.
            controller.state.dragging = true;
            return true;
        }

        /**
         * Zooms within the scene's range, keeping the point under the fingers in place.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            SceneScale scale = controller.state.scale;
            scale.previous = scale.current;
            // Clamped to the scene's range; for example, current 2.0 with factor 1.5 and max 2.5
            // gives 2.5.
            scale.current = Math.max(scale.min, Math.min(scale.max, scale.current * detector.getScaleFactor()));
            scale.gestureFocusX = detector.getFocusX();
            scale.gestureFocusY = detector.getFocusY();
            controller.state.gestureFlags.scaling = true;
            float fraction = scale.fraction();
            for (ValueListener listener : controller.overlays) {
                listener.onValueChanged(fraction);
            }
            for (GameSurfaceViewListener listener : surfaceListeners) {
                listener.onScale(fraction);
            }
            controller.requestRedraw();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            controller.state.dragging = false;
            // Records when the pinch ended, then redraws the board.
            controller.lastTouchTime = System.currentTimeMillis();
            controller.requestRedraw();
        }
    }
}
