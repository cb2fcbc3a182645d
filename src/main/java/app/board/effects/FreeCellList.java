/*
 * Collects, in row-major order, a Point for each board cell whose original color index is not
 * excluded, and ParticleEmitter then draws from and refills this pool.
 */
package app.board.effects;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Grid cells whose original color index is not in the excluded list.
 */
public final class FreeCellList {
    public ArrayList points;

    public FreeCellList(Board.BoardContent content, List<Integer> excludeColors) {

        ArrayList points = new ArrayList();

        int w = content.getWidth();
        int h = content.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = content.get(x, y).getOriginColorIndex();
                // List.contains is linear, so building costs width×height×excluded; an empty
                // exclude list keeps every cell.
                if (!excludeColors.contains(c)) {
                    points.add(new Point(x, y));
                }
            }
        }

        this.points = points;
    }
}
