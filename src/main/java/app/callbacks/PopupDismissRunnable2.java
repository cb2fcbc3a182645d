/*
 * Runs a delayed step for a PopupDone. Whatever the type value, it calls showProgress on the
 * popup.
 */
package app.callbacks;

import sandbox.art.sandbox.activities.dialog.PopupDone;

public final class PopupDismissRunnable2 implements Runnable {
    public final int type;
    public final PopupDone popup;

    public PopupDismissRunnable2(final PopupDone popup, final int type) {
        this.type = type;
        this.popup = popup;
    }

    @Override
    public final void run() {
        switch (this.type) {
            default: {
                this.popup.showProgress();
                return;
            }
        }
    }
}
