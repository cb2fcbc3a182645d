/*
 * Captures the Hints type as a TypeToken so Gson can use it at runtime.
 */
package app.boards;

import com.google.gson.reflect.TypeToken;

import sandbox.art.sandbox.repositories.entities.Hints;

public final class HintsTypeToken extends TypeToken<Hints> {}
