package app.core;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import animation.RevealAnimations;
import app.animation.fragments.BaseGameFragment;
import app.boards3.SoundPresetsFragment;

/**
 * Delayed steps of the game screen: kind 3 opens the sound presets popup, kind 5 shows the
 * board placeholders once the placeholder delay has passed.
 */
public final class GameRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public GameRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            // The opening mirrors SoundPresetsFragment.hidePopup: the overlay fades in while the
            // popup grows from its edge, both over 300 ms.
            SoundPresetsFragment fragment = (SoundPresetsFragment) target;
            if (fragment.binding == null) {
                return;
            }
            fragment.cancelAnimations();
            View overlay = fragment.binding.overlay;
            overlay.setAlpha(0.0F);
            overlay.setVisibility(View.VISIBLE);
            overlay.animate().alpha(1.0F).setDuration(300).start();
            LinearLayout popup = fragment.binding.popup;
            popup.setVisibility(View.VISIBLE);
            fragment.animator = RevealAnimations.createCircularReveal(popup,
                    fragment.popupHeight, 0.0F, fragment.popupWidth);
            fragment.animator.setInterpolator(new LinearInterpolator());
            fragment.animator.setDuration(300);
            fragment.animator.start();
        } else {
            ((BaseGameFragment) target).loadPlaceholders();
        }
    }
}
