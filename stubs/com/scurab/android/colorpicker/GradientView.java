/*
 * Stand-in for the colour picker view GradientView (com.scurab colorpicker), which no registry
 * serves. Written from the app's calls only: a hue/saturation field, or, when another view links
 * it with setBrightnessGradientView, a brightness strip for the colour picked there. A touch picks
 * the colour under the finger and reports it to the OnColorChangedListener.
 */
package com.scurab.android.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GradientView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(GradientView view, int color);
    }

    private final Paint paint = new Paint();
    private final float[] hsv = {0f, 1f, 1f};
    private OnColorChangedListener listener;
    private GradientView brightnessView;
    private boolean brightness;
    private int color = Color.RED;

    public GradientView(Context context) {
        super(context);
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** Links a brightness strip that follows the colour picked here. */
    public void setBrightnessGradientView(GradientView view) {
        brightnessView = view;
        if (view != null) {
            view.brightness = true;
            view.setColor(color);
        }
    }

    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, hsv);
        if (brightnessView != null) {
            brightnessView.setColor(color);
        }
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float fx = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        float fy = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        float[] picked = hsv.clone();
        if (brightness) {
            picked[2] = 1f - fx;
        } else {
            picked[0] = fx * 360f;
            picked[1] = 1f - fy;
        }
        int pickedColor = Color.HSVToColor(picked);
        setColor(pickedColor);
        if (listener != null) {
            listener.onColorChanged(this, pickedColor);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float[] cell = hsv.clone();
        int step = Math.max(1, width / 64);
        for (int x = 0; x < width; x += step) {
            if (brightness) {
                cell[2] = 1f - (float) x / width;
                paint.setColor(Color.HSVToColor(cell));
                canvas.drawRect(x, 0, x + step, height, paint);
            } else {
                cell[0] = 360f * x / width;
                for (int y = 0; y < height; y += step) {
                    cell[1] = 1f - (float) y / height;
                    cell[2] = 1f;
                    paint.setColor(Color.HSVToColor(cell));
                    canvas.drawRect(x, y, x + step, y + step, paint);
                }
            }
        }
    }
}
