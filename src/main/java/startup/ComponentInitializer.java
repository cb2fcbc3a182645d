package startup;

import android.app.Application;
import android.content.Context;

import app.bootstrap.LogAttachmentProvider;
import app.sandbox.client.SandboxClient;

import com.google.firebase.FirebaseApp;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

/**
 * Starts the components that nothing else starts: Firebase, and App Center with Crashes and
 * Analytics. App Center sends its logs to the backend's base URL, and the crash reports it sends
 * carry the debug log (LogAttachmentProvider).
 */
public final class ComponentInitializer {

    public static void init(Context context) {
        FirebaseApp.initializeApp(context);

        String baseUrl = SandboxClient.getBaseUrl(context);
        // App Center adds its own path ("/logs...") to the log URL.
        AppCenter.setLogUrl(baseUrl.substring(0, baseUrl.length() - 1));
        Crashes.setListener(new LogAttachmentProvider());
        AppCenter.start((Application) context.getApplicationContext(), "YOUR_APPCENTER_APP_SECRET",
                Analytics.class, Crashes.class);
    }
}
