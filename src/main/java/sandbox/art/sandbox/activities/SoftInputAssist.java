package sandbox.art.sandbox.activities;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.callbacks.SoftInputLayoutListener;

/**
 * Keeps an activity's content above the soft keyboard where the window does not resize for it
 * (full-screen windows): the content is given the height of the visible frame.
 */
public final class SoftInputAssist {
    public final View rootView;
    public final View contentView;
    public final ViewGroup.LayoutParams layoutParams;
    public final Rect visibleFrame = new Rect();
    public final SoftInputLayoutListener listener = new SoftInputLayoutListener(this);
    public int lastHeight;

    public SoftInputAssist(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        rootView = content.getChildAt(0);
        contentView = rootView;
        layoutParams = rootView.getLayoutParams();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
}
