package app.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;

import app.callbacks.DialogDismissListener3;

import app.settings.ListItem2;

import sandbox.art.sandbox.R;

/**
 * Single-choice list dialog. listener is public and optional; a null listener means a choice just
 * closes the dialog.
 */
public final class SingleChoiceDialog {
    public final Context context;
    public AlertDialog dialog;
    public final ListItem2 options;
    public Listener listener;

    public interface Listener {
        void onChoiceSelected(int i);
    }

    public SingleChoiceDialog(Context context, ListItem2 listItem2) {
        this.context = context;
        this.options = listItem2;
    }

    public final void show2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        ListItem2 listItem2 = this.options;
        String str = listItem2.title;
        AlertController.AlertParams params = builder.a;
        params.e = str;
        // The copy keeps list order, so the index passed to onChoiceSelected is an index into
        // options.items.
        String[] strArr = new String[listItem2.items.size()];
        listItem2.items.toArray(strArr);
        int i = listItem2.selectedIndex;
        ActionClickListener actionClickListener = new ActionClickListener(this, 1);
        params.n = strArr;
        params.p = actionClickListener;
        params.s = i;
        params.r = true;
        builder.c(R.string.settings_dialog_negative_cancel_button,
                new DialogDismissListener3(2));
        AlertDialog alertDialog = builder.a();
        // Assigned before show() because the click handler dismisses through this field.
        this.dialog = alertDialog;
        alertDialog.show();
    }
}
