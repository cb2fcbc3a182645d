/*
 * Lazily builds one shared SandboxRepository; synchronization stops concurrent first calls from
 * building two, and later contexts are ignored.
 */
package userevent;

import android.annotation.SuppressLint;
import android.content.Context;

public final class RepositoryProvider {

    @SuppressLint("StaticFieldLeak")
    public static SandboxRepository repository;

    public static synchronized SandboxRepository getInstance(Context context) {
        if (repository == null) {
            repository = new SandboxRepository(context);
        }
        return repository;
    }
}
