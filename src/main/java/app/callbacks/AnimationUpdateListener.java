/*
 * Animator update callback where the int kind picks what each frame changes. Kinds 0 and 1
 * pulse-scale badge views on a main screen activity. Any other kind hands the animator to a scene
 * holder and then asks its view to redraw. The target is cast to the type its kind expects without
 * a check, so a mismatched pair fails with ClassCastException.
 */
package app.callbacks;

import android.animation.ValueAnimator;
import android.widget.TextView;

import app.zalranix.ZalraNixView;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.game.scene.SceneHolder;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final Object target;

    public AnimationUpdateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (kind) {
            case 0: {
                MainScreenActivity activity = (MainScreenActivity) (target);
                // The animated value maps linearly onto the scale: 0.5 gives 1.075 and 1 gives
                // 1.15, a swing of up to 15 percent.
                float scale = (Float) animator.getAnimatedValue() * 0.15F + 1.0F;
                activity.binding.badgeIcon.setScaleX(scale);
                activity.binding.badgeIcon.setScaleY(scale);
                return;
            }
            case 1: {
                MainScreenActivity activity = (MainScreenActivity) (target);
                // Same mapping with a 6 percent swing: a value of 1 gives 1.06.
                float scale = (Float) animator.getAnimatedValue() * 0.06F + 1.0F;
                ((TextView) activity.binding.badgePanel.badgeLabel).setScaleX(scale);
                ((TextView) activity.binding.badgePanel.badgeLabel).setScaleY(scale);
                return;
            }
            default: {
                SceneHolder holder = (SceneHolder) (target);
                // The holder is updated before the redraw so the drawn frame reflects this
                // animator value.
                holder.update(animator);
                ((ZalraNixView) holder.view).redrawIfAllowed();
                return;
            }
        }
    }
}
