package auth;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the account dialogs that edit a profile field (name or password): the views they
 * share, the input backgrounds of the focused, normal and invalid states, and the listener told
 * when the server acknowledged the change.
 */
public abstract class ProfileFragmentBase extends DialogFragment {

    public interface Listener {
        void onAcknowledged();
    }

    /** The views of a profile dialog; a dialog leaves the ones it has no use for null. */
    public static final class Binding {
        public EditText input;
        public EditText usernameInput;
        public EditText passwordInput;
        public EditText currentPasswordInput;
        public EditText newPasswordInput;
        public Button saveButton;
        public View progressView;
    }

    public Binding binding;
    public Listener listener;
    public Handler handler;
    public Drawable normalBackground;
    public Drawable focusedBackground;
    public Drawable errorBackground;
}
