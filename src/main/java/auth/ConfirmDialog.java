package auth;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog whose confirm button reports to its listener before the dialog closes.
 */
public class ConfirmDialog extends AlertDialog {

    public interface Listener {
        void onConfirm();
    }

    public Listener listener;

    public ConfirmDialog(Context context) {
        super(context);
    }
}
