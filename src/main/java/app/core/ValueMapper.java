/*
 * Maps values for RxJava and androidx pipelines, with kind choosing the branch: running a
 * statement, reading a cursor, passing lists through, exporting a GIF copy, wrapping frames, or
 * requesting device state.
 */
package app.core;

import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.util.List;

import app.ui.FileUtils2;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.CollectionTemplateModel;
import sandbox.art.sandbox.repositories.entities.AnimatedFrameIndex;

/**
 * Stateless mapping function whose behaviour is selected by {@code kind}; {@link #run()} does nothing.
 */

public final class ValueMapper implements androidx.arch.core.util.Function, app.events.EventStore2.EventListener, io.reactivex.functions.Function,
        io.reactivex.functions.Action
{
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(final Object i) {
        switch (kind) {
            case 0:
                final androidx.sqlite.db.SupportSQLiteStatement config = (androidx.sqlite.db.SupportSQLiteStatement) i;
                // Returns the number of rows the statement changed, boxed.
                return config.executeUpdateDelete();
            case 1:
                Cursor c = (Cursor) i;
                // Yields null rather than 0 when no row remains, unlike FunctionDispatcher kind 1.
                return (c.moveToNext() ? c.getLong(0) : null);
            case 3:
                List<CollectionTemplateModel> ids = (List<CollectionTemplateModel>) i;
                return ids;
            case 5:
                File gifFile = (File) i;
                // Export the gif
                File destination = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                        "sandbox_" + System.currentTimeMillis() + ".gif");

                // Copy file to target directory
                FileUtils2.copyFile(gifFile, destination);
                // The file name uses the current millisecond time, so an export at 1000 ms is
                // named sandbox_1000.gif; the Single is built only after the copy has returned.
                return io.reactivex.Single.just(destination);
            case 6:
                AnimatedFrameIndex index = (AnimatedFrameIndex) i;
                return io.reactivex.Single.just(index.getFrames());
            case 7:
                return (List) i;
            default:
                // Any kind without a case, such as 2 or 4, requests the device state from the API.
                return ((SandboxRestrictedAPI) i).getDeviceState();
        }
    }

    @Override
    public final void run() {

    }
}
