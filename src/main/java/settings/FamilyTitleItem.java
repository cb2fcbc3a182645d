package settings;

import sandbox.art.sandbox.adapters.models.Settings.SettingViewType;

/**
 * The family access title with the number of members out of the limit.
 */
public class FamilyTitleItem implements ListItem, TitledSettingItem {
    public final String title;
    public Integer memberCount;
    public final Integer limit;

    public FamilyTitleItem(String title, Integer memberCount, Integer limit) {
        this.title = title;
        this.memberCount = memberCount;
        this.limit = limit;
    }

    @Override
    public int getViewType() {
        return SettingViewType.FAMILY_TITLE.ordinal();
    }

    @Override
    public String getTitle() {
        return title;
    }
}
