/*
 * Resolves the app-private temp_files directory once at construction; Context.getDir creates it if
 * it is missing.
 */
package app.boards;

import android.content.Context;

import java.io.File;

public final class TempDirHolder {

    public final File tempDir;

    public TempDirHolder(Context context) {
        tempDir = context.getDir("temp_files", Context.MODE_PRIVATE);
    }
}
