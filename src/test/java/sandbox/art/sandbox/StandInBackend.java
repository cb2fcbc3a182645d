package sandbox.art.sandbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.appcenter.DependencyConfiguration;
import com.squareup.picasso.Picasso;

import io.branch.referral.Branch;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.boards.AccountRepository;
import app.boards.AppServices;
import app.boards.CommonPreferences;
import app.bootstrap.App;
import app.bootstrap.TrackerHolder;
import app.sandbox.client.SandboxClient;
import sandbox.art.sandbox.repositories.entities.Account;
import sandboxserver.AppCenterClient;
import sandboxserver.SandboxServer;

/**
 * The stand-in server for one test, with the app pointed at it. Robolectric gives each test a new
 * application while the app's singletons live on, so those that keep a context or preferences of
 * an earlier test's application are made again from this one.
 */
public final class StandInBackend {

    /** The stand-in's boards (boards.json), by their titles. */
    public static final String HEART = "5f1a00000000000000000001";
    public static final String TREE = "5f1a00000000000000000002";
    public static final String SUN = "5f1a00000000000000000003";
    public static final String FLOWER = "5f1a00000000000000000004";

    public final SandboxServer server;
    /** The test's activities not destroyed yet: their screens would go on showing in later tests. */
    private final Set<Activity> alive = new LinkedHashSet<>();

    public StandInBackend() throws IOException, IllegalAccessException {
        if (App.instance == null || Branch.getInstance() == null) {
            // The app's start (App.init, left whole once begun) sets Picasso's singleton before
            // any other use; one that an earlier test's view made stops that start short, before
            // Branch. The next screen then starts the app again.
            App.instance = null;
            try {
                Field picasso = Picasso.class.getDeclaredField("singleton");
                picasso.setAccessible(true);
                picasso.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // The context first: a store that another thread makes meanwhile takes this test's application.
        Application application = freshSingletons();
        freshStores();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { alive.add(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { alive.remove(activity); }
        });
        server = new SandboxServer(0);
        server.start();
        // App Center, once the app starts it, posts its logs to the stand-in over plain HTTP; a crash
        // it records goes on to a handler that prints it, as the JVM would, where none stood before.
        DependencyConfiguration.setHttpClient(new AppCenterClient());
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        application.getSharedPreferences("Settings", 0).edit()
                .putString(SandboxClient.BASE_URL_SETTING, server.baseUrl()).commit();
    }

    /** The app's singletons that keep a context or preferences, made again from this test's application. */
    public static Application freshSingletons() {
        Application application = RuntimeEnvironment.getApplication();
        if (App.instance != null) {
            App.instance.application = application;
        }
        SandboxClient.instance = null;
        CommonPreferences.instance = null;
        // A new bus: the old one's main-thread poster may wait on a message the last test's looper dropped.
        TrackerHolder.instance = null;
        AppServices.assetStore = null;
        AppServices.cacheStore = null;
        AppServices.queueStore = null;
        return application;
    }

    /**
     * The app's stores made again on first use, from this test's application: an earlier test's
     * boards and collections stay in that test's directories.
     */
    public static void freshStores() throws IllegalAccessException {
        for (Field field : AppServices.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.set(null, null);
            }
        }
    }

    /**
     * Test code alone makes the app's saved account subscribed (the stand-in never does), once the
     * app holds its account from the server; given members make it a family host.
     */
    public static void subscribeSavedAccount(Account.FamilyMember... family) throws InterruptedException {
        AccountRepository repository = AppServices.getAssetStore(RuntimeEnvironment.getApplication());
        // The app's one account fetch (its client's, joined or started) has ended: no later answer
        // of the server replaces the subscription.
        AtomicBoolean fetched = new AtomicBoolean();
        SandboxClient.getInstance(RuntimeEnvironment.getApplication())
                .requestRestrictedApi((error, api) -> fetched.set(true));
        await(() -> fetched.get() && repository.getSavedAccount() != null && repository.getSavedAccount().getId() != null);
        JsonObject json = JsonParser.parseString(repository.prefs.getString("json", "")).getAsJsonObject();
        json.addProperty("subscriptionActive", true);
        if (family.length > 0) {
            json.addProperty("familyHost", true);
            json.add("family", new Gson().toJsonTree(family));
        }
        repository.prefs.edit().putString("json", json.toString()).commit();
    }

    /**
     * Takes the windows of the activities the test left off the screen (as ActivityController.destroy
     * does), so that their lists lay out and inflate nothing in later tests, then stops the server.
     */
    public void stop() {
        for (Activity activity : alive) {
            View decor = activity.getWindow().getDecorView();
            if (decor.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(decor);
            }
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
