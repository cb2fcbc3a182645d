/*
 * Pairs a list of items with a mutable cursor; the empty form starts with no items and a null
 * cursor.
 */
package app.boards;

import java.util.ArrayList;
import java.util.List;

public class PagedResult<T> {
    public final List<T> items;
    public String cursor;

    public PagedResult() {
        this.items = new ArrayList<>();
        this.cursor = null;
    }

    public PagedResult(ArrayList<T> arrayList, String cursor) {
        // The given list is kept as is, not copied.
        items = arrayList;
        this.cursor = cursor;
    }
}
