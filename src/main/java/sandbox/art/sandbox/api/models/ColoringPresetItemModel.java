package sandbox.art.sandbox.api.models;

/**
 * A colouring preset as the server lists it; type is "FEATURED" or "PAID".
 */
public class ColoringPresetItemModel {
    public String id;
    public String type;
    public String coverUrl;
    public String tapSoundUrl;
    public String doubleTapSoundUrl;
    public String tapMissSoundUrl;
    public String paletteChangeSoundUrl;
    public String backgroundSoundUrl;
}
