package app.dispatch;

import io.reactivex.functions.Action;
import sandbox.art.sandbox.activities.CongratulationsActivity;

/**
 * Runs when the wallpaper chain of the congratulations screen ends, however it ends (kind 3): the
 * wallpaper button stops waiting.
 */
public final class FinallyAction implements Action {
    public final Object target;
    public final int kind;

    public FinallyAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((CongratulationsActivity) target).binding.wallpaperButton.clearAnimation();
    }
}
