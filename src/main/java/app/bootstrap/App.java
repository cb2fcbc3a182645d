/*
 * Holds one process-wide App object, created by init from the Application, and gives static access
 * to its context, debug log, billing and lifecycle tracker. init runs only once. It stores the
 * instance first, then starts the image loaders, billing, the RxJava error handler, lifecycle
 * tracking, preferences and attribution in a fixed order. The ForegroundTracker built there is
 * shared state: the redirector, the stats tracker and, until storage reaches version 1, the
 * storage listener all join its listener list. Before init has run, the static accessors return
 * null and App.log records nothing.
 */
package app.bootstrap;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.webkit.WebView;

import app.callbacks.ReportingConsumer;
import com.appsflyer.AppsFlyerLib;
import com.squareup.picasso.Picasso;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import debug.DebugLog;

import io.branch.referral.Branch;
import io.reactivex.plugins.RxJavaPlugins;

import logging.Logger;

import org.solovyev.android.checkout.Billing;

import prefs.UserPreferences;

import sandbox.art.sandbox.stats.StatsTracker;

import startup.ComponentInitializer;

import rentavia.RentaViaListener;

import userevent.UserEventTracker;

/**
 * Singleton that gives access to application components from static context
 */
public final class App {

    /**
     * Set only by init, once per process. It stays null until then, and the static helpers check
     * for that.
     */
    @SuppressLint("StaticFieldLeak")
    public static App instance;
    public Application application;
    public DebugLog debugLog;
    public Billing billing;
    public ForegroundTracker lifecycleCallbacks;

    public App(Application application) {
        this.application = application;
    }

    /**
     * Appends one timestamped line to the shared DebugLog buffer and saves the whole buffer under
     * the key TEXT. A null message is dropped, and so is any call made before init has created the
     * DebugLog.
     */
    public static void log(String message) {
        DebugLog debugLog = instance != null ? App.instance.debugLog : null;
        if (debugLog != null) {
            // Locking on the DebugLog object keeps the trim, append and save steps of concurrent
            // callers from interleaving.
            synchronized (debugLog) {
                if (message != null) {
                    // keep only the last 3000 characters of the log
                    if (debugLog.buffer.length() > 3000) {
                        StringBuffer buffer = debugLog.buffer;
                        // Example: at 3500 characters the first 500 are removed, leaving 3000, and
                        // the marker makes it 3003 before the new line is appended. The limit is
                        // checked before appending, so the buffer can stay above 3000 until the
                        // next call.
                        buffer.delete(0, buffer.length() - 3000);
                        debugLog.buffer.insert(0, "...");
                    }
                    debugLog.buffer.append(System.currentTimeMillis()).append(" ").append(message).append("\n");
                    // The full buffer is rewritten on every call, and apply saves it
                    // asynchronously.
                    debugLog.preferences.edit().putString("TEXT", debugLog.buffer.toString()).apply();
                }
            }
        }
    }

    /**
     * Acts only while tracking is running, so a repeated call does nothing more.
     */
    public static void stopAppsFlyerTracking() {
        if (AppsFlyerLib.getInstance() != null && !AppsFlyerLib.getInstance().isTrackingStopped()) {
            AppsFlyerLib.getInstance().stopTracking(true, getContext());
        }
    }

    /**
     * Acts only on a stopped tracker: it clears the stopped flag, then reports an app launch with
     * the key.
     */
    public static void startAppsFlyerTracking() {
        if (AppsFlyerLib.getInstance() != null && AppsFlyerLib.getInstance().isTrackingStopped()) {
            AppsFlyerLib.getInstance().stopTracking(false, getContext());
            AppsFlyerLib.getInstance().trackAppLaunch(getContext(), "YOUR_APPSFLYER_DEV_KEY");
        }
    }

    /**
     * Lets Firebase Messaging fetch a push token and receive pushes again. A build without a
     * Firebase project (no google_app_id resource) has no Firebase app and no push to switch.
     */
    public void enablePush() {
        if (!FirebaseApp.getApps(getContext()).isEmpty()) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }
    }

    /**
     * Stops Firebase Messaging from fetching a push token on its own.
     */
    public void disablePush() {
        if (!FirebaseApp.getApps(getContext()).isEmpty()) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        }
    }

    public static Application getApplication() {
        return instance != null ? instance.application : null;
    }

    /**
     * Null before init, and also null if the stored Application is null.
     */
    public static Context getContext() {
        return instance != null && instance.application != null ? instance.application.getApplicationContext() : null;
    }

    /**
     * Only the first call builds anything. Later calls ignore their argument and return the
     * existing instance.
     */
    public static App init(Application application) {
        if (instance == null) {
            // Assigned before anything else so that the getContext and getApplication calls below
            // resolve to this application.
            instance = new App(application);
            Fresco.initialize(getContext());
            // A WebView is constructed and discarded. Any Exception it throws is swallowed so that
            // start-up continues.
            try {
                new WebView(getContext());
            }
            catch (Exception e) {
            }
            // From here on, RxJava errors that reach the global plugin handler go to this
            // consumer.
            RxJavaPlugins.setErrorHandler(new ReportingConsumer(5));
            instance.billing = new Billing(App.getContext(), new BillingConfig());
            instance.lifecycleCallbacks = new ForegroundTracker();
            getApplication().registerActivityLifecycleCallbacks(instance.lifecycleCallbacks);
            ActivityRedirector redirector = new ActivityRedirector();
            instance.lifecycleCallbacks.listeners.add(redirector);
            // The redirector is registered both as an activity lifecycle callback and on the
            // tracker's listener list. It therefore sees single activity events as well as
            // whole-app foreground changes.
            getApplication().registerActivityLifecycleCallbacks(redirector);

            // App.log starts recording from here; calls made earlier in init were dropped.
            instance.debugLog = new DebugLog(App.getContext());

            ComponentInitializer.init(getContext());

            Context context = App.getContext();
            // Created only when no other code has set it already.
            if (UserPreferences.instance == null && context != null) {
                UserPreferences.instance = new UserPreferences(context);
            }

            // Replaces the VM policy with an empty builder's policy, which detects nothing.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

            // Picasso accepts a singleton only once per process and throws on a second attempt.
            // The instance == null guard keeps this path from setting it twice.
            Picasso.setSingletonInstance(new Picasso.Builder(App.getContext()).build());

            Branch.getAutoInstance(App.getContext());

            Application current = App.getApplication();
            if (UserEventTracker.instance == null && current != null) {
                UserEventTracker.instance = new UserEventTracker(current.getApplicationContext());
            }

            current = App.getApplication();
            if (StatsTracker.instance == null && current != null) {
                StatsTracker.instance = new StatsTracker(current.getApplicationContext());
                // The tracker hears foreground changes: leaving the app sends what it collected.
                instance.lifecycleCallbacks.listeners.add(StatsTracker.instance);
            }

            SharedPreferences preferences = App.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
            // A missing setting counts as enabled, so tracking and attribution start unless false
            // was saved.
            if (preferences.getBoolean("gdpr_analytics_enabled", true)) {
                startAppsFlyerTracking();
                // AppsFlyer's install data then reaches the UTM report (AttributionConversionHandler).
                new AttributionTracker().start(getApplication());
            }

            // One-time migration; the flag is written first so the migration never runs again. A
            // stored double_tap_mode other than 0 becomes 2: 1 becomes 2, 0 stays 0, and an absent
            // key stays absent.
            if (!preferences.getBoolean("extended_area_forced_set", false)) {
                preferences.edit().putBoolean("extended_area_forced_set", true).apply();
                if (preferences.contains("double_tap_mode") &&
                        preferences.getInt("double_tap_mode", 2) != 0) {
                    preferences.edit().putInt("double_tap_mode", 2).apply();
                }
            }

            RentaViaListener migrationListener = new RentaViaListener(App.getContext());
            // A missing STORAGE_VERSION reads as 0, so the listener is attached until version 1
            // has been stored.
            if (migrationListener.preferences.preferences.getInt("STORAGE_VERSION", 0) != 1) {
                instance.lifecycleCallbacks.listeners.add(migrationListener);
            }
        }

        return instance;
    }

    /**
     * Returns true when the package's firstInstallTime equals its lastUpdateTime, which means no
     * update since install. Here nowTime holds the first-install time and instalTime the
     * last-update time.
     */
    public static boolean isFirstInstall() {
        boolean isFirstInstall = false;
        try {
            long nowTime = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).firstInstallTime;
            long instalTime = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).lastUpdateTime;
            if (nowTime == instalTime) {
                isFirstInstall = true;
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return isFirstInstall;
    }
}
