/*
 * Runs the menu action whose name matches the row tapped in ItemMenu's dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.util.Iterator;
import java.util.Objects;

import app.menu.MenuAction;

public final class ItemSelectListener implements DialogInterface.OnClickListener {
    public final ArrayAdapter adapter;
    public final ItemMenu owner;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ItemMenu itemMenu = this.owner;
        // The adapter holds the names ItemMenu added, so row i's text is the lookup key.
        String str = (String) this.adapter.getItem(i);
        itemMenu.getClass();
        Iterator it = itemMenu.items.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            MenuAction menuAction = (MenuAction) it.next();
            // Matching is by name, so with duplicate names only the first action in the list runs,
            // and a name with no match does nothing.
            if (Objects.equals(menuAction.getName(), str)) {
                menuAction.execute();
                break;
            }
        }
    }

    public ItemSelectListener(ItemMenu itemMenu, ArrayAdapter arrayAdapter) {
        this.owner = itemMenu;
        this.adapter = arrayAdapter;
    }
}
