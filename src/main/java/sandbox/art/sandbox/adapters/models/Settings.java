package sandbox.art.sandbox.adapters.models;

import settings.KeyedSettingItem;
import settings.ListItem;
import settings.TitledSettingItem;

/**
 * The rows of the settings list that are actions: plain and destructive actions, the appearance
 * row, a value shown after its name, and a title with an icon. The view types of every settings
 * row are listed in SettingViewType.
 */
public final class Settings {

    private Settings() {
    }

    /** The adapter turns getViewType's ordinal back into the type with valueOf(int). */
    public enum SettingViewType {
        TITLE, BOOLEAN, ACTION, TITLE_WITH_ICON, HOST_FAMILY, FAMILY_TITLE, FAMILY_MEMBER, FOOTER,
        SUB_ACTION, LIST, EMPTY;

        public static SettingViewType valueOf(int ordinal) {
            return values()[ordinal];
        }
    }

    /** A tappable row; type is the key the listener's onSettingsAction gets. */
    public static class SettingsActionCellModel implements ListItem, KeyedSettingItem, TitledSettingItem {
        public final SettingsActionCellModelType style;
        public final String title;
        public final Integer type;

        public SettingsActionCellModel(SettingsActionCellModelType style, String title, Integer type) {
            this.style = style;
            this.title = title;
            this.type = type;
        }

        @Override
        public int getViewType() {
            return SettingViewType.ACTION.ordinal();
        }

        @Override
        public Integer getKey() {
            return type;
        }

        @Override
        public String getTitle() {
            return title;
        }

        public enum SettingsActionCellModelType {
            NORMAL, DESTRUCTIVE, DIALOG
        }
    }

    /** The row that opens the appearance settings. */
    public static class AppearanceCellModel extends SettingsActionCellModel {

        public AppearanceCellModel(SettingsActionCellModelType style, String title, Integer type) {
            super(style, title, type);
        }
    }

    /** An action row that shows its value (title) after its name (mainTitle), in a column width pixels wide. */
    public static class SubActionItem extends SettingsActionCellModel {
        public final String mainTitle;
        public final int width;

        public SubActionItem(SettingsActionCellModelType style, String title, Integer type, String mainTitle, int width) {
            super(style, title, type);
            this.mainTitle = mainTitle;
            this.width = width;
        }

        @Override
        public int getViewType() {
            return SettingViewType.SUB_ACTION.ordinal();
        }
    }

    /** A title row with an icon; a tap reports key through onItemClick. */
    public static class TitleWithIconItem implements ListItem, KeyedSettingItem {
        public final String text;
        public final Integer key;

        public TitleWithIconItem(String text, Integer key) {
            this.text = text;
            this.key = key;
        }

        @Override
        public int getViewType() {
            return SettingViewType.TITLE_WITH_ICON.ordinal();
        }

        @Override
        public Integer getKey() {
            return key;
        }
    }
}
