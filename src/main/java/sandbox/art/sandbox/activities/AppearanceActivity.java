/*
 * Builds a two-row settings list from values stored in the preferences and leaves all changes to
 * AppearanceDialogHandler, which gets this activity twice. Each row is an OptionsItem made of a
 * title, option labels from a string array, the stored int and a key. refresh only sets RESULT_OK
 * for the calling screen.
 */
package sandbox.art.sandbox.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import app.adapters.SettingsAdapter;
import app.boards.AppServices;
import app.boards.ViewModePreferences;
import app.callbacks.AppearanceDialogHandler;
import app.callbacks.ThemedActivity;
import sandbox.art.sandbox.R;
import settings.ListItem;
import settings.OptionsItem;

/**
 * The appearance settings: the theme mode (system, light or dark) and the view mode of the
 * picture lists. A tap on a row offers its options through AppearanceDialogHandler.
 */
public class AppearanceActivity extends ThemedActivity {

    /**
     * Keys passed into the two OptionsItems so that the rows can be told apart; they only need to
     * differ from each other.
     */
    public static final int KEY_THEME_MODE = 0;
    public static final int KEY_VIEW_MODE = 1;

    public ViewModePreferences preferencesHolder;
    public OptionsItem themeModeSetting;
    public OptionsItem viewModeSetting;
    public SettingsAdapter itemUpdater;
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        recyclerView = findViewById(R.id.recycler_view);
        // The preferences are read once, so the rows show what was stored when the screen opened.
        preferencesHolder = AppServices.getQueueStore(getApplicationContext());
        // The ints stored under "theme_mode" and "view_mode" start each row, with 0 when nothing
        // has been stored yet.
        themeModeSetting = new OptionsItem(getString(R.string.settings_theme_mode_title),
                Arrays.asList(getResources().getStringArray(R.array.settings_theme_mode_options)),
                preferencesHolder.preferences.getInt("theme_mode", 0), KEY_THEME_MODE);
        viewModeSetting = new OptionsItem(getString(R.string.settings_view_mode_title),
                Arrays.asList(getResources().getStringArray(R.array.settings_view_mode_options)),
                preferencesHolder.preferences.getInt("view_mode", 0), KEY_VIEW_MODE);
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(themeModeSetting);
        items.add(viewModeSetting);
        itemUpdater = new SettingsAdapter(items, this);
        itemUpdater.listener = new AppearanceDialogHandler(this, this);
        recyclerView.setAdapter(itemUpdater);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /** Tells the screen that opened this one that the view mode changed. */
    public final void refresh() {
        setResult(RESULT_OK);
    }
}
