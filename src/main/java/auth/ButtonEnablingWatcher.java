/*
 * Keeps an alert dialog's positive button enabled only while a text field holds non-blank text,
 * re-checking after every edit; the two earlier text hooks are left empty.
 */
package auth;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import text.TextSizeUtils;

public final class ButtonEnablingWatcher implements TextWatcher {
    public final AlertDialog dialog;
    public final AppCompatEditText input;

    public ButtonEnablingWatcher(AlertDialog dialog, AppCompatEditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        View dialogButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Reads the field itself rather than the Editable passed in, and trims it, so input made
        // only of spaces still leaves the button disabled.
        String trimmedPassword = input.getText().toString().trim();
        if (TextSizeUtils.isNotBlank(trimmedPassword)) {
            dialogButton.setEnabled(true);
        } else {
            dialogButton.setEnabled(false);
        }
    }
}
