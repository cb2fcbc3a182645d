/*
 * Keeps the owner's shownMessages map in step with what is on screen, so SnackbarHelper skips a
 * message while its snackbar is still visible.
 */
package app.ui;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarCallback extends Snackbar.Callback {
    public final String message;
    public final SnackbarHelper owner;

    public SnackbarCallback(SnackbarHelper owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        owner.shownMessages.remove(message);
    }

    @Override
    public void onShown(Snackbar transientBottomBar) {
        owner.shownMessages.put(message, "");
    }
}
