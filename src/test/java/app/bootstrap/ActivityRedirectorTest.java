package app.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import app.boards.CommonPreferences;
import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.activities.SettingsActivity;

/** The app's start registers the return to the main screen after more than five minutes away. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRedirectorTest {

    private StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend();
        // A new process: the first screen's App.init registers its trackers on this application.
        App.instance = null;
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The clock of the app's own code is the machine's: the stored time is moved back instead. */
    private static void leftMinutesAgo(int minutes) {
        SharedPreferences preferences = CommonPreferences.getInstance().preferences;
        long left = preferences.getLong("APP_BACKGROUND_MODE_TIME", 0L);
        preferences.edit().putLong("APP_BACKGROUND_MODE_TIME", left - Duration.ofMinutes(minutes).toMillis()).commit();
    }

    @Test
    public void aScreenStartedMoreThanFiveMinutesAfterTheAppLeftReturnsToTheMainScreen() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();

        settings.pause().stop();
        leftMinutesAgo(4);
        settings.restart();
        assertNull(shadowOf(settings.get()).getNextStartedActivity());

        settings.stop();
        leftMinutesAgo(6);
        settings.restart();
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
