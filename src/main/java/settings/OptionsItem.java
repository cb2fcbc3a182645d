package settings;

import java.util.List;

import sandbox.art.sandbox.adapters.models.Settings.SettingViewType;

/**
 * A row that shows the chosen one of several options; tapping it offers the options. selected is
 * an index into options, and key tells the listener which setting the row is.
 */
public class OptionsItem implements ListItem, KeyedSettingItem, TitledSettingItem {
    public final String title;
    public final List<String> options;
    public Integer selected;
    public final Integer key;

    public OptionsItem(String title, List<String> options, Integer selected, Integer key) {
        this.title = title;
        this.options = options;
        this.selected = selected;
        this.key = key;
    }

    @Override
    public int getViewType() {
        return SettingViewType.LIST.ordinal();
    }

    @Override
    public Integer getKey() {
        return key;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
