/*
 * Re-checks UsernameDialog's submit button after each edit of the name field; the before-change
 * and during-change callbacks do nothing.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;

public final class UsernameTextWatcher implements TextWatcher {
    public final UsernameDialog owner;

    public UsernameTextWatcher(UsernameDialog usernameDialog) {
        this.owner = usernameDialog;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        this.owner.updateSubmitState();
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
