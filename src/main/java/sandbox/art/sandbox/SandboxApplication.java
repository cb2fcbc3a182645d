package sandbox.art.sandbox;

import android.app.Application;

import androidx.work.Configuration;

/**
 * The application the manifest names. App.init runs from the first activity's onCreate; this class
 * gives WorkManager its configuration, which the library's start-up provider would otherwise give.
 */
public class SandboxApplication extends Application implements Configuration.Provider {

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
