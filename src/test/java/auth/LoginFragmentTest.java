/*
 * Drives the login form through SettingsActivity against a StandInBackend made before and stopped
 * after each test. openLogin waits for the settings adapter, clicks the email row and returns the
 * fragment placed in login_container. emailRow scrolls the list and idles the main looper so the
 * row's view holder is bound before it is read. One test checks that the register button needs
 * both fields and that signing in closes the form and shows the email in the account and the row.
 * The other checks that a reset for an unknown email ends in the not-found toast.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sandbox.art.sandbox.StandInBackend.await;

import android.os.Looper;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.activities.SettingsActivity;

/** The login form, opened from the settings list's email row, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend();
    }

    @After
    public void stopBackend() {
        // Removes the windows of activities the test left alive, so their lists do not lay out in
        // later tests, and then stops the server.
        backend.stop();
    }

    private static View emailRow(SettingsActivity activity) {
        int position = activity.adapter.indexOfKey(SettingsActivity.KEY_EMAIL);
        activity.recyclerView.scrollToPosition(position);
        // scrollToPosition only requests a layout; idling runs it, so the view holder lookup finds
        // the row.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The login form, as the settings list's email row opens it. */
    private static LoginFragment openLogin(SettingsActivity activity) throws Exception {
        // Polls by idling the main looper and sleeping 20 ms, at most 500 times, and then asserts
        // the adapter exists.
        await(() -> activity.adapter != null);
        emailRow(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (LoginFragment) activity.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    @Test
    public void loginWithAnEmptyFieldIsRefusedAndAFilledOneSignsInTheSettingsAccount() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LoginFragment login = openLogin(activity);

        login.binding.emailInput.setText("painter@example.com");
        // The email alone leaves the button disabled; the password alone does too.
        assertFalse(login.binding.registerButton.isEnabled());
        login.binding.emailInput.setText("");
        login.binding.passwordInput.setText("secret1");
        assertFalse(login.binding.registerButton.isEnabled());

        login.binding.emailInput.setText("painter@example.com");
        assertTrue(login.binding.registerButton.isEnabled());
        login.binding.registerButton.performClick();

        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.login_container) == null);
        assertEquals("painter@example.com", activity.account.getEmail());
        // The row is looked up again, because the list rebinds it with the new email.
        TextView title = emailRow(activity).findViewById(R.id.settings_action_cell_title);
        assertEquals("painter@example.com", title.getText().toString());
    }

    @Test
    public void aResetForAnEmailThatNoAccountHasSaysItIsNotFound() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LoginFragment login = openLogin(activity);

        login.binding.resetPassword.performClick();
        // The latest dialog is the one the reset link opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText("nobody@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Polls until the latest toast's text is the not-found message.
        await(() -> activity.getString(R.string.password_reset_message_email_not_found).equals(ShadowToast.getTextOfLatestToast()));
    }
}
