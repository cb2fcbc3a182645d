package app.timers;

import android.view.animation.Animation;
import android.widget.TextView;

/**
 * A countdown shown in a text view until endTime (System.currentTimeMillis() based). The text
 * view's animation is swapped through pendingAnimation: runningAnimation while time remains,
 * finishedAnimation once it is up.
 */
public final class CountdownBinder {
    public final TextView textView;
    public final long endTime;
    public final Animation runningAnimation;
    public final Animation finishedAnimation;
    public Animation pendingAnimation;

    public CountdownBinder(TextView textView, long endTime, Animation runningAnimation, Animation finishedAnimation) {
        this.textView = textView;
        this.endTime = endTime;
        this.runningAnimation = runningAnimation;
        this.finishedAnimation = finishedAnimation;
    }
}
