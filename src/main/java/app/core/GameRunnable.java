package app.core;

import android.view.View;
import android.view.animation.LinearInterpolator;

import animation.RevealAnimations;
import app.animation.fragments.BaseGameFragment;
import app.boards3.SoundPresetsFragment;

/**
 * Posted steps of the game screen. Kind 3 reveals the sound presets popup; kind 5 shows the
 * board's placeholder.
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
        switch (kind) {
            case 3: {
                SoundPresetsFragment fragment = (SoundPresetsFragment) target;
                // The popup may be gone when the post runs after the view was destroyed.
                if (fragment.binding == null) {
                    return;
                }
                fragment.binding.popup.setVisibility(View.VISIBLE);
                fragment.animator = RevealAnimations.createCircularReveal(fragment.binding.popup,
                        fragment.popupHeight, fragment.popupWidth, 1.0F);
                fragment.animator.setInterpolator(new LinearInterpolator());
                fragment.animator.setDuration(300L);
                fragment.animator.start();
                return;
            }
            default:
                ((BaseGameFragment) target).loadPlaceholders();
        }
    }
}
