/*
 * Robolectric test that builds the congratulations screen, waits until its animation has been
 * written to a file, presses share, and checks that the chooser's send intent streams a file
 * byte-equal to the screen's video file. Rendering runs natively, and HostVideoEncoder and
 * HostMediaScanner shadow the platform classes, so the video can be made on the host.
 */
package sandbox.art.sandbox.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.file.Files;

import com.facebook.drawee.backends.pipeline.Fresco;

import app.bootstrap.App;
import app.video.HostMediaScanner;
import app.video.HostVideoEncoder;

/** The achievement screen shares its animation as a video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostVideoEncoder.class, HostMediaScanner.class})
public class CongratulationsActivityTest {

    @Before
    public void startTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // the app's start runs once a process; its singletons read this application
        App.init(app).application = app;
        // Fresco's setup is process-wide; the check keeps later tests in the same process from
        // repeating it.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(app);
        }
    }

    @Test
    public void theShareButtonSharesTheAnimationAsAVideo() throws Exception {
        // Registers an AVC encoder with Robolectric's MediaCodec shadow so the screen finds one;
        // 16-byte input and output buffers and a callback that does nothing.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(16, 16, (in, out) -> { }));
        CongratulationsActivity activity = Robolectric.buildActivity(CongratulationsActivity.class).setup().get();
        // One 30-second deadline covers both waits; the loops stop at it without failing, so a
        // timeout surfaces in the assertions below.
        long end = System.currentTimeMillis() + 30000;
        // The file and the share are produced off the main thread and post back, so each pass
        // sleeps and then drains the main looper.
        while (activity.achievementFile.length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        activity.binding.shareButton.performClick();
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; that intent's EXTRA_STREAM names
        // the shared file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] video = Files.readAllBytes(activity.videoFile.toPath());
        // one 320 x 320 frame or more, as the stand-in encoder writes them
        assertTrue(video.length >= HostVideoEncoder.SIZE * HostVideoEncoder.SIZE * 4);
        // The shared URI's file must hold exactly the bytes of videoFile.
        assertArrayEquals(video, Files.readAllBytes(new File(stream.getPath()).toPath()));
    }
}
