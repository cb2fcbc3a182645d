/*
 * Picks light or dark mode from the stored theme_mode preference, or from UiModeManager when the
 * preference follows the system, and applies it through AppCompatDelegate. applyTheme changes the
 * process-wide default only when it differs and records the choice in dark. It then either
 * recreates the activity or aligns the activity's local night mode with the default.
 */
package app.callbacks;

import android.app.UiModeManager;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.boards.AppServices;
import app.boards.ViewModePreferences;

public final class ThemeModeController {
  public final AppCompatActivity activity;
  public final ViewModePreferences preferences;
  /**
   * Written only when the default mode changes, so it keeps its previous value when the mode was
   * already right.
   */
  public boolean dark;

  public ThemeModeController(AppCompatActivity activity) {
    this.activity = activity;
    preferences = AppServices.getQueueStore(activity.getApplicationContext());
  }

  public final void applyTheme(boolean recreate) {
    boolean nightMode;

    // theme_mode: 2 is dark, 0 follows the system, any other value is light
    if (preferences.preferences.getInt("theme_mode", 0) == 2) {
      nightMode = true;
    } else if (preferences.preferences.getInt("theme_mode", 0) == 1
               || preferences.preferences.getInt("theme_mode", 0) != 0) {
      nightMode = false;
    } else {
      nightMode =
          isSystemNightMode();
    }
    // 2 and 1 are AppCompatDelegate's MODE_NIGHT_YES and MODE_NIGHT_NO.
    int currentMode = AppCompatDelegate.getDefaultNightMode();
    if (nightMode && currentMode != 2) {
      dark = true;
      AppCompatDelegate.setDefaultNightMode(2);
    } else if (!nightMode && currentMode != 1) {
      dark = false;
      AppCompatDelegate.setDefaultNightMode(1);
    }
    // recreate restarts the activity to apply the mode; otherwise only the local mode is synced,
    // avoiding a restart when they already match.
    if (recreate) {
      activity.recreate();
    } else if (activity.getDelegate().getLocalNightMode() != AppCompatDelegate.getDefaultNightMode()) {
      activity.getDelegate().setLocalNightMode(AppCompatDelegate.getDefaultNightMode());
    }
  }

  public final boolean isSystemNightMode() {
    // Before Android P the system setting counts as light, so theme_mode 0 always means light
    // there.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      return false;
    }
    UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
    // A missing UiModeManager is treated as not night.
    return uiModeManager != null && uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
  }
}
