/*
 * Shows search suggestions from a cursor with columns term, offset and length, graying the part of
 * each term that offset and length mark.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

public final class SuggestionCursorAdapter extends SimpleCursorAdapter {
    public final LayoutInflater inflater;
    public final int itemLayoutId;

    public SuggestionCursorAdapter(Context context, String[] columns, int[] viewIds) {
        // The cursor starts as null and is supplied later through the adapter's cursor methods.
        super(context, android.R.layout.simple_list_item_1, null, columns, viewIds, 0);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = android.R.layout.simple_list_item_1;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        String str;
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        String string = cursor.getString(cursor.getColumnIndex("term"));
        if (TextUtils.isEmpty(string) || string.charAt(0) < 1424 || string.charAt(0) > 1791) {
            str = string;
        } else {
            // Terms starting with a Hebrew or Arabic character get a left-to-right mark in front
            str = "\u200e" + string;
        }
        // The start moves by one when a mark was prepended; the identity test works because str is
        // the same object as string only in the unmarked branch. Example: offset 2 and length 3
        // give a gray span from 2 to 5, or from 3 to 6 with the mark.
        int parseInt = Integer.parseInt(cursor.getString(cursor.getColumnIndex("offset"))) + (str == string ? 0 : 1);
        int length = Integer.parseInt(cursor.getString(cursor.getColumnIndex("length"))) + parseInt;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        // The span is skipped for a zero or negative length or when it would run past the text,
        // where setSpan would throw.
        if (length - parseInt > 0 && length <= str.length()) {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), parseInt, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableStringBuilder);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return this.inflater.inflate(this.itemLayoutId, viewGroup, false);
    }
}
