/*
 * Base activity that localizes its context, keeps its light or dark theme in step with
 * NightModeState and the system, and fades when finishing or restarting. ThemeModeController holds
 * the dark flag set in onCreate. onResume and onConfigurationChanged compare that flag with the
 * current mode and restart through the overridden recreate, which relaunches the same intent
 * instead of rebuilding in place.
 */
package app.callbacks;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;

import app.base.BaseCompatActivity;
import app.base.NightModeState;
import app.core.UiTaskRunnable;
import app.ui.SnackbarHelper;

import app.bootstrap.App;

import sandbox.art.sandbox.R;

public class ThemedActivity extends BaseCompatActivity {

    public static final int initialState = 0;
    public final SnackbarHelper eventSink = new SnackbarHelper();
    public ThemeModeController themeController;
    public boolean resumed;

    /**
     * Hides the status and navigation bars with sticky immersive flags, lays content out beneath
     * them, then forces the window's fullscreen flag.
     */
    public void enterImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // The base context is swapped for the locale-wrapped one before the activity uses it, so
        // resources resolve through that context.
        super.attachBaseContext(new LocaleContextWrapper(newBase).localizedContext());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        final ThemeModeController controller = themeController;
        // Only follow the system night mode when the "theme_mode" setting is 0
        if (!controller.activity.isFinishing() && controller.preferences.preferences.getInt("theme_mode", 0) == 0) {
            final boolean systemNight = controller.isSystemNightMode();
            // Restarts only on a mismatch: system night with a light theme, or system day with a
            // dark one.
            if (systemNight && !controller.dark || !systemNight && controller.dark) {
                controller.activity.recreate();
            }
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.init(getApplication());
        themeController = new ThemeModeController(this);
        // The dark flag comes from global mode 2, which is the same value onResume checks against
        // later.
        themeController.dark = NightModeState.defaultMode == 2;
        themeController.applyTheme(false);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        final int nightMode = NightModeState.defaultMode;
        final boolean dark = themeController.dark;
        // Keeps the activity only when a dark theme meets mode 2 or a light theme meets mode 1,
        // and any other pairing restarts it. Example: dark true with the mode switched to 1 while
        // paused restarts on resume.
        if (dark && nightMode != 2 || !dark && nightMode != 1) {
            themeController.activity.recreate();
        }
        // Set after the theme check and cleared again in onPause.
        resumed = true;
    }

    @Override
    public void recreate() {
        // A finishing activity is left alone so it does not relaunch itself.
        if (isFinishing()) return;

        finishForRecreate();
        // Starts a new instance with the same intent, then replaces the transition with the
        // recreate fades.
        startActivity(getIntent());

        overridePendingTransition(R.anim.activity_recreate_fade_in, R.anim.activity_recreate_fake_fade_out);
    }

    /** Finishes without the fade of {@link #finish()}, since recreate starts its own transition. */
    public final void finishForRecreate() {
        super.finish();
    }

    public final void showErrorMessage(String errorMessage) {
        // Posted with runOnUiThread, so background callers such as FilterApplyTask can use it.
        runOnUiThread(new UiTaskRunnable(1, this, errorMessage));
    }
}
