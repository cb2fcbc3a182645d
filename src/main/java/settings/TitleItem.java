package settings;

import sandbox.art.sandbox.adapters.models.Settings.SettingViewType;

/**
 * A section title; an empty title makes a spacer.
 */
public class TitleItem implements ListItem, TitledSettingItem {
    public final String title;

    public TitleItem(String title) {
        this.title = title;
    }

    @Override
    public int getViewType() {
        return SettingViewType.TITLE.ordinal();
    }

    @Override
    public String getTitle() {
        return title;
    }
}
