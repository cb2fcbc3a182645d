/*
 * Builds a list dialog from named menu actions. show fills an adapter with each action's name in
 * insertion order, and ItemSelectListener maps a tapped name back to the action to run. Actions
 * added after show are not in the dialog already open.
 */
package app.dialog;

import android.app.Activity;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import app.menu.MenuAction;

public final class ItemMenu {
    /**
     * Held weakly so the menu does not keep a destroyed activity alive; show does nothing once the
     * reference has been cleared.
     */
    public WeakReference<Activity> activityRef;
    public ArrayList<MenuAction> items = new ArrayList<>();

    public ItemMenu(FragmentActivity fragmentActivity) {
        this.activityRef = new WeakReference<>(fragmentActivity);
    }

    public final void show() {
        if (this.activityRef.get() == null || this.items.size() == 0) {
            return;
        }
        Activity activity = this.activityRef.get();
        ArrayAdapter arrayAdapter = new ArrayAdapter(activity, android.R.layout.select_dialog_item);
        Iterator<MenuAction> it = this.items.iterator();
        while (it.hasNext()) {
            arrayAdapter.add(it.next().getName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ItemSelectListener itemSelectListener = new ItemSelectListener(this, arrayAdapter);
        builder.setAdapter(arrayAdapter, itemSelectListener);
        builder.show();
    }

    public final void addItem(MenuAction menuAction) {
        this.items.add(menuAction);
    }
}
