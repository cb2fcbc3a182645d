/*
 * Chooses palette colors for a PaletteController from a Board's stats. select is a guarded single
 * change. refreshSelection compares the board's colored-pixel and mistake counters with snapshots
 * saved on its previous call. When the current color has no pixels left, it moves the selection to
 * the next color that still has some, wrapping around the palette.
 */
package app.palette;

import java.util.ArrayList;
import java.util.List;

import sandbox.art.sandbox.repositories.entities.Board;

public final class ColorSelector {

  public final PaletteController host;
  public final Board board;
  /**
   * Snapshots of getNonZeroPixelsColored and getMistakeCount from the previous refreshSelection
   * call. Both are rewritten on every call, whatever branch it takes.
   */
  public int lastColored;
  public int lastMistakes;

  public ColorSelector(PaletteController host, Board board) {
    this.host = host;
    this.board = board;
  }

  /** Selects the palette index; false when it was already the current one. */
  public final boolean select(int index) {
    if (host.getCurrentIndex() == index) {
      return false;
    }
    host.selectColor(index);
    return true;
  }

  public final void refreshSelection() {
    int current = host.getCurrentIndex();
    // Move on only when the current color is used up and no new mistakes were made since the last check
    boolean needAutoSelect = false;
    // Index 0 never triggers an automatic move.
    if (current != 0) {
      Integer currentCount = board.getStat().countOfColor(current);
      // Example: the snapshots are 100 colored and 2 mistakes, and the board now shows 105 and 2
      // with none of this color left, so the selection moves. If mistakes had grown to 3, it would
      // stay.
      needAutoSelect =
          (currentCount == null || currentCount <= 0)
              && (lastMistakes == 0 && lastColored == 0
                  || lastMistakes >= board.getStat().getMistakeCount()
                      && lastColored < board.getStat().getNonZeroPixelsColored());
    }
    if (!needAutoSelect) {
      lastColored = board.getStat().getNonZeroPixelsColored();
      lastMistakes = board.getStat().getMistakeCount();
      return;
    }
    lastColored = board.getStat().getNonZeroPixelsColored();
    lastMistakes = board.getStat().getMistakeCount();
    // Candidates are the palette entries after the current one, then entries 1 up to the current
    // one. With six entries and current 3, that is 4, 5, 1, 2. Entry 0 and the current entry are
    // skipped.
    ArrayList<Integer> colors = new ArrayList<>();
    int currentIndex = host.getCurrentIndex();
    List<Board.PaletteColor> palette = board.getPalette();
    for (int i = currentIndex + 1; i < palette.size(); i++) {
      colors.add(palette.get(i).getIndex());
    }
    for (int i = 1; i < currentIndex; i++) {
      colors.add(palette.get(i).getIndex());
    }
    // The first candidate with pixels left is selected and scrolled into view. If no candidate has
    // any, the selection stays as it is.
    for (Integer color : colors) {
      Integer count = board.getStat().countOfColor(color);
      if (count != null && count > 0) {
        host.selectColor(color);
        host.scrollToPosition(color);
        return;
      }
    }
  }
}
