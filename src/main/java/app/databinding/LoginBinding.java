package app.databinding;

import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The views of the login screen (fragment_auth_login) that LoginFragment uses.
 */
public final class LoginBinding {
    public final ScrollView root;
    public final AppCompatEditText emailInput;
    public final AppCompatEditText passwordInput;
    /** The login field: the same view as emailInput, under the name the login callbacks read. */
    public final AppCompatEditText loginInput;
    /** The same view as emailInput. */
    public final AppCompatEditText emailField;
    public final TextView passwordError;
    public final Button registerButton;
    public final TextView resetPassword;

    public LoginBinding(ScrollView root, AppCompatEditText emailInput, AppCompatEditText passwordInput,
                        TextView passwordError, Button registerButton, TextView resetPassword) {
        this.root = root;
        this.emailInput = emailInput;
        this.loginInput = emailInput;
        this.emailField = emailInput;
        this.passwordInput = passwordInput;
        this.passwordError = passwordError;
        this.registerButton = registerButton;
        this.resetPassword = resetPassword;
    }
}
