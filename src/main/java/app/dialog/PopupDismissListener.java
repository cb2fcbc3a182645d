/*
 * Dismisses a popup when its animation ends; the start and repeat callbacks do nothing.
 */
package app.dialog;

import android.view.animation.Animation;

import sandbox.art.sandbox.activities.dialog.PopupDone;

public final class PopupDismissListener implements Animation.AnimationListener {
    public final PopupDone popup;

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // getClass() fails fast with NullPointerException if popup is null.
        this.popup.getClass();
        this.popup.dismiss();
    }

    public PopupDismissListener(PopupDone popupDone) {
        this.popup = popupDone;
    }
}
