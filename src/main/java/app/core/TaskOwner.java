package app.core;

import androidx.lifecycle.LiveData;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** Keeps the database live data that have active observers, so they are not collected meanwhile. */
public final class TaskOwner {
    public final Set<LiveData> liveDataSet = Collections.newSetFromMap(new IdentityHashMap<>());
}
