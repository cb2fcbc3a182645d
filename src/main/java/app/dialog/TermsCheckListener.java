/*
 * Re-evaluates UsernameDialog's submit button each time the terms checkbox is ticked or cleared.
 */
package app.dialog;

import android.widget.CompoundButton;

public final class TermsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final UsernameDialog owner;

    public TermsCheckListener(UsernameDialog usernameDialog) {
        this.owner = usernameDialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.owner.updateSubmitState();
    }
}
