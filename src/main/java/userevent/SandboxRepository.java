/*
 * Opens the Room database named "sandbox", stores its three DAOs and holds a Gson that callers use
 * to serialize models.
 */
package userevent;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.google.gson.Gson;
import com.microsoft.appcenter.crashes.Crashes;

import app.event.ContentDao;
import app.event.MessageDao;
import app.event.SourceDao;
import sandbox.art.sandbox.application.SandboxDb;

/**
 * Container which manages user event messages and their content.
 */
public final class SandboxRepository {
    public ContentDao eventDao;
    public MessageDao contentDao;
    public SourceDao messageDao;

    public final Gson gson = new Gson();

    public SandboxRepository(Context context) {
        try {
            RoomDatabase.Builder<SandboxDb> builder =
                Room.databaseBuilder(context, SandboxDb.class, "sandbox");
            // On a schema change without a migration, Room drops and recreates the tables, losing
            // stored rows.
            builder.fallbackToDestructiveMigration();
            builder.allowMainThreadQueries();
            RoomDatabase db = builder.build();
            // Field names do not match the DAO getters: contentDao holds messageDao(), eventDao
            // holds contentDao(), messageDao holds sourceDao().
            this.contentDao = ((SandboxDb) db).messageDao();
            this.eventDao = ((SandboxDb) db).contentDao();
            this.messageDao = ((SandboxDb) db).sourceDao();
        } catch (RuntimeException ex) {
            // After a failure the error is only reported, so all three DAO fields stay null for
            // later callers.
            Crashes.trackError(ex);
        }
    }
}
