package sandbox.art.sandbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the game screens. Its pages hold boards that take all touches for panning and
 * painting, so the pager does not page by swiping; the screen moves it to the next game.
 */
public class GamesViewPager extends ViewPager {

    public GamesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
