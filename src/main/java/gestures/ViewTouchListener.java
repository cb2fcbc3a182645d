package gestures;

import android.view.MotionEvent;
import android.view.View;

import app.adapters.SettingsAdapter;

/**
 * Kind 1: a settings action row dims its title while it is pressed. The event is left unconsumed,
 * so the row's click still runs.
 */
public final class ViewTouchListener implements View.OnTouchListener {
    public final Object target;
    public final int kind;

    public ViewTouchListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        SettingsAdapter.ActionViewHolder holder = (SettingsAdapter.ActionViewHolder) target;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            holder.titleView.setAlpha(0.5F);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            holder.titleView.setAlpha(1.0F);
        }
        return false;
    }
}
