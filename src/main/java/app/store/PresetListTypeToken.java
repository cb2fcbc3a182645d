/*
 * Captures the generic type List<PresetModel> so Gson can parse stored preset JSON into typed
 * models.
 */
package app.store;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sandbox.art.sandbox.api.models.PresetModel;

public final class PresetListTypeToken extends TypeToken<List<PresetModel>> {
}
