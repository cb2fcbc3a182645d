package settings;

/**
 * A settings row that the adapter can find by its title.
 */
public interface TitledSettingItem {
    String getTitle();
}
