package app.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.s1_2;

public final class EndActionListener extends AnimatorListenerAdapter {
    public final Runnable endAction;

    public EndActionListener(s1_2 endAction) {
        this.endAction = endAction;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (endAction != null) {
            endAction.run();
        }
    }
}
