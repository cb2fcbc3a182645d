/*
 * Pairs the shared scene state with a stroke-style highlight paint and a slot for an animator.
 * AnimatorStateListener reaches the scene's touch state through this owner.
 */
package app.scene;

import android.animation.ValueAnimator;
import android.graphics.Paint;

import app.paint.BoardPaint;

public final class HighlightOverlay {

    public final SceneState scene;
    public HighlightPaint paint;
    public ValueAnimator animator;

    public HighlightOverlay(SceneState scene, int color) {
        this.paint = new HighlightPaint();
        paint.setColor(color);
        // An alpha of 245 out of 255 keeps the stroke nearly opaque.
        paint.setAlpha(245);
        paint.setStyle(Paint.Style.STROKE);

        this.scene = scene;
    }

    public static final class HighlightPaint extends BoardPaint {
        public HighlightPaint() {
            super(0);
            setAntiAlias(true);
            setFilterBitmap(true);
        }
    }

}
