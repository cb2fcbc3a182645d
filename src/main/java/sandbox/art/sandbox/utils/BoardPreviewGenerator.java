package sandbox.art.sandbox.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Builds a board's preview bitmaps, one pixel per cell: GRAY shows the numbered picture in gray
 * (the cells still to colour), MASK shows the colours the user has painted. Cells without a colour
 * are transparent in both.
 */
public final class BoardPreviewGenerator {

    public enum Type {
        GRAY,
        MASK
    }

    private BoardPreviewGenerator() {
    }

    public static void generate(Board board, List<Type> types) {
        for (Type type : types) {
            if (type == Type.GRAY) {
                board.setPreviewGray(createBitmap(board, true));
            } else {
                board.setPreviewUserMask(createBitmap(board, false));
            }
        }
    }

    public static void generatePreviews(Board board, List<Type> types) {
        generate(board, types);
    }

    /**
     * Repaints one cell of the user mask, so painting does not rebuild the whole bitmap.
     */
    public static void updatePixel(Board board, int x, int y, Board.BoardPixel pixel) {
        Bitmap mask = board.getPreviewUserMask();
        if (mask == null || mask.isRecycled() || !mask.isMutable()) {
            board.setPreviewUserMask(createBitmap(board, false));
        } else {
            mask.setPixel(x, y, maskColor(board, pixel));
        }
    }

    /**
     * A palette colour changed: the cells painted with it are repainted.
     */
    public static void updateColor(Board board, int colorIndex) {
        updatePreview(colorIndex, board);
    }

    /**
     * Repaints every cell painted with the colour index, after a fill painted many cells at once.
     */
    public static void updatePreview(int colorIndex, Board board) {
        Bitmap mask = board.getPreviewUserMask();
        if (mask == null || mask.isRecycled() || !mask.isMutable()) {
            board.setPreviewUserMask(createBitmap(board, false));
            return;
        }
        Board.BoardContent content = board.getContent();
        for (int y = 0; y < content.getHeight(); y++) {
            for (int x = 0; x < content.getWidth(); x++) {
                Board.BoardPixel pixel = content.get(x, y);
                if (pixel.getUserColorIndex() == colorIndex) {
                    mask.setPixel(x, y, maskColor(board, pixel));
                }
            }
        }
    }

    /**
     * The user mask colour of a cell: its painted colour, or transparent (0) when unpainted.
     */
    public static int maskColor(Board board, Board.BoardPixel pixel) {
        if (!pixel.isOverwritten() || pixel.getUserColorIndex() == 0) {
            return Color.TRANSPARENT;
        }
        return board.getColorByIndex(pixel.getUserColorIndex());
    }

    /**
     * The gray template colour of a cell: the origin colour's luminance, lightened so that painted
     * colours stand out over it, or transparent for a cell without an origin colour.
     */
    public static int grayColor(Board board, Board.BoardPixel pixel) {
        if (pixel.getOriginColorIndex() == 0) {
            return Color.TRANSPARENT;
        }
        int color = board.getColorByIndex(pixel.getOriginColorIndex());
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        int gray = 128 + luminance / 2;
        return Color.rgb(gray, gray, gray);
    }

    private static Bitmap createBitmap(Board board, boolean gray) {
        Board.BoardContent content = board.getContent();
        int width = content.getWidth();
        int height = content.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Board.BoardPixel pixel = content.get(x, y);
                pixels[y * width + x] = gray ? grayColor(board, pixel) : maskColor(board, pixel);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
