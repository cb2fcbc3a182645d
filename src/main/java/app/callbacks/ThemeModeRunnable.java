/*
 * Applies a chosen theme mode: it saves the mode to preferences, updates the in-memory setting,
 * redraws that setting's row at position and then re-applies the theme.
 */
package app.callbacks;

public final class ThemeModeRunnable implements Runnable {
    public final AppearanceDialogHandler host;
    public final int themeMode;
    public final int position;

    public ThemeModeRunnable(AppearanceDialogHandler host, int themeMode, int position) {
        this.host = host;
        this.themeMode = themeMode;
        this.position = position;
    }

    @Override
    public final void run() {
        AppearanceDialogHandler host = this.host;
        int themeMode = this.themeMode;
        int position = this.position;
        // apply() writes asynchronously, so the in-memory setting is set right after and the row
        // shows the new value without waiting. The theme is re-applied last, after the row is
        // replaced.
        host.activity.preferencesHolder.preferences.edit().putInt("theme_mode", themeMode).apply();
        host.activity.themeModeSetting.selected = themeMode;
        host.activity.itemUpdater.replaceItem(position, host.activity.themeModeSetting);
        host.activity.themeController.applyTheme(true);
    }
}
