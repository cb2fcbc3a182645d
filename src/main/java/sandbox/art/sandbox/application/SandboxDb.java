package sandbox.art.sandbox.application;

import androidx.room.RoomDatabase;

import app.event.ContentDao;
import app.event.MessageDao;
import app.event.SourceDao;

/**
 * The user events database ("sandbox"): queued event messages, the boards shown per channel and
 * the content sources they came from. Room builds it through SandboxDb_Impl.
 */
public abstract class SandboxDb extends RoomDatabase {

    public abstract MessageDao messageDao();

    public abstract ContentDao contentDao();

    public abstract SourceDao sourceDao();
}
