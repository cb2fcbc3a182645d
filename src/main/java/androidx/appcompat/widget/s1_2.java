package androidx.appcompat.widget;

import app.animation.fragments.HintFragment;
import app.callbacks.BoardFiller;
import sandbox.art.sandbox.activities.ImageEditorActivity;

/**
 * Posted and submitted steps of the hint screen and the image editor; kind picks the step.
 * Kind 1 is the auto-draw filler's primary task: while the fill runs it queues one painting step
 * a tick on the filler's main handler, which endTouchInteraction clears.
 */
public final class s1_2 implements Runnable {
    /** Time between two painted cells of the auto-draw, in ms. */
    public static final long FILL_STEP_MS = 25L;

    public final Object target;
    public final int kind;

    public s1_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                BoardFiller filler = (BoardFiller) target;
                Runnable step = filler::paintNextPixel;
                while (filler.processing) {
                    filler.mainHandler.post(step);
                    try {
                        Thread.sleep(FILL_STEP_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                return;
            }
            case 2:
                ((ImageEditorActivity) target).showProgress();
                return;
            default:
                // Auto-draw on an animated board shows the drawing itself, not its preview.
                ((HintFragment) target).hidePreview();
        }
    }
}
