/*
 * Relays each frame of a ValueAnimator to a target chosen by kind. Kind 0, which
 * ShimmerController.startPulse registers, treats the target as a ShimmerController and, while the
 * view is idle, keeps the host's fill queue and brush matched to the renderer's overlay and
 * decorator, then notifies the controller's listener. Every other kind treats the target as a
 * SceneHolder, passes it the frame and asks its view to redraw.
 */
package animation;

import android.animation.ValueAnimator;

import app.zalranix.ZalraNixView;
import app.core.TaskDispatcher;
import app.scene.BrushState;
import app.scene.FillQueue;
import sandbox.art.sandbox.game.scene.SceneHolder;

/**
 * Track update event from animation object {@link ValueAnimator}.
 */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /** Animation proceeding interface. */
    public final Object target;
    /** Type ordinal desired to restore call type cast. */
    public final int kind;

    public AnimationUpdateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (this.kind) {
            case 0: {
                ShimmerController ctrl = (ShimmerController) this.target;
                // The controller's callback must be a TaskDispatcher whose target is a
                // ZalraNixView, or these casts throw ClassCastException.
                ZalraNixView view = (ZalraNixView) ((TaskDispatcher) ctrl.callback).target;
                boolean showButtons =
                    !(view.dirty || view.isMoveAnimating() || view.bounceHelper.isAnimating());
                if (showButtons) {
                    // A non-zero scale fraction clears both the fill queue and the brush; the
                    // listener is told only when at least one was set, so later frames at that
                    // scale stay silent.
                    if (Float.compare(ctrl.host.scale.fraction(), 0) != 0) {
                        if (ctrl.host.fillQueue != null || ctrl.host.brush != null) {
                            ctrl.host.fillQueue = null;
                            ctrl.host.brush = null;
                            ctrl.listener.onFinished();
                        }

                        return;
                    }

                    // Example: overlay set, decorator null, no queue and a brush present gives a
                    // new FillQueue(16) marked closed, a cleared brush, dirty true and one
                    // onFinished call.
                    if (ctrl.state.overlay == null && ctrl.host.fillQueue != null) {
                        ctrl.host.fillQueue = null;
                    } else if (ctrl.state.overlay != null && ctrl.host.fillQueue == null) {
                        ctrl.host.fillQueue = new FillQueue(16);
                    }

                    boolean dirty = false;
                    if (ctrl.host.fillQueue != null) {
                        ctrl.host.fillQueue.closed = true;
                        dirty = true;
                    }

                    if (ctrl.state.decorator == null && ctrl.host.brush != null) {
                        ctrl.host.brush = null;
                    } else if (ctrl.state.decorator != null && ctrl.host.brush == null) {
                        ctrl.host.brush = new BrushState(16);
                    }

                    if (ctrl.host.brush != null) {
                        ctrl.host.brush.drawing = true;
                        dirty = true;
                    }

                    // Because the pulse repeats without end, this fires on every idle zero-scale
                    // frame while an overlay or decorator exists.
                    if (dirty) {
                        ctrl.host.prepared = true;
                        ctrl.listener.onFinished();
                    }
                }

                break;
            }

            default: {
                SceneHolder surface = (SceneHolder) this.target;
                surface.update(animation);
                ((ZalraNixView) surface.view).redrawIfAllowed();
            }
        }
    }
}
