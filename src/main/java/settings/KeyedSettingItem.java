package settings;

/**
 * A settings row that carries the key its listener acts on.
 */
public interface KeyedSettingItem {
    Integer getKey();
}
