/*
 * Carries the generic type List<String> so Gson can parse a JSON array into a string list.
 */
package app.boards2;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListTypeToken extends TypeToken<List<String>> {}
