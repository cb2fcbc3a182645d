/*
 * Checks that a ButtonEnablingWatcher on an email field enables the dialog's positive button only
 * for non-blank text. Text of only spaces and empty text both disable it, while an address with
 * surrounding spaces enables it.
 */
package auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonEnablingWatcherTest {

    @Test
    public void thePasswordResetButtonWaitsForANonBlankEmail() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppCompatEditText email = new AppCompatEditText(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(email)
                .setPositiveButton("Reset", (d, which) -> { })
                .create();
        // AlertDialog.getButton gives null until the dialog is shown, so show() comes before the
        // watcher and the checks.
        dialog.show();
        email.addTextChangedListener(new ButtonEnablingWatcher(dialog, email));

        // setText runs the watcher at once, so each assertion sees the button state for that text.
        email.setText("   ");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        email.setText(" ann@example.org ");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        email.setText("");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }
}
