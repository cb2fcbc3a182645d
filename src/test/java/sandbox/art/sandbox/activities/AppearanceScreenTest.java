package sandbox.art.sandbox.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import sandbox.art.sandbox.StandInBackend;

/** The appearance screen: theme mode and view mode chosen from its rows. */
@RunWith(RobolectricTestRunner.class)
public class AppearanceScreenTest {

    private StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend();
    }

    @After
    public void stopBackendAndLightAgain() {
        backend.stop();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private static void choose(AppearanceActivity activity, int row, int option) {
        activity.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void darkThemeChosenIsStoredAndApplied() throws Exception {
        // The settings list's appearance row opens the screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        StandInBackend.await(() -> settings.adapter != null);
        int row = settings.adapter.indexOfKey(SettingsActivity.KEY_APPEARANCE);
        settings.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        AppearanceActivity activity = Robolectric.buildActivity(AppearanceActivity.class, opened).setup().get();

        choose(activity, 0, 2);

        assertEquals(2, activity.preferencesHolder.preferences.getInt("theme_mode", -1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The screen is made again in the new theme.
        assertTrue(activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        AppearanceActivity recreated = Robolectric.buildActivity(AppearanceActivity.class, again).setup().get();
        assertTrue(recreated.themeController.dark);
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                recreated.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(2, recreated.themeModeSetting.selected.intValue());
    }

    @Test
    public void viewModeChosenIsStoredAndReported() {
        AppearanceActivity activity = Robolectric.buildActivity(AppearanceActivity.class).setup().get();

        choose(activity, 1, 2);

        assertEquals(2, activity.preferencesHolder.preferences.getInt("view_mode", -1));
        assertEquals(4, activity.preferencesHolder.getViewMode());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
