/*
 * Handles the username dialog's outcome for a RecordFragment. Success starts recording, failure
 * shows the generic error text, and a submit triggers nothing here.
 */
package app.boards3;

import app.dialog.UsernameDialog;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.RecordFragment;

public final class RecordCallback implements UsernameDialog.Listener {

    public final RecordFragment fragment;

    public RecordCallback(RecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess() {
        // Recording begins only after the dialog reports success.
        fragment.startRecording();
    }

    @Override
    public final void onSubmit() {

    }

    /**
     * A failed save shows the generic error text instead of recording.
     */
    @Override
    public final void onFailure() {
        fragment.showError(fragment.getResources().getString(R.string.default_error_text));
    }
}
