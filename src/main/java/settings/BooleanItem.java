/*
 * A settings switch row that holds its checked state, label and key; the label serves as its
 * title, and the key is returned exactly as given, which may be null.
 */
package settings;

import sandbox.art.sandbox.adapters.models.Settings.SettingViewType;

/**
 * A switch row. Its key tells the listener which setting was toggled.
 */
public class BooleanItem implements ListItem, KeyedSettingItem, TitledSettingItem {
    public final boolean checked;
    public final String label;
    public final Integer key;

    public BooleanItem(boolean checked, String label, Integer key) {
        this.checked = checked;
        this.label = label;
        this.key = key;
    }

    @Override
    public int getViewType() {
        return SettingViewType.BOOLEAN.ordinal();
    }

    @Override
    public Integer getKey() {
        return key;
    }

    @Override
    public String getTitle() {
        return label;
    }
}
