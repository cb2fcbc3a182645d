package app.menu;

/**
 * One entry of an ItemMenu: the name it is listed under and what a tap on it does.
 */
public interface MenuAction {
    String getName();

    void execute();
}
