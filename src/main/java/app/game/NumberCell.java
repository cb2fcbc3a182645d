/*
 * Grid cell that carries an integer value on top of the row and column passed to BaseCell.
 * Equality and hashing combine the superclass result with that value.
 */
package app.game;

import java.util.Objects;

public final class NumberCell extends BaseCell {
    /**
     * Mutable and part of hashCode, so change it only while the cell is not a key in a hash-based
     * collection.
     */
    public int value;

    public NumberCell(int row, int column, int value) {
        super(row, column);
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Uses getClass rather than instanceof, so a NumberCell never equals an instance of
        // another BaseCell subclass.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        NumberCell cell = (NumberCell) o;
        return this.value == cell.value;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), this.value);
    }
}
