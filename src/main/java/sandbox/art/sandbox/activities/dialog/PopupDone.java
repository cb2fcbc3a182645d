/*
 * Builds a full-screen PopupWindow over the activity's decor view and switches it between a
 * spinner and a done mark. The window is added once, in the constructor, at once or on a post if
 * the activity's window is not yet attached. After that, show and hide only change the content's
 * visibility. dismiss clears every pending handler callback and removes the window, and the close
 * and finish methods store a result and then dismiss.
 */
package sandbox.art.sandbox.activities.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import app.callbacks.ClickDispatcher2;
import app.core.ActionRunnable;
import sandbox.art.sandbox.R;

/**
 * Full-screen popup over an activity while a request runs. It takes the touches at once; callers
 * post showProgress a moment later, so quick requests show no spinner. showDone swaps the spinner
 * for a done mark and closes the popup a second later, or at a tap.
 */
public class PopupDone {

    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final View contentView;
    public final View progressView;
    public final View doneView;
    public final PopupWindow popup;
    /**
     * The last value given to close or finish; the no-argument close stores the current value
     * again.
     */
    public Object result;
    /**
     * Set by dismiss so that a deferred show, posted by the constructor, won't add the window
     * after the popup was dismissed.
     */
    private boolean dismissed;

    public PopupDone(Activity activity, boolean dimBackground) {
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_done, null);
        progressView = contentView.findViewById(R.id.popup_progress);
        doneView = contentView.findViewById(R.id.popup_done_icon);
        if (dimBackground) {
            contentView.setBackgroundColor(ContextCompat.getColor(activity, R.color.content_overlay));
        }
        contentView.setOnClickListener(new ClickDispatcher2(this, 1));
        // Not focusable, so the popup takes no key focus. At MATCH_PARENT in both directions, its
        // clickable content view covers the activity and takes the touches.
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        // The window is added invisible: it blocks touches from the start but shows nothing until
        // showProgress or showDone.
        contentView.setVisibility(View.INVISIBLE);
        View anchor = activity.getWindow().getDecorView();
        // A window can only be added once the activity's own window is attached.
        if (anchor.getWindowToken() != null) {
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } else {
            anchor.post(() -> {
                // Checked again when the post runs, because dismiss or the activity finishing may
                // come first.
                if (!dismissed && !activity.isFinishing() && anchor.getWindowToken() != null) {
                    popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
                }
            });
        }
    }

    public final void show() {
        contentView.setVisibility(View.VISIBLE);
    }

    public final void hide() {
        contentView.setVisibility(View.INVISIBLE);
    }

    public final void showProgress() {
        doneView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        show();
    }

    public final void showDone() {
        progressView.setVisibility(View.GONE);
        doneView.setVisibility(View.VISIBLE);
        show();
        // Posted on this handler so that dismiss, which removes all its callbacks, cancels the
        // delayed close if the popup is closed sooner.
        handler.postDelayed(new ActionRunnable(this, 3), 1000L);
    }

    public final void dismiss() {
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        // If the deferred show never ran, isShowing is false and nothing is removed.
        if (popup.isShowing() && !activity.isDestroyed()) {
            popup.dismiss();
        }
    }

    public final void close() {
        close(result);
    }

    public final void close(Object result) {
        this.result = result;
        dismiss();
    }

    public final void finish(Object result) {
        // Same as close(result).
        close(result);
    }
}
