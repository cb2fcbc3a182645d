/*
 * Captures the generic type List<String> so Gson can parse the stored new-ids JSON into a string
 * list.
 */
package app.store;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class NewIdsTypeToken extends TypeToken<List<String>> {
}
