package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static sandbox.art.sandbox.StandInBackend.await;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.repositories.entities.Account;

/** The login form against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /** The app names no host of the login form; this one takes its results as a host must. */
    public static class Host extends AppCompatActivity implements LoginFragment.LoginListener {
        Account signedIn;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(1);
            setContentView(container);
        }

        @Override
        public void onLoginSuccess(Account account) {
            signedIn = account;
        }

        @Override
        public void onLoginCancelled() {
        }
    }

    private StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void loginWithAnEmptyFieldIsRefusedAndAFilledOneSignsIn() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        LoginFragment fragment = new LoginFragment();
        host.getSupportFragmentManager().beginTransaction().add(1, fragment).commitNow();

        fragment.binding.emailInput.setText("painter@example.com");
        assertFalse(fragment.binding.registerButton.isEnabled());
        fragment.binding.emailInput.setText("");
        fragment.binding.passwordInput.setText("secret1");
        assertFalse(fragment.binding.registerButton.isEnabled());
        assertNull(host.signedIn);

        fragment.binding.emailInput.setText("painter@example.com");
        assertTrue(fragment.binding.registerButton.isEnabled());
        fragment.binding.registerButton.performClick();

        await(() -> host.signedIn != null);
        assertEquals("painter@example.com", host.signedIn.getEmail());
    }
}
