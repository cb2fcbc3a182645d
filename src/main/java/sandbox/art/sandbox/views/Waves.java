/*
 * Draws each wave in activeWaves as an outlined rounded rect, with the shared corner radius and
 * the wave's own alpha, until WaveAnimatorListener removes it.
 */
package sandbox.art.sandbox.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import app.paint.BoardPaint;

/**
 * Rounded outlines that grow out of bounds and fade, one per wave, around a button.
 */
public class Waves extends View {
    public static final int INITIAL_FLAG = 0;

    public final Paint paint = new BoardPaint(Paint.ANTI_ALIAS_FLAG);
    public final ArrayList<Wave> activeWaves = new ArrayList<>();
    public RectF bounds;
    public int extraWidth;
    public int extraHeight;
    public int radius;
    public float scaleFactor;
    public int duration;
    /** How far a wave grows beyond bounds on each side. */
    public float offsetX;
    public float offsetY;

    public Waves(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke style makes each wave an outline rather than a filled box.
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Wave wave : activeWaves) {
            // The shared paint gets each wave's alpha in turn, so one wave's fade does not carry
            // over to the next.
            paint.setAlpha(wave.alpha);
            canvas.drawRoundRect(wave.rect, radius, radius, paint);
        }
    }

    public static final class Wave {
        public final RectF rect;
        public int alpha = 255;

        public Wave(RectF rect) {
            // The rect is kept, not copied, so changes to it move the drawn outline.
            this.rect = rect;
        }
    }
}
