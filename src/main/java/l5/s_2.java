package l5;

import android.database.Cursor;

import app.core.CallbackAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns each event row into a built event and appends it, with its row id and the shared context,
 * to the given list.
 */
public final class s_2 implements u_2.a_2
{
    public final u_2 a;
    public final List b;
    public final e5.t_2 c;

    public s_2(final u_2 store, final ArrayList list, final e5.t_2 context) {
        this.a = store;
        this.b = list;
        this.c = context;
    }

    @Override
    public final Object apply(final Object o) {
        final u_2 store = this.a;
        final List events = this.b;
        final e5.t_2 context = this.c;
        final Cursor cursor = (Cursor)o;
        while (cursor.moveToNext()) {
            final long long1 = cursor.getLong(0);
            // column 7 tells whether the payload is stored inline or in event_payloads
            final boolean b = cursor.getInt(7) != 0;
            final e5.i_2.a_2 a2 = new e5.i_2.a_2();
            a2.f = new HashMap<>();
            a2.d(cursor.getString(1));
            a2.d = cursor.getLong(2);
            a2.e = cursor.getLong(3);
            if (b) {
                final String string = cursor.getString(4);
                b5.b_2 c_2;
                // A null name in column 4 falls back to u_2.f.
                if (string == null) {
                    c_2 = u_2.f;
                }
                else {
                    c_2 = new b5.b_2(string);
                }
                a2.c(new e5.n_2(c_2, cursor.getBlob(5)));
            }
            else {
                final String string2 = cursor.getString(4);
                b5.b_2 c_3;
                if (string2 == null) {
                    c_3 = u_2.f;
                }
                else {
                    c_3 = new b5.b_2(string2);
                }
                // The payload is read from event_payloads in sequence_num order. The chunks must
                // be combined in that order.
                a2.c(new e5.n_2(c_3, (byte[])u_2.N(store.v().query("event_payloads", new String[] { "bytes" }, "event_id = ?", new String[] { String.valueOf(long1) }, null, null, "sequence_num"), new CallbackAdapter(4))));
            }
            // Column 6 is copied only when it is not NULL, so the builder's default stays
            // otherwise.
            if (!cursor.isNull(6)) {
                a2.b = cursor.getInt(6);
            }
            final e5.i_2 b2 = a2.b();
            events.add(new b_2(long1, context, b2));
        }
        return null;
    }
}
