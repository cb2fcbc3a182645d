/*
 * Gson type token for the single preset in selected_preset.json.
 */
package app.boards;

import com.google.gson.reflect.TypeToken;

import sandbox.art.sandbox.repositories.entities.ColoringPreset;

public final class PresetToken extends TypeToken<ColoringPreset> {}
