/*
 * Hides the owner's image view, setting it to GONE, when the animator either ends or is cancelled,
 * so the placeholder disappears in both cases.
 */
package app.boards3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideViewListener extends AnimatorListenerAdapter {
    public final PlaceholderImage owner;

    public HideViewListener(PlaceholderImage owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        owner.imageView.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.imageView.setVisibility(View.GONE);
    }
}
