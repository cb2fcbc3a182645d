/*
 * Runnable that shows the popup when kind is 0 and hides it for any other kind, so either step can
 * be posted to run later.
 */
package app.callbacks;

import sandbox.art.sandbox.activities.dialog.PopupDone;

public final class PopupDoneRunnable implements Runnable {
    public final int kind;
    public final PopupDone popup;

    public PopupDoneRunnable(PopupDone popup, int kind) {
        this.kind = kind;
        this.popup = popup;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    popup.show();
                    break;
                }
            default:
                {
                    popup.hide();
                    break;
                }
        }
    }
}
