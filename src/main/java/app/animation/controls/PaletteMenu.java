package app.animation.controls;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.airbnb.lottie.LottieAnimationView;

/**
 * The hint screen's auto-draw button. While it is held the menu is expanded: the record button
 * fades out and the split animation plays; releasing collapses it again.
 */
public final class PaletteMenu {

    /** Implemented by the screen that owns the menu. */
    public interface Listener {
    }

    /** Runs the fades of one expand or collapse. */
    public static final class Fades {
        public AnimatorSet animatorSet = new AnimatorSet();
    }

    /** The running fades; release stops them. */
    public static final class Animations {
        public final Fades animator = new Fades();

        public void release() {
            animator.animatorSet.cancel();
        }
    }

    public final View view;
    public final LottieAnimationView splitAnimation;
    public final View recordButton;
    public final Listener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Animations animations = new Animations();
    public boolean expanded;
    public boolean shown = true;
    /** The view hidden while the menu is expanded. */
    public View pendingView;

    public PaletteMenu(ImageButton view, LottieAnimationView splitAnimation, ImageButton recordButton,
            Listener listener) {
        this.view = view;
        this.splitAnimation = splitAnimation;
        this.recordButton = recordButton;
        this.listener = listener;
    }

    public void setExpanded(boolean expanded, boolean animate) {
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        handler.removeCallbacksAndMessages(null);
        animations.release();
        float recordAlpha = expanded ? 0.0F : 1.0F;
        pendingView = expanded ? recordButton : null;
        if (expanded) {
            splitAnimation.setVisibility(View.VISIBLE);
            splitAnimation.playAnimation();
        } else {
            splitAnimation.cancelAnimation();
            splitAnimation.setProgress(0.0F);
        }
        if (animate) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(recordButton, View.ALPHA, recordAlpha),
                    ObjectAnimator.ofFloat(splitAnimation, View.ALPHA, 1.0F - recordAlpha));
            animations.animator.animatorSet = set;
            set.setDuration(200L).start();
        } else {
            recordButton.setAlpha(recordAlpha);
            splitAnimation.setAlpha(1.0F - recordAlpha);
        }
    }
}
