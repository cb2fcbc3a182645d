/*
 * Captures List<CollectionExchangeModel> as a full generic type so Gson can deserialize a JSON
 * array into it.
 */
package app.sync2;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sandbox.art.sandbox.device_content_sync.models.CollectionExchangeModel;

public final class CollectionListToken extends TypeToken<List<CollectionExchangeModel>> {
}
