package app.zalranix;

import android.graphics.PointF;

/**
 * A board view as its touches see it: where the pointer was last and whether it is still down, so
 * that a press held while an animation ran can be replayed when the animation ends.
 */
public abstract class OverlayTouchHandler {

    public final PointerState touchState = new PointerState();

    public abstract void onPointerPressed(float x, float y);

    public abstract void onPointerReleased();

    public static final class PointerState {
        public final Pointer pointer = new Pointer();
        public final PointF position = new PointF();
    }

    public static final class Pointer {
        public volatile boolean down;

        public boolean isDown() {
            return down;
        }
    }
}
