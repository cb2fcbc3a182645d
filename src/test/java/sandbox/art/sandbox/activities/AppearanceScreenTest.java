/*
 * Robolectric tests that reach the appearance screen the way a user does, either from the settings
 * list or from the main screen through settings. Each test picks an option in one of the screen's
 * rows, then checks both the stored preference and what it changes on screen. A new StandInBackend
 * is made before each test and stopped after it. Teardown also puts the process-wide night mode
 * back to light, because AppCompatDelegate keeps it statically and the dark-theme test would
 * otherwise leave later tests dark.
 */
package sandbox.art.sandbox.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.boards3.BoardsListFragment;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.StandInBackend;

/** The appearance screen: theme mode and view mode chosen from its rows. */
@RunWith(RobolectricTestRunner.class)
public class AppearanceScreenTest {

    /**
     * Made fresh for each test in setup and stopped in teardown, so no test sees another's server.
     */
    private StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend();
    }

    @After
    public void stopBackendAndLightAgain() {
        backend.stop();
        // setDefaultNightMode is global to the process; the dark-theme test leaves it at
        // MODE_NIGHT_YES, and without this reset every later activity would be built dark.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Clicks the row at adapter position row to open its option dialog, then picks list index
     * option, so choose(activity, 0, 2) picks the third entry of the first row. The row's view
     * holder must already be laid out, or findViewHolderForAdapterPosition returns null and this
     * throws.
     */
    private static void choose(AppearanceActivity activity, int row, int option) {
        activity.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        // The pick's effects are posted to the main looper, which Robolectric runs only when told;
        // advancing it 100 ms lets them run before the caller checks preferences or started
        // activities.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void darkThemeChosenIsStoredAndApplied() throws Exception {
        // The settings list's appearance row opens the screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings adapter is filled asynchronously, so the row can be looked up only once it
        // exists.
        StandInBackend.await(() -> settings.adapter != null);
        int row = settings.adapter.indexOfKey(SettingsActivity.KEY_APPEARANCE);
        settings.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Robolectric records the start instead of performing it, so the recorded intent is built
        // into the appearance screen by hand.
        Intent opened = shadowOf(settings).getNextStartedActivity();
        AppearanceActivity activity = Robolectric.buildActivity(AppearanceActivity.class, opened).setup().get();

        // First row, option 2: stored as theme_mode 2, which the next assertion ties to
        // MODE_NIGHT_YES.
        choose(activity, 0, 2);

        // The -1 default tells a missing key apart from any stored mode.
        assertEquals(2, activity.preferencesHolder.preferences.getInt("theme_mode", -1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The screen is made again in the new theme.
        assertTrue(activity.isFinishing());
        // Building the relaunch from its recorded intent checks that the new instance comes up in
        // the dark configuration.
        Intent again = shadowOf(activity).getNextStartedActivity();
        AppearanceActivity recreated = Robolectric.buildActivity(AppearanceActivity.class, again).setup().get();
        assertTrue(recreated.themeController.dark);
        // uiMode packs several fields; masking with UI_MODE_NIGHT_MASK keeps only the night bits.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                recreated.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // After recreation the theme row shows the stored choice, 2, as selected.
        assertEquals(2, recreated.themeModeSetting.selected.intValue());
        // The settings and the main screen are dark, with light text.
        for (Activity screen : new Activity[] {Robolectric.buildActivity(SettingsActivity.class).setup().get(),
                Robolectric.buildActivity(MainScreenActivity.class).setup().get()}) {
            // Child 0 of android.R.id.content is the root of the layout the screen set as its
            // content.
            View root = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            // Luminance under 0.1 means a near-black background; the cast requires that background
            // to be a plain ColorDrawable.
            assertTrue(Color.luminance(((ColorDrawable) root.getBackground()).getColor()) < 0.1f);
            TypedArray text = screen.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
            // textColorPrimary from the screen's theme must be bright, above 0.8; the fallback 0
            // for an unresolved attribute would fail here.
            assertTrue(Color.luminance(text.getColor(0, 0)) > 0.8f);
        }
    }

    /**
     * Each step uses startActivityForResult, so results can be passed back along the same chain at
     * the end.
     */
    @Test
    public void threeInARowChosenShowsTheFeedInThreeColumnsOnReturn() throws Exception {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        main.findViewById(R.id.settings_button).performClick();
        ShadowActivity.IntentForResult toSettings = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings.intent).setup().get();
        StandInBackend.await(() -> settings.adapter != null);
        int row = settings.adapter.indexOfKey(SettingsActivity.KEY_APPEARANCE);
        settings.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowActivity.IntentForResult toAppearance = shadowOf(settings).getNextStartedActivityForResult();
        AppearanceActivity activity = Robolectric.buildActivity(AppearanceActivity.class, toAppearance.intent).setup().get();

        // Second row, option 1: stored as view_mode 1, which the last assertion ties to a
        // three-column feed.
        choose(activity, 1, 1);
        assertEquals(1, activity.preferencesHolder.preferences.getInt("view_mode", -1));

        // Back to the main screen: each screen hands its result to the one that opened it.
        activity.onBackPressed();
        // Separately built activities don't pass results to each other; this hands the appearance
        // screen's result code to settings as onActivityResult would.
        shadowOf(settings).receiveResult(toAppearance.intent, shadowOf(activity).getResultCode(), null);
        settings.onBackPressed();
        // In the same way, settings' result reaches the main screen, where the feed picks up the
        // new view mode.
        shadowOf(main).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), null);
        // Page 1 of the main screen's pager holds the feed.
        BoardsListFragment feed = (BoardsListFragment) main.pagerAdapter.getFragment(1);
        assertEquals(3, ((GridLayoutManager) feed.recyclerView.getLayoutManager()).getSpanCount());
    }
}
