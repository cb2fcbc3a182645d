/*
 * Moves and zooms the view along a straight line while an animator runs. Each update computes
 * offset and scale as delta times the animated fraction plus origin, writes them into the view's
 * state under its state lock, notifies the overlays and asks for a redraw. If the view stops
 * accepting interaction, the move animator is cancelled and dropped instead.
 */
package app.zalranix;

import android.animation.ValueAnimator;

import app.logging.Logger2;
import app.scene.OffsetPoint;
import app.scene.SceneScale;

public final class ViewportAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final ZalraNixView scene;
    public final float deltaX;
    public final float originX;
    public final float deltaY;
    public final float originY;
    public final float deltaScale;
    public final float originScale;

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        ZalraNixView scene = this.scene;
        float animationDeltaX = deltaX;
        float animationOriginX = originX;
        float animationDeltaY = deltaY;
        float animationOriginY = originY;
        float animationDeltaScale = deltaScale;
        float animationOriginScale = originScale;
        // When interaction is not allowed nothing is written; the finally block clears
        // moveAnimator even if cancel throws, and any exception is only logged.
        if (!scene.canInteract()) {
            try {
                scene.moveAnimator.cancel();
                return;
            } catch (Exception ex) {
                Logger2.logError(ex);
                return;
            } finally {
                scene.moveAnimator = null;
            }
        }
        // The current scale is kept in previous before it is replaced. Overlays then
        // receive the new fraction, and the changed flag is set before the redraw.
        synchronized (scene.stateLock) {
            // Linear interpolation: originX 100, deltaX 50 and fraction 0.4 give offsetX 120, and
            // at fraction 1 the value is origin plus delta.
            float offsetX = animationDeltaX * animator.getAnimatedFraction() + animationOriginX;
            float offsetY = animationDeltaY * animator.getAnimatedFraction() + animationOriginY;
            SceneScale scale = scene.state.scale;
            float animatedScale = animationDeltaScale * animator.getAnimatedFraction() + animationOriginScale;
            scale.previous = scale.current;
            scale.current = animatedScale;
            for (ValueListener listener : scene.overlays) {
                float fraction = scene.state.scale.fraction();
                listener.onValueChanged(fraction);
            }
            OffsetPoint offset = scene.state.offset;
            offset.offsetX = offsetX;
            offset.offsetY = offsetY;
            scene.state.gestureFlags.scaling = true;
            // Runs after offset and scale are both written, while the lock is still held.
            scene.redrawIfAllowed();
        }
    }

    public ViewportAnimationListener(ZalraNixView scene, float deltaX, float originX, float deltaY, float originY, float deltaScale, float originScale) {
        this.scene = scene;
        this.deltaX = deltaX;
        this.originX = originX;
        this.deltaY = deltaY;
        this.originY = originY;
        this.deltaScale = deltaScale;
        this.originScale = originScale;
    }
}
