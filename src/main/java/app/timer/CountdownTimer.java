package app.timer;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import app.callbacks.ResultConsumer2;
import app.timers.CountdownBinder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Counts down to endTime in a text view, once a second on the main thread (ResultConsumer2 kind
 * 8 writes the text). The text pulses while time remains (450 ms) and blinks once it is up
 * (250 ms).
 */
public final class CountdownTimer {
    public final CountdownBinder binder;
    public Disposable ticks;

    public CountdownTimer(TextView textView, long endTime) {
        binder = new CountdownBinder(textView, endTime, pulse(450L), pulse(250L));
    }

    public static Animation pulse(long duration) {
        Animation animation = new AlphaAnimation(1.0f, 0.5f);
        animation.setDuration(duration);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    public void start() {
        binder.textView.startAnimation(binder.runningAnimation);
        ticks = Observable.interval(0L, 1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    new ResultConsumer2(binder, 8).accept(tick);
                    // A swap waits for the running animation's next repeat would look the same; it
                    // is applied on the next tick.
                    if (binder.pendingAnimation != null) {
                        binder.textView.startAnimation(binder.pendingAnimation);
                        binder.pendingAnimation = null;
                    }
                });
    }

    public void stop() {
        if (ticks != null) {
            ticks.dispose();
            ticks = null;
        }
        binder.textView.clearAnimation();
    }
}
