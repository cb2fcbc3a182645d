package app.game;

import java.util.Objects;

/**
 * A board cell by column x and row y. Equal cells have equal coordinates, so cells can be kept in
 * hash sets of visited cells.
 */
public class BaseCell {
    public final int x;
    public final int y;

    public BaseCell(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseCell cell = (BaseCell) o;
        return x == cell.x && y == cell.y;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y);
    }
}
