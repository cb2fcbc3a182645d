/*
 * Checks that SBFirebaseMessagingService, when handed a new push token, sends it to the backend
 * server, which records each request in backend.server.events with its path and fields.
 */
package sandbox.art.sandbox.services;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import sandbox.art.sandbox.StandInBackend;

/** Push: the token Firebase hands the app's messaging service reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class SBFirebaseMessagingServiceTest {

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
    public void aNewTokenIsSentToTheBackend() throws Exception {
        // setupService creates the service the way the system would, and onNewToken is then called
        // directly.
        Robolectric.setupService(SBFirebaseMessagingService.class).onNewToken("push-token-1");

        StandInBackend.await(() -> {
            // The list is read under its own lock, since the wait runs alongside the request that
            // fills it.
            synchronized (backend.server.events) {
                return !backend.server.events.isEmpty();
            }
        });
        Map<String, Object> sent = backend.server.events.get(0);
        assertEquals("account/push-token", sent.get("path"));
        // The token goes out with the platform and project fields set to these fixed values.
        assertEquals(Map.of("token", "push-token-1", "platform", "ANDROID", "project", "PROJECT_SANDBOX"), sent.get("fields"));
    }
}
