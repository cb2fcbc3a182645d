/*
 * Shows a titled single-choice list built from an OptionsItem, with options.selected checked at
 * first. A tap goes to ActionClickListener kind 1, which closes the dialog and passes the row
 * index to listener if one is set.
 */
package app.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.callbacks.DialogDismissListener3;


import sandbox.art.sandbox.R;

import settings.OptionsItem;

public final class SingleChoiceDialog {
    public final Context context;
    public AlertDialog dialog;
    public final OptionsItem options;
    /**
     * May stay null, in which case a choice just closes the dialog.
     */
    public Listener listener;

    public interface Listener {
        void onChoiceSelected(int i);
    }

    public SingleChoiceDialog(Context context, OptionsItem optionsItem) {
        this.context = context;
        this.options = optionsItem;
    }

    public final void show2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        OptionsItem optionsItem = this.options;
        builder.setTitle(optionsItem.title);
        // The copy keeps list order, so the index passed to onChoiceSelected is an index into
        // options.options.
        String[] strArr = new String[optionsItem.options.size()];
        optionsItem.options.toArray(strArr);
        int i = optionsItem.selected;
        ActionClickListener actionClickListener = new ActionClickListener(this, 1);
        builder.setSingleChoiceItems(strArr, i, actionClickListener);
        builder.setNegativeButton(R.string.settings_dialog_negative_cancel_button,
                new DialogDismissListener3(2));
        AlertDialog alertDialog = builder.create();
        // Stored before showing because the click handler dismisses the dialog through this field.
        this.dialog = alertDialog;
        alertDialog.show();
    }
}
