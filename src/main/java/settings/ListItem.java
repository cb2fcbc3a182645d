package settings;

/**
 * One row of the settings list. The view type is the ordinal of the row's SettingViewType, which
 * the adapter turns back into the type when it creates the holder.
 */
public interface ListItem {
    int getViewType();
}
