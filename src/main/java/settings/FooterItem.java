package settings;

import sandbox.art.sandbox.adapters.models.Settings.SettingViewType;

/**
 * A footer text whose first occurrence of linkText is a link reported with key.
 */
public class FooterItem implements ListItem, KeyedSettingItem {
    public final int key;
    public final String text;
    public final String linkText;

    public FooterItem(int key, String text, String linkText) {
        this.key = key;
        this.text = text;
        this.linkText = linkText;
    }

    @Override
    public int getViewType() {
        return SettingViewType.FOOTER.ordinal();
    }

    @Override
    public Integer getKey() {
        return key;
    }
}
