/*
 * Checks that AlignmentTranslateUpdater, fed animator fractions, translates the view's transform
 * matrix by the negated motion and applies on each frame only the part not yet applied.
 */
package app.ui.animation;

import static org.junit.Assert.assertEquals;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sandbox.art.sandbox.views.alignment_image.AlignmentImageView;

@RunWith(RobolectricTestRunner.class)
public class AlignmentTranslateUpdaterTest {

    /** The settle animation moves the image back by the motion, frame by frame, without compounding. */
    @Test
    public void framesAddUpToTheWholeMotionOnce() {
        AlignmentImageView view = new AlignmentImageView(RuntimeEnvironment.getApplication(), null);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        // A motion of 10 by -4, which the updater moves back.
        AlignmentTranslateUpdater updater = new AlignmentTranslateUpdater(view, 10.0F, -4.0F);

        // Fractions 0.25, 0.5, 0.5 and 1.0 move x by -2.5, -2.5, 0 and -5, a total of -10. The
        // repeated 0.5 adds nothing, which translating by the full amount on every frame would not
        // give.
        for (float fraction : new float[] {0.25F, 0.5F, 0.5F, 1.0F}) {
            animator.setCurrentFraction(fraction);
            updater.onAnimationUpdate(animator);
        }

        float[] values = new float[9];
        view.transformMatrix.getValues(values);
        assertEquals(-10.0F, values[Matrix.MTRANS_X], 1e-4F);
        assertEquals(4.0F, values[Matrix.MTRANS_Y], 1e-4F);
        // appliedTranslateX holds the running total that the next frame's difference is taken
        // from.
        assertEquals(-10.0F, view.appliedTranslateX, 1e-4F);
    }
}
