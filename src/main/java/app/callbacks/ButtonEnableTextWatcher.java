/*
 * Keeps an AlertDialog's positive button enabled only while the watched text is non-empty,
 * checking again after every edit; the two earlier callbacks do nothing.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.app.AlertDialog;

public final class ButtonEnableTextWatcher implements TextWatcher {
    public final AlertDialog dialog;

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // TextUtils.isEmpty is true for null or zero length, so a single space still enables the
        // button.
        if (TextUtils.isEmpty(s)) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    public ButtonEnableTextWatcher(AlertDialog builder) {
        dialog = builder;
    }
}
