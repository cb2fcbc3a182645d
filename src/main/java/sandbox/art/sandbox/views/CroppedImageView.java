package sandbox.art.sandbox.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows only the top animatedValue pixels of its image while animatedValue is
 * 0 or more; a negative value shows the whole image.
 */
public class CroppedImageView extends AppCompatImageView {
    public int animatedValue = -1;

    public CroppedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animatedValue >= 0) {
            canvas.clipRect(0, 0, getWidth(), animatedValue);
        }
        super.onDraw(canvas);
    }
}
