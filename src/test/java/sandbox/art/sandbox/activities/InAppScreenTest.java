/*
 * Robolectric tests of the purchase screen when there is no store to bill against: buying a plan
 * ends with the default error, a restore reports no active subscription, and a restore that ends
 * early leaves no progress window behind. Each test gets its own StandInBackend. Billing answers
 * come asynchronously, so completion is found by polling for the toast text with await.
 * premiumStatus is static on InAppActivity, so the inactive checks read the process's state.
 */
package sandbox.art.sandbox.activities;

import static sandbox.art.sandbox.StandInBackend.FLOWER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static sandbox.art.sandbox.StandInBackend.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.StandInBackend;

/** The purchase screen with billing that has no store, as under Robolectric: it stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class InAppScreenTest {

    private StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * String.valueOf turns a missing toast into "null", so the equals checks in await never throw
     * before a toast appears.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plansAreShownAndABuyStaysUnpaid() throws Exception {
        // Opened for a board id, as for a board that needs buying.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppActivity.class).putExtra("target_board_id", FLOWER);
        InAppActivity activity = Robolectric.buildActivity(InAppActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.binding.weekButton.getVisibility());
        assertEquals(activity.getString(R.string.in_app_activity_plan_week), activity.binding.weekButton.getText().toString());
        assertEquals(activity.getString(R.string.in_app_activity_plan_month), activity.binding.monthButton.getText().toString());
        assertEquals(activity.getString(R.string.in_app_activity_plan_year), activity.binding.yearButton.getText().toString());

        // Starts the purchase of the selected plan.
        activity.binding.continueButton.performClick();

        await(() -> activity.getString(R.string.default_error_text).equals(toast()));
        assertFalse(InAppActivity.premiumStatus.isActive());
        assertFalse(activity.isFinishing());
        // Neither finishing nor RESULT_OK: the caller is never told the buy succeeded.
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void restoreFindsNoSubscription() throws Exception {
        // With the recovery extra the screen starts a restore by itself, with no click.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppActivity.class).putExtra("target_recovery", true);
        InAppActivity activity = Robolectric.buildActivity(InAppActivity.class, intent).setup().get();

        await(() -> activity.getString(R.string.in_app_progress_restore_no_active_sub).equals(toast()));
        assertFalse(InAppActivity.premiumStatus.isActive());
    }

    /** A restore that ends before the screen's window is attached leaves no progress window over it. */
    @Test
    public void aRestoreEndedBeforeTheWindowShowsNoProgressWindow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InAppActivity.class).putExtra("target_recovery", true);
        InAppActivity activity = Robolectric.buildActivity(InAppActivity.class, intent).setup().get();

        await(() -> activity.getString(R.string.in_app_progress_restore_no_active_sub).equals(toast()));
        // Runs a second of delayed main-thread work, so a progress window posted after the restore
        // would have shown by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // WindowManagerGlobal is hidden API; reflection reads its list of root views, one per
        // attached window, so every window can be searched.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (Object root : (List<?>) views.get(global.getMethod("getInstance").invoke(null))) {
            // A root holding popup_done_icon would be a leftover progress window.
            assertNull(((View) root).findViewById(R.id.popup_done_icon));
        }
    }
}
