package sandbox.art.sandbox.api.models;

/**
 * A filter preset of the image editor.
 */
public class PresetModel {
    private String id;

    public String getId() {
        return id;
    }
}
