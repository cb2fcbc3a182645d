package sandbox.art.sandbox.api.models;

import java.util.HashMap;
import java.util.List;

/**
 * A whole board: the list fields, its content in the flat form of Board.BoardContent and its
 * palette as {"index": "<n>", "color": "#RRGGBB"} entries.
 */
public class BoardModel extends BoardLiteModel {
    private String content;
    private List<HashMap<String, String>> palette;

    public String getContent() {
        return content;
    }

    public List<HashMap<String, String>> getPalette() {
        return palette;
    }
}
