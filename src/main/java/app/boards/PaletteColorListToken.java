/*
 * Gson type token for a List of Board.PaletteColor, keeping the element type.
 */
package app.boards;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import sandbox.art.sandbox.repositories.entities.Board;

public final class PaletteColorListToken extends TypeToken<List<Board.PaletteColor>> {
}
