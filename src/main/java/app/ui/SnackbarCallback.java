package app.ui;

import com.google.android.material.snackbar.Snackbar;

/**
 * Keeps the helper's set of on-screen messages in step with the snackbar's callbacks.
 */
public final class SnackbarCallback extends Snackbar.a_2 {
    public final String message;
    public final SnackbarHelper owner;

    public SnackbarCallback(SnackbarHelper owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void a(Object obj) {
        Snackbar transientBottomBar = (Snackbar) obj;
        // Lets the same text be shown again.
        owner.shownMessages.remove(message);
    }

    @Override
    public void b(Object obj) {
        Snackbar transientBottomBar = (Snackbar) obj;
        // Marks the text so repeats are skipped.
        owner.shownMessages.put(message, "");
    }
}
