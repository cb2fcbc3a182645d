/*
 * Central mutable state of the colouring scene, shared by the drawing, gesture and
 * background-render code. Fields written on one thread and read on another are volatile, while the
 * layout arrays and helpers are plain fields. Grouped holders carry the scale, offsets, touch
 * state, gesture flags, render buffers and board layout. The constructor wires the given colour
 * source into a new HighlightRenderer, whose background render reads the highlight colour from it.
 */
package app.scene;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.Map;

import app.game.GameColors;
import sandbox.art.sandbox.game.scene.GameSceneFillHelper;

public final class SceneState {
    public volatile boolean ready;
    public volatile boolean dirty;
    public volatile float progress;
    public volatile int selectedColor;
    public volatile BrushState brush;

    public volatile PointF touchPoint;
    public volatile PointF lastTouchPoint;
    public volatile boolean locked;
    public volatile boolean scrolling;
    public volatile boolean highlighting;
    public volatile Bitmap overlayBitmap;

    public volatile CachedBitmap cache;
    public volatile PointHistory history;
    public ColorLabels colorLabels;
    public Map<String, Bitmap> bitmapCache;
    public int tapCount;
    public boolean zooming;
    public float focusX;
    public float focusY;
    public boolean prepared;
    public ValueAnimator zoomAnimator;
    public ValueAnimator flingAnimator;
    public ValueAnimator panAnimator;

    public volatile FillQueue fillQueue;
    public ViewTransform viewport;

    /**
     * (-1, -1) marks that no start point is set yet; pivot below uses the same marker.
     */
    public volatile PointF startPoint = new PointF(-1, -1);


    public SceneScale scale = new SceneScale();

    public volatile boolean dragging = false;
    public FloatBounds bounds;

    public OffsetPoint offset = new OffsetPoint();

    public FloatPoint scrollOffset = new FloatPoint(0, 0);
    public RectBounds pixelCache = new RectBounds();

    public TouchState touch = new TouchState();
    public final GestureFlags gestureFlags = new GestureFlags();

    /**
     * Column widths and row heights start empty rather than null.
     */
    public float[] columnWidths = new float[0];

    public GameSceneFillHelper fillHelper = new GameSceneFillHelper();

    public float[] rowHeights = new float[0];

    public int maxAlpha = 255;
    public int minAlpha = 125;

    public RenderBuffers renderBuffers = new RenderBuffers();

    public BoardViewState boardState = new BoardViewState();

    public volatile boolean animating = false;

    public PointF pivot = new PointF(-1, -1);
    public HighlightRenderer highlighter;

    public SceneState(GameColors colors) {
        this.highlighter = new HighlightRenderer();
        this.highlighter.listener = colors;
    }

}
