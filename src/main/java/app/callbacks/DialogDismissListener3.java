/*
 * Click listener that dismisses its dialog; the kind code picks a branch, but each of the three
 * branches does the same dismiss.
 */
package app.callbacks;

import android.content.DialogInterface;

public final class DialogDismissListener3 implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogDismissListener3(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is never read, so positive, negative and neutral buttons all behave
        // alike.
        switch (kind) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
