package app.boardfactory;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Makes new boards: an empty one to draw on, or one from a picture.
 */
public final class BoardFactory {

    /** Side of a new empty drawing, in cells. */
    public static final int EMPTY_SIZE = 32;

    private BoardFactory() {
    }

    public static Board createEmpty() {
        Board.BoardPixel[][] pixels = new Board.BoardPixel[EMPTY_SIZE][EMPTY_SIZE];
        for (Board.BoardPixel[] column : pixels) {
            for (int y = 0; y < column.length; y++) {
                column[y] = new Board.BoardPixel(0);
            }
        }
        Board board = new Board();
        board.setContent(new Board.BoardContent(pixels));
        // An empty board is a drawing of the user's own.
        board.addProperty(Board.Property.PERSONAL_CONTENT);
        return board;
    }

    /**
     * One cell per pixel. Each colour of the picture becomes a palette entry, numbered from 1 in the
     * order the colours are met row by row; a transparent pixel is a cell without a colour (0).
     */
    public static Board fromBitmap(Bitmap bitmap) {
        Map<Integer, Integer> indexes = new LinkedHashMap<>();
        Board.BoardPixel[][] pixels = new Board.BoardPixel[bitmap.getWidth()][bitmap.getHeight()];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int color = bitmap.getPixel(x, y);
                Integer index = 0;
                if (Color.alpha(color) != 0) {
                    index = indexes.get(color);
                    if (index == null) {
                        index = indexes.size() + 1;
                        indexes.put(color, index);
                    }
                }
                pixels[x][y] = new Board.BoardPixel(index);
            }
        }
        List<Board.PaletteColor> palette = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : indexes.entrySet()) {
            palette.add(new Board.PaletteColor(entry.getValue(), entry.getKey()));
        }
        Board board = new Board();
        board.setContent(new Board.BoardContent(pixels));
        board.setPalette(palette);
        return board;
    }
}
