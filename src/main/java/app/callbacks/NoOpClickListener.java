/*
 * Dialog click listener whose onClick does nothing, for any button or dialog.
 */
package app.callbacks;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Intentionally does nothing.
    }
}
