package userevent;

import android.content.Context;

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
    /**
     * eventDao holds contentDao(), contentDao holds messageDao() and messageDao holds sourceDao();
     * callers go by the field.
     */
    public ContentDao eventDao;
    public MessageDao contentDao;
    public SourceDao messageDao;

    public final Gson gson = new Gson();

    public SandboxRepository(Context context) {
        try {
            RoomDatabase.a_2 builder =
                new RoomDatabase.a_2(context, SandboxDb.class, "sandbox");
            builder.i = false;
            builder.j = true;
            RoomDatabase db = builder.b();
            this.contentDao = ((SandboxDb) db).messageDao();
            this.eventDao = ((SandboxDb) db).contentDao();
            this.messageDao = ((SandboxDb) db).sourceDao();
        } catch (RuntimeException ex) {
            // If building fails, every DAO field stays null.
            Crashes.B(ex);
        }
    }
}
