/*
 * Handles a tap in a list dialog. When the tapped row's text equals item, it opens a confirmation
 * dialog whose positive button runs the stored task through ActionClickListener kind 0. Taps on
 * other rows, or with no activity, do nothing here.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.Callable;

import app.callbacks.DialogDismissListener3;

import sandbox.art.sandbox.R;

public final class ItemConfirmClickListener implements DialogInterface.OnClickListener {
    public final BoardContext host;
    public final ArrayAdapter adapter;
    public final String item;
    public final Callable callable;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BoardContext boardContext = this.host;
        ArrayAdapter arrayAdapter = this.adapter;
        String str = this.item;
        Callable callable = this.callable;
        boardContext.getClass();
        // TextUtils.equals treats two nulls as equal and a single null as unequal, so a null item
        // only matches a null row.
        if (TextUtils.equals(((String) arrayAdapter.getItem(i)), str) && boardContext.activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(boardContext.activity);
            builder.setMessage(R.string.confirmation_dialog_text);
            // Kind 0 calls the task and logs any exception it throws instead of letting it escape.
            builder.setPositiveButton(R.string.confirmation_dialog_positive, new ActionClickListener(callable, 0));
            builder.setNegativeButton(R.string.confirmation_dialog_negative, new DialogDismissListener3(1));
            builder.show();
        }
    }

    public ItemConfirmClickListener(BoardContext boardContext, ArrayAdapter arrayAdapter, String str, BackgroundTask backgroundTask) {
        this.host = boardContext;
        this.adapter = arrayAdapter;
        this.item = str;
        this.callable = backgroundTask;
    }
}
