/*
 * Global layout listener that keeps the content view fitted to the window's visible frame, which
 * shrinks when the soft keyboard opens. It reuses the frame rectangle, layout params, views and
 * last height held in the SoftInputAssist.
 */
package app.callbacks;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import sandbox.art.sandbox.activities.SoftInputAssist;

public final class SoftInputLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SoftInputAssist assist;

    public SoftInputLayoutListener(SoftInputAssist assist) {
        this.assist = assist;
    }

    @Override
    public final void onGlobalLayout() {
        View rootView = assist.rootView;
        // Does nothing until the assist has a root view.
        if (rootView != null) {
            rootView.getWindowVisibleDisplayFrame(assist.visibleFrame);
            int height = assist.visibleFrame.height();
            // Resize the content only when the visible height changed
            if (height != assist.lastHeight) {
                // Sets the new height in the layout params, lays the content out to the frame at
                // once, then requests a layout. lastHeight is updated last so later callbacks with
                // the same height do nothing.
                assist.layoutParams.height = height;
                View contentView = assist.contentView;
                Rect frame = assist.visibleFrame;
                contentView.layout(frame.left, frame.top, frame.right, frame.bottom);
                assist.contentView.requestLayout();
                assist.lastHeight = height;
            }
        }
    }
}
