package app.cells;

import sandbox.art.sandbox.adapters.models.Settings.SettingViewType;

import settings.ListItem;

/**
 * An empty row that separates two groups of the settings list.
 */
public class SeparatorCellModel implements ListItem {

    @Override
    public int getViewType() {
        return SettingViewType.EMPTY.ordinal();
    }
}
