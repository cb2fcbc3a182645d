/*
 * Runs PurchaseVerifier against a local SandboxServer through a real Retrofit client of
 * SandboxRestrictedAPI. It checks that a purchase the backend does not acknowledge ends in onError
 * with a null error, not in onSuccess.
 */
package app.sandbox.boards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandboxserver.SandboxServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseVerifierTest {

    private SandboxServer server;

    @Before
    public void startServer() throws Exception {
        // The server is given port 0, and the client takes the address from baseUrl.
        server = new SandboxServer(0);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The store's purchase goes to the backend, which does not acknowledge it: it stays unpaid. */
    @Test
    public void anUnacknowledgedPurchaseIsReportedAsAnError() throws Exception {
        SandboxRestrictedAPI api = new Retrofit.Builder()
                .client(new OkHttpClient())
                .baseUrl(server.baseUrl())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build()
                .create(SandboxRestrictedAPI.class);
        // The verifier answers asynchronously, so the test waits on a latch that whichever
        // callback arrives first counts down.
        CountDownLatch done = new CountDownLatch(1);
        // A one-slot array lets the anonymous listener hand its result back to the test method.
        Object[] outcome = new Object[1];
        PurchaseListener listener = new PurchaseListener() {
            @Override
            public void onError(Throwable error) {
                // A null error is recorded as "unverified". A real Throwable is kept as it is, so
                // a failing assertion shows it.
                outcome[0] = error == null ? "unverified" : error;
                done.countDown();
            }

            @Override
            public void onSuccess() {
                outcome[0] = "paid";
                done.countDown();
            }
        };

        new PurchaseVerifier("art.sandbox.subs.month.test", "token-1", listener).onComplete(null, api);

        // Fails instead of hanging if neither callback arrives within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("unverified", outcome[0]);
    }
}
