package sandbox.art.sandbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A banner panel whose content can be swiped sideways off the screen; released near its place it
 * slides back. opened turns false once it has been swiped away.
 */
public class DraggingPanel extends FrameLayout {
    public final ViewDragHelper dragHelper;
    public View contentView;
    public Listener callback;
    public boolean opened = true;
    public boolean dragging;
    /** ViewDragHelper's state: idle, dragging or settling. */
    public int state;
    public int panelWidth;

    public DraggingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        panelWidth = width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Hears what happens to the panel; the banner that shows it implements it.
     */
    public interface Listener {
    }

    public final class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return left;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return panelWidth;
        }

        @Override
        public void onViewDragStateChanged(int newState) {
            state = newState;
            dragging = newState == ViewDragHelper.STATE_DRAGGING;
        }

        /**
         * A release past a third of the width, or a fast fling, swipes the panel away.
         */
        @Override
        public void onViewReleased(View child, float velocityX, float velocityY) {
            int left = child.getLeft();
            boolean away = Math.abs(left) > panelWidth / 3 || Math.abs(velocityX) > dragHelper.getMinVelocity() * 10;
            int target = away ? (left < 0 || velocityX < 0 ? -panelWidth : panelWidth) : 0;
            if (dragHelper.settleCapturedViewAt(target, child.getTop())) {
                ViewCompat.postInvalidateOnAnimation(DraggingPanel.this);
            }
            opened = !away;
        }
    }
}
