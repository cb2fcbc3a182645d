package app.items;

/**
 * A row of a board list: its type is the adapter's view type (0 board, 3 collection).
 */
public abstract class ListItem {

    public abstract String getId();

    public abstract int getType();
}
