/*
 * Holds a page number, a page size and a cursor string. toString prints all three, with the cursor
 * in single quotes.
 */
package app.boards2;

public final class UniversalIndexPage {
    public String cursor;
    public int limit;
    public int page;

    public UniversalIndexPage(int index, int sizeOfCache, String str) {
        page = index;
        limit = sizeOfCache;
        cursor = str;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UniversalIndexPage{page=");
        sb.append(page);
        sb.append(", limit=");
        sb.append(limit);
        sb.append(", cursor='");
        sb.append(cursor);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }
}
