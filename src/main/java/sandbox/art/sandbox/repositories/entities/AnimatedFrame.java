package sandbox.art.sandbox.repositories.entities;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * One frame of an animation: its own board content, which the user paints, and how long it shows.
 * Frames are stored with Java serialization; the content goes in its flat form.
 */
public class AnimatedFrame implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id = UUID.randomUUID().toString();
    /** A new frame shows for the duration picker's smallest step, 0.1 s, until another is picked. */
    private int duration = 100;
    private String flattened;
    private transient Board.BoardContent content;

    public String getId() {
        return id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The frame keeps a copy of its own, so painting another frame leaves this one as it is. */
    public void setContent(Board.BoardContent content) {
        this.content = content == null ? null : Board.BoardContent.fromFlattened(content.toFlattened());
        this.flattened = null;
    }

    /** Unpaints every pixel of the frame. */
    public void clearContent() {
        Board.BoardContent current = getBoardContent(null);
        for (int x = 0; x < current.getWidth(); x++) {
            for (int y = 0; y < current.getHeight(); y++) {
                Board.BoardPixel pixel = current.get(x, y);
                if (pixel != null) {
                    pixel.setUserColorIndex(0);
                    pixel.setOverwritten(false);
                }
            }
        }
    }

    /** The frame's content; the palette is not needed to read it. */
    public Board.BoardContent getBoardContent(List<Board.PaletteColor> palette) {
        if (content == null) {
            content = Board.BoardContent.fromFlattened(flattened);
        }
        return content;
    }

    public int getCountOfPaintedPixels() {
        Board.BoardContent current = getBoardContent(null);
        int count = 0;
        for (int x = 0; x < current.getWidth(); x++) {
            for (int y = 0; y < current.getHeight(); y++) {
                Board.BoardPixel pixel = current.get(x, y);
                if (pixel != null && pixel.getUserColorIndex() != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The painted colours, row after row, with white where nothing is painted. */
    public int[] getBitmapPixels(List<Board.PaletteColor> palette) {
        Board.BoardContent current = getBoardContent(palette);
        int width = current.getWidth();
        int[] pixels = new int[width * current.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            Board.BoardPixel pixel = current.get(i % width, i / width);
            int index = pixel == null ? 0 : pixel.getUserColorIndex();
            pixels[i] = index == 0 ? Color.WHITE : colorOf(palette, index);
        }
        return pixels;
    }

    /** The painted pixels on a transparent ground. */
    public Bitmap getBitmap(List<Board.PaletteColor> palette) {
        int[] pixels = getBitmapPixels(palette);
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == Color.WHITE && isUnpainted(i)) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        return toBitmap(pixels);
    }

    public Bitmap getBitmapWithWhiteBackground(List<Board.PaletteColor> palette) {
        return toBitmap(getBitmapPixels(palette));
    }

    private boolean isUnpainted(int i) {
        Board.BoardPixel pixel = content.get(i % content.getWidth(), i / content.getWidth());
        return pixel == null || pixel.getUserColorIndex() == 0;
    }

    private Bitmap toBitmap(int[] pixels) {
        int width = Math.max(1, content.getWidth());
        int height = Math.max(1, content.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (pixels.length > 0) {
            bitmap.setPixels(pixels, 0, content.getWidth(), 0, 0, content.getWidth(), content.getHeight());
        }
        return bitmap;
    }

    private static int colorOf(List<Board.PaletteColor> palette, int index) {
        if (palette != null) {
            for (Board.PaletteColor color : palette) {
                if (color.getIndex() == index) {
                    return color.getColorInt();
                }
            }
        }
        return Color.WHITE;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        if (content != null) {
            flattened = content.toFlattened();
        }
        out.defaultWriteObject();
    }
}
