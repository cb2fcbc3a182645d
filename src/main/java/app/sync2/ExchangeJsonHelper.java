/*
 * Bundles the Gson instance and date format used to read exported JSON, and normalizes palette
 * colours after parsing.
 */
package app.sync2;

import com.google.gson.Gson;

import java.util.List;

import org.apache.commons.lang3.time.FastDateFormat;

import sandbox.art.sandbox.repositories.entities.Board;

@SuppressWarnings("WeakerAccess")
public final class ExchangeJsonHelper {
  public final Gson gson;
  public final FastDateFormat dateFormat;

  public ExchangeJsonHelper(Gson gson, FastDateFormat dateFormat) {
    this.gson = gson;
    this.dateFormat = dateFormat;
  }

  public static void fixPaletteColors(List<Board.PaletteColor> palette) {
    if (palette == null) {
      return;
    }
    for (Board.PaletteColor color : palette) {
      // Only six-character values are changed, so "ff8800" becomes "#ff8800"; values that already
      // have '#' or another length are left as they are, and a null list is ignored.
      if (color.getColor().length() == 6) {
        color.setColor("#" + color.getColor());
      }
    }
  }
}
