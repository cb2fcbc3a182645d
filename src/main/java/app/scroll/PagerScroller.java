package app.scroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The hint pager's scroller, moving pages with the given interpolator.
 */
public class PagerScroller extends Scroller {

    public PagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
}
