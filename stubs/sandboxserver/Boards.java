// Stand-in backend (stubs/, not part of the app): the boards SandboxServer ships as data
// (boards.json beside this file, content and palette in the app's flat form), and their
// preview PNGs rendered from that content at run time.
package sandboxserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Boards {
    /** One board as boards.json holds it. */
    static final class Board {
        /** An id of the server's form (24 hex digits, the first 8 a time). */
        String id;
        String title;
        List<String> tags = new ArrayList<>();
        List<String> properties = new ArrayList<>();
        int popularity;
        Map<String, String> copyright;
        List<Map<String, String>> palette = new ArrayList<>();
        String content;
    }

    final List<Board> all;

    Boards() throws IOException {
        try (Reader reader = new InputStreamReader(
                Boards.class.getResourceAsStream("boards.json"), StandardCharsets.UTF_8)) {
            all = new Gson().fromJson(reader, new TypeToken<List<Board>>() {}.getType());
        }
    }

    Board find(String id) {
        for (Board board : all) {
            if (board.id.equals(id)) {
                return board;
            }
        }
        return null;
    }

    /**
     * The colour index of each pixel, by row, from the flat content "width,height,i,i,..." (row by
     * row, as Board.BoardContent.toFlattened writes it; "/user index" after a cell is left out).
     */
    static int[][] pixels(String content) {
        String[] values = content.split(",");
        int width = Integer.parseInt(values[0].trim());
        int height = Integer.parseInt(values[1].trim());
        int[][] rows = new int[height][width];
        for (int i = 0; i < width * height; i++) {
            rows[i / width][i % width] = Integer.parseInt(values[2 + i].replaceAll("/.*", "").trim());
        }
        return rows;
    }

    /**
     * A PNG of the board, scaled up to about 128 pixels: "color" in its palette on a transparent
     * ground, "gray" in grey on white, "gray-transparent" in grey on a transparent ground.
     * Index 0 is an empty pixel.
     */
    static byte[] preview(Board board, String kind) throws IOException {
        Map<Integer, Integer> colors = new HashMap<>();
        for (Map<String, String> entry : board.palette) {
            colors.put(Integer.parseInt(entry.get("index")), Integer.parseInt(entry.get("color").substring(1), 16));
        }
        int[][] rows = pixels(board.content);
        int height = rows.length;
        int width = rows[0].length;
        int scale = Math.max(1, 128 / Math.max(width, height));
        BufferedImage image = new BufferedImage(width * scale, height * scale, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height * scale; y++) {
            for (int x = 0; x < width * scale; x++) {
                Integer rgb = colors.get(rows[y / scale][x / scale]);
                int argb;
                if (rgb == null) {
                    argb = kind.equals("gray") ? 0xffffffff : 0;
                } else if (kind.equals("color")) {
                    argb = 0xff000000 | rgb;
                } else {
                    int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
                    // a light grey, so that the numbers drawn over it stay readable
                    int gray = 160 + (r * 299 + g * 587 + b * 114) / 1000 * 95 / 255;
                    argb = 0xff000000 | gray << 16 | gray << 8 | gray;
                }
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
