package sandbox.art.sandbox.game.scene;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import app.palette.AnimatorDispatcher;
import app.zalranix.ColoringBoardView;

/**
 * Shows the fill helper of a coloring view and runs its animations: the circle grows in, then
 * waves pulse out of it until the helper is turned off or the view clears its overlays.
 */
public final class SceneHolder implements Runnable {

    /** Board changes counted while the helper is enabled before it appears. */
    public static final int CHANGES_BEFORE_SHOW = 20;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public GameSceneFillHelper fillHelper;
    public ColoringBoardView view;
    public AnimatorSet appearAnimator;
    public AnimatorSet wavesAnimator;
    public ValueAnimator radiusAnimator;
    public ValueAnimator outerWaveAnimator;
    public ValueAnimator innerWaveAnimator;
    public final float maxRadius;

    public SceneHolder(GameSceneFillHelper fillHelper, ColoringBoardView view) {
        this.fillHelper = fillHelper;
        this.view = view;
        float density = Resources.getSystem().getDisplayMetrics().density;
        maxRadius = 24.0f * density;
        fillHelper.hitRadius = maxRadius;
        fillHelper.ringStrokeWidth = 3.0f * density;
        fillHelper.strokeWidth = 2.0f * density;
        handler.postDelayed(this, 500L);
    }

    /**
     * Checks twice a second whether the helper should appear; it appears at the last pressed point
     * once enough board changes were counted. Stops checking when the helper is off or shown.
     */
    @Override
    public void run() {
        GameSceneFillHelper helper = fillHelper;
        if (helper == null || view == null || !helper.enabled || helper.active) {
            return;
        }
        if (helper.fillCount >= CHANGES_BEFORE_SHOW && view.state.pivot.x >= 0.0f) {
            show(view.state.pivot.x, view.state.pivot.y);
        } else {
            handler.postDelayed(this, 500L);
        }
    }

    public void show(float x, float y) {
        fillHelper.centerX = x;
        fillHelper.centerY = y;
        fillHelper.mode = GameSceneFillHelper.MODE.DOUBLE_WAVE;
        fillHelper.active = true;
        radiusAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300L);
        outerWaveAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(1200L);
        outerWaveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        innerWaveAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(1200L);
        innerWaveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        innerWaveAnimator.setStartDelay(600L);
        for (ValueAnimator animator : new ValueAnimator[]{radiusAnimator, outerWaveAnimator, innerWaveAnimator}) {
            animator.addUpdateListener(new AnimatorDispatcher(this, 4));
        }
        wavesAnimator = new AnimatorSet();
        wavesAnimator.playTogether(outerWaveAnimator, innerWaveAnimator);
        appearAnimator = new AnimatorSet();
        appearAnimator.playSequentially(radiusAnimator, wavesAnimator);
        appearAnimator.start();
    }

    /**
     * Applies one frame of the given animator to the helper. Once the helper is off, the
     * animations stop.
     */
    public void update(ValueAnimator animator) {
        GameSceneFillHelper helper = fillHelper;
        if (helper == null) {
            return;
        }
        if (!helper.enabled) {
            handler.post(appearAnimator::cancel);
            return;
        }
        float fraction = animator.getAnimatedFraction();
        if (animator == radiusAnimator) {
            helper.radius = maxRadius * fraction;
            helper.ringAlpha = (int) (255.0f * fraction);
        } else if (animator == outerWaveAnimator) {
            helper.outerRadius = maxRadius * (1.0f + fraction);
            helper.outerAlpha = (int) (255.0f * (1.0f - fraction));
        } else if (animator == innerWaveAnimator && helper.mode == GameSceneFillHelper.MODE.DOUBLE_WAVE) {
            helper.innerRadius = maxRadius * (1.0f + fraction);
            helper.innerAlpha = (int) (255.0f * (1.0f - fraction));
        }
    }
}
