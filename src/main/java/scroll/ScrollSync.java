package scroll;

import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Two views that scroll together; each flag is set while a scroll of that view is being passed on,
 * so the other does not pass it back.
 */
public final class ScrollSync {
    public final View firstView;
    public final View secondView;
    public final AtomicBoolean firstSyncing = new AtomicBoolean();
    public final AtomicBoolean secondSyncing = new AtomicBoolean();

    public ScrollSync(View firstView, View secondView) {
        this.firstView = firstView;
        this.secondView = secondView;
    }
}
