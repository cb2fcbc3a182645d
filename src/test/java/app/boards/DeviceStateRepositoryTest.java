package app.boards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.repositories.entities.Board;

/** The device state and its feature flags, as the main screen's feed brings them from the server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateRepositoryTest {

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
    public void theServersStateIsKeptAndAnswersTheNextStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainScreenActivity.class).setup();
        // The app's repository holds the server's state once it is kept on disk (written first).
        DeviceStateRepository app = AppServices.getCacheStore(context);
        StandInBackend.await(() -> app.deviceState != null);

        // The next start answers from what was kept: the server's palette, not the default one...
        // (read while the app writes no copy: its feed and its banner each keep the state they fetch)
        DeviceStateRepository next = new DeviceStateRepository(context);
        List<Board.PaletteColor> palette;
        synchronized (app.deviceStateStore) {
            palette = next.getPalette();
        }
        assertEquals(8, palette.size());
        assertEquals("#E53935", palette.get(2).getColor());
        // ...and features without the put-pixel offer: a paid board locks rather than offering it.
        assertFalse(next.isPutPixelTrigger());
    }
}
