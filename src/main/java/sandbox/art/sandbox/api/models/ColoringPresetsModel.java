/*
 * Wraps the list of colouring presets the server returns.
 */
package sandbox.art.sandbox.api.models;

import java.util.List;

public class ColoringPresetsModel {
    public List<ColoringPresetItemModel> items;
}
