/*
 * Focus listener that, when the watched view gains focus, sets the dialog window to keep the soft
 * keyboard visible and to pan the content instead of resizing it. Losing focus changes nothing.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

public final class DialogFocusListener implements View.OnFocusChangeListener {

    public final AlertDialog dialog;

    public DialogFocusListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        Dialog dialog = this.dialog;

        if (hasFocus) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }
}
