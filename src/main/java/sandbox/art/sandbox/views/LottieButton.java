package sandbox.art.sandbox.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

import app.animation.fragments.BoardTouchListener;

/**
 * A button drawn by a Lottie animation; it darkens while pressed and ignores touches while its
 * animation runs.
 */
public class LottieButton extends LottieAnimationView {
    public final ColorFilter pressedHighlight = new PorterDuffColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);

    public LottieButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new BoardTouchListener(this, 1));
    }

    /**
     * Null removes the highlight.
     */
    public void applyHighlight(ColorFilter highlight) {
        setColorFilter(highlight);
    }
}
