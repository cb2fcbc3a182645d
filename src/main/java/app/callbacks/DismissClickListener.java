/*
 * Dialog click listener that dismisses the dialog for every kind except 1, which leaves it open;
 * any other value, not only 0, dismisses.
 */
package app.callbacks;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissClickListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 1:
                // This kind leaves the dialog as it is.
                return;
            default:
                dialogInterface.dismiss();
                break;
        }
    }
}
