package app.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sandbox.art.sandbox.StandInBackend.HEART;
import static sandbox.art.sandbox.StandInBackend.TREE;
import static sandbox.art.sandbox.StandInBackend.await;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLibCore;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import io.reactivex.Single;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.boards.CommonPreferences;
import app.boards3.BoardsListFragment;
import sandbox.art.sandbox.StandInBackend;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.stats.StatsTracker;

/**
 * What the app's start (App.init, run by the first screen) sets going: the return to the main
 * screen after more than five minutes away, the report of a non-organic install, the board
 * statistics sent when the app is left, and the error reports to App Center.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new StandInBackend();
        newProcess();
    }

    /**
     * A new process: the first screen's App.init registers its trackers on this application and
     * starts App Center again, whose crash handler comes before the platform's.
     */
    private static void newProcess() throws Exception {
        App.instance = null;
        StatsTracker.instance = null;
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        for (Class<?> service : new Class<?>[] {AppCenter.class, Analytics.class, Crashes.class}) {
            Method unset = service.getDeclaredMethod("unsetInstance");
            unset.setAccessible(true);
            unset.invoke(null);
        }
    }

    /** Runs the main looper, its clock going on, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The bodies the app posted to the stand-in on the path. */
    private List<String> posted(String path) {
        synchronized (backend.server.events) {
            return backend.server.events.stream().filter(event -> path.equals(event.get("path")))
                    .map(event -> (String) event.get("body")).collect(Collectors.toList());
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The clock of the app's own code is the machine's: the stored time is moved back instead. */
    private static void leftMinutesAgo(int minutes) {
        SharedPreferences preferences = CommonPreferences.getInstance().preferences;
        long left = preferences.getLong("APP_BACKGROUND_MODE_TIME", 0L);
        preferences.edit().putLong("APP_BACKGROUND_MODE_TIME", left - Duration.ofMinutes(minutes).toMillis()).commit();
    }

    @Test
    public void aScreenStartedMoreThanFiveMinutesAfterTheAppLeftReturnsToTheMainScreen() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();

        settings.pause().stop();
        leftMinutesAgo(4);
        settings.restart();
        assertNull(shadowOf(settings.get()).getNextStartedActivity());

        settings.stop();
        leftMinutesAgo(6);
        settings.restart();
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Play services, which the JVM lacks, give the device's advertising id. */
    @Implements(AdvertisingIdClient.class)
    public static final class ShadowAdvertisingIdClient {
        @Implementation
        public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            return new AdvertisingIdClient.Info("advertising-1", false);
        }
    }

    /** AppsFlyer's install data goes to the listener the app registered, as AppsFlyer hands it on. */
    @Test
    @Config(shadows = ShadowAdvertisingIdClient.class)
    public void aNonOrganicFirstLaunchReportsItsCampaignToTheServer() throws Exception {
        Robolectric.buildActivity(SettingsActivity.class).setup();
        AppsFlyerConversionListener listener = null;
        for (Field field : AppsFlyerLibCore.class.getDeclaredFields()) {
            if (field.getType() == AppsFlyerConversionListener.class) {
                field.setAccessible(true);
                listener = (AppsFlyerConversionListener) field.get(null);
            }
        }
        assertNotNull(listener);

        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("is_first_launch", true);
        data.put("media_source", "pixel_ads");
        data.put("campaign", "spring");
        data.put("af_keywords", "cats");
        listener.onConversionDataSuccess(data);

        await(() -> {
            synchronized (backend.server.events) {
                return backend.server.events.stream().anyMatch(event -> "account/utm".equals(event.get("path")));
            }
        });
        Map<?, ?> fields;
        synchronized (backend.server.events) {
            fields = (Map<?, ?>) backend.server.events.stream()
                    .filter(event -> "account/utm".equals(event.get("path"))).findFirst().get().get("fields");
        }
        assertEquals("pixel_ads", fields.get("source"));
        assertEquals("spring", fields.get("campaign"));
        assertEquals("cats", fields.get("keywords"));
        assertEquals("advertising-1", fields.get("advertisingId"));
    }

    /** The boards seen in the feed and opened are counted; leaving the app sends them and the count starts again. */
    @Test
    public void leavingTheAppSendsTheBoardsViewedAndOpened() throws Exception {
        ActivityController<MainScreenActivity> screen = Robolectric.buildActivity(MainScreenActivity.class).setup();
        MainScreenActivity main = screen.get();
        BoardsListFragment feed = (BoardsListFragment) main.pagerAdapter.getFragment(1);
        for (String board : new String[] {HEART, TREE}) {
            waitFor(() -> feed.findViewHolderById(board) != null);
            // (a transition inside the throttle window of the last one is refused)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            feed.findViewHolderById(board).itemView.performClick();
            waitFor(() -> main.getColoringFragment() != null && main.getColoringFragment().boardService != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            main.onBackPressed();
            waitFor(() -> main.getColoringFragment() == null);
        }

        screen.pause().stop();
        waitFor(() -> !posted("board-states").isEmpty());
        Set<String> sent = new HashSet<>();
        for (JsonElement event : JsonParser.parseString(posted("board-states").get(0)).getAsJsonArray()) {
            sent.add(event.getAsJsonObject().get("boardId").getAsString() + " " + event.getAsJsonObject().get("action").getAsString());
        }
        assertTrue(sent.containsAll(Arrays.asList(HEART + " BOARD_VIEWED", TREE + " BOARD_VIEWED",
                HEART + " BOARD_OPENED", TREE + " BOARD_OPENED")));
        assertTrue(StatsTracker.instance.boardEvents.isEmpty());
    }

    /**
     * Errors reach App Center, which posts them to the stand-in: one that an Rx chain leaves unhandled
     * at once, and a crash at the next start, with the debug log attached.
     */
    @Test
    public void errorsReachTheStandInAsAppCenterLogs() throws Exception {
        Robolectric.buildActivity(MainScreenActivity.class).setup();
        waitFor(() -> !App.instance.debugLog.getText().isEmpty());
        Single.error(new IllegalStateException("lost in a chain")).subscribe();
        waitFor(() -> String.join("", posted("logs")).contains("lost in a chain"));
        assertTrue(String.join("", posted("logs")).contains("java.lang.IllegalStateException"));

        Thread crash = new Thread(() -> {
            throw new UnsupportedOperationException("crashed");
        });
        crash.start();
        crash.join();
        String debugLog = App.instance.debugLog.getText();
        newProcess();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        waitFor(() -> String.join("", posted("logs")).contains("errorAttachment"));
        String logs = String.join("", posted("logs"));
        assertTrue(logs.contains("java.lang.UnsupportedOperationException") && logs.contains("crashed"));
        String attached = null;
        for (String body : posted("logs")) {
            for (JsonElement log : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("logs")) {
                if ("errorAttachment".equals(log.getAsJsonObject().get("type").getAsString())) {
                    attached = new String(Base64.getDecoder().decode(log.getAsJsonObject().get("data").getAsString()), StandardCharsets.UTF_8);
                }
            }
        }
        assertTrue(attached.startsWith(debugLog));
    }
}


