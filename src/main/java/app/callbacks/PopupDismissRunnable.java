/*
 * Ends a done popup: kinds 0 and 1 call close, and every other kind calls dismiss.
 */
package app.callbacks;

import sandbox.art.sandbox.activities.dialog.PopupDone;

public final class PopupDismissRunnable implements Runnable {
    public final int kind;
    public final PopupDone popup;

    public PopupDismissRunnable(PopupDone popupDone, int i) {
        this.kind = i;
        this.popup = popupDone;
    }

    @Override
    public final void run() {
        // The two paths differ only in which popup method ends it.
        switch (this.kind) {
            case 0:
            case 1:
                this.popup.close();
                return;
            default:
                PopupDone popupDone = this.popup;
                popupDone.dismiss();
                return;
        }
    }
}
