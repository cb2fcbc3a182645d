package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Utility class to execute given Runnables on main/UI-Thread.
 */
public final class MainThreadExecutor implements Executor {
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holder to guarantee a thread-safe lazy-initialization of the singleton class.
     */
    public static final class InstanceHolder {
        public static final MainThreadExecutor instance =
                new MainThreadExecutor();
    }

    @Override
    public void execute(Runnable runnable) {
        // Always posts, so it runs later even when called on the main thread.
        handler.post(runnable);
    }
}
