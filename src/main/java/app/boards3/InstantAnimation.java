/*
 * Animation subclass that adds no behaviour, so it transforms nothing.
 */
package app.boards3;

import android.view.animation.Animation;

public final class InstantAnimation extends Animation {
}
