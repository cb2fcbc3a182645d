/*
 * Dialog button listener that closes the dialog on click; both the kind-0 branch and the default
 * branch call dismiss, so every action value behaves the same.
 */
package app.boards3;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public final int action;

    public DismissDialogListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int buttonId) {

        switch (action) {
            case 0: {
                dialogInterface.dismiss();
                break;
            }

            default: {
                dialogInterface.dismiss();
                break;
            }

        }
    }

}
