/*
 * Drives ItemMenu under Robolectric. Actions added with addItem appear as rows of an AlertDialog
 * list, labelled by getName, and a tapped row runs the execute of the action at that position; a
 * menu with no actions opens no dialog.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.menu.MenuAction;

@RunWith(RobolectricTestRunner.class)
public class ItemMenuTest {

    /**
     * Builds an action that appends its own name to runs when executed, so a test can see which
     * actions ran and in what order.
     */
    public static MenuAction action(String name, List<String> runs) {
        return new MenuAction() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public void execute() {
                runs.add(name);
            }
        };
    }

    @Test
    public void aTappedRowRunsTheActionOfThatName() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> runs = new ArrayList<>();
        ItemMenu menu = new ItemMenu(activity);
        menu.addItem(action("Share", runs));
        menu.addItem(action("Delete", runs));
        menu.show();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Runs pending main-looper work so the dialog's list is populated before its adapter is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Share", list.getAdapter().getItem(0));
        // Clicks position 1 with id 1, so only the second action, Delete, should run and Share
        // must not.
        assertTrue(list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1));
        assertEquals(List.of("Delete"), runs);
    }

    @Test
    public void aMenuWithoutActionsShowsNothing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Read before showing, so an unchanged latest dialog proves that show opened none.
        Object before = ShadowDialog.getLatestDialog();
        new ItemMenu(activity).show();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
