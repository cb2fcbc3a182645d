/*
 * Gson type token for the preset list in coloring_presets.json.
 */
package app.boards;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sandbox.art.sandbox.repositories.entities.ColoringPreset;

public final class PresetListToken extends TypeToken<List<ColoringPreset>> {}
