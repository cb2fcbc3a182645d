/*
 * Reads preset models and a list of new ids as JSON strings from the private "Presets" shared
 * preferences and parses them with Gson through type tokens. A JSON parse failure is logged and
 * leaves the empty list the method started with.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.logging.Logger2;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import sandbox.art.sandbox.api.models.PresetModel;

/**
 * Presets kept in shared preferences.
 */
public final class PresetStorage {

  public final SharedPreferences prefs;
  /** The same preferences as prefs. */
  public final SharedPreferences preferences;
  public final Gson gson = new Gson();

  public PresetStorage(Context context) {
    prefs = context.getSharedPreferences("Presets", Context.MODE_PRIVATE);
    preferences = prefs;
  }

  public final List<PresetModel> loadPresets(String defaultData) {
    List<PresetModel> items = new ArrayList<>();
    // defaultData is parsed when no PRESET entry exists; if both are null the empty list is
    // returned.
    String json = prefs.getString("PRESET", defaultData);
    if (json != null) {
      try {
        items = gson.fromJson(json, new PresetListTypeToken().getType());
      } catch (JsonParseException e) {
        Logger2.logError(e);
      }
    }
    return items;
  }

  public final List<String> loadNewIds() {
    List<String> ids = new ArrayList<>();
    // With no NEW_IDS entry the result is an empty list.
    String json = prefs.getString("NEW_IDS", null);
    if (json != null) {
      try {
        ids = gson.fromJson(json, new NewIdsTypeToken().getType());
      } catch (JsonParseException e) {
        Logger2.logError(e);
      }
    }
    return ids;
  }

  /** The same as loadNewIds. */
  public final List<String> getNewIds() {
    return loadNewIds();
  }
}
