/*
 * Keeps the Context it was built with in a final field.
 */
package app.boards;

import android.content.Context;

public final class ContextHolder {

    public final Context context;

    public ContextHolder(Context ctx) {
        this.context = ctx;
    }
}
