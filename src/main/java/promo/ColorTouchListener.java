/*
 * Gives a button a pressed look by recoloring its GradientDrawable: the on color on touch down and
 * the off color on release or cancel, with a redraw each time.
 */
package promo;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

public final class ColorTouchListener implements View.OnTouchListener
{
    public final GradientDrawable drawable;
    public final int onColor;
    public final int offColor;

    public ColorTouchListener(GradientDrawable drawable, int onColor, int offColor)
    {
        this.drawable = drawable;
        this.onColor = onColor;
        this.offColor = offColor;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            drawable.setColor(onColor);
            drawable.invalidateSelf();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            drawable.setColor(offColor);
            drawable.invalidateSelf();
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs. Move events keep whatever color is currently set.
        return false;
    }
}
