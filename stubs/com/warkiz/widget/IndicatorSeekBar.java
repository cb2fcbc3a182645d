/*
 * Stand-in for the seek bar IndicatorSeekBar (com.warkiz.widget), which no registry serves.
 * Written from the app's calls only: a bar of tickCount ticks between min and max, each with a
 * text below it; the thumb snaps to the nearest tick, and each change goes to the listener.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min = 0f;
    private float max = 100f;
    private int tickCount = 2;
    private int thumbPosition;
    private String[] tickTexts = new String[0];
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            String namespace = "http://schemas.android.com/apk/res-auto";
            min = attrs.getAttributeFloatValue(namespace, "isb_min", min);
            max = attrs.getAttributeFloatValue(namespace, "isb_max", max);
            tickCount = attrs.getAttributeIntValue(namespace, "isb_ticks_count", tickCount);
        }
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the library, where a tick count of 0 gives a continuous bar, this stub always snaps
     * the thumb to ticks and raises any count below 2 to 2; it draws no indicator bubble either.
     */
    public void setTickCount(int tickCount) {
        this.tickCount = Math.max(2, tickCount);
        thumbPosition = Math.min(thumbPosition, this.tickCount - 1);
        invalidate();
    }

    public void customTickTexts(String[] texts) {
        tickTexts = texts;
        invalidate();
    }

    /** Moves the thumb to the tick nearest to the value. */
    public void setProgress(float progress) {
        float clamped = Math.max(min, Math.min(max, progress));
        setThumbPosition(Math.round((clamped - min) / (max - min) * (tickCount - 1)), false);
    }

    public float getProgress() {
        return min + (max - min) * thumbPosition / (tickCount - 1);
    }

    public int getThumbPosition() {
        return thumbPosition;
    }

    private void setThumbPosition(int position, boolean fromUser) {
        if (position == thumbPosition) {
            return;
        }
        thumbPosition = position;
        invalidate();
        if (listener != null) {
            SeekParams params = new SeekParams(this);
            params.fromUser = fromUser;
            params.thumbPosition = position;
            params.progress = Math.round(getProgress());
            params.progressFloat = getProgress();
            params.tickText = position < tickTexts.length ? tickTexts[position] : "";
            listener.onSeeking(params);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        if (width > 0) {
            float fraction = Math.max(0f, Math.min(1f, (event.getX() - left) / width));
            setThumbPosition(Math.round(fraction * (tickCount - 1)), true);
        }
        if (listener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onStartTrackingTouch(this);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                listener.onStopTrackingTouch(this);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float width = getWidth() - left - getPaddingRight();
        float y = getHeight() / 3f;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(y / 6f);
        canvas.drawLine(left, y, left + width, y, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 4f);
        for (int i = 0; i < tickCount; i++) {
            float x = left + width * i / (tickCount - 1);
            paint.setColor(i == thumbPosition ? Color.BLUE : Color.GRAY);
            canvas.drawCircle(x, y, i == thumbPosition ? y / 2f : y / 5f, paint);
            if (i < tickTexts.length) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(tickTexts[i], x, getHeight() - paint.getTextSize() / 2f, paint);
            }
        }
    }
}
