package rentavia;

import android.content.Context;

import androidx.work.c_2;
import androidx.work.d_2;

import a2.BackgroundExecutor;

import app.boards.CommonPreferences;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import app.bootstrap.ForegroundListener;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import q1.TaskStore;

import sandbox.art.sandbox.device_content_sync.ContentExporter;
import sandbox.art.sandbox.device_content_sync.ContentImporter;
import sandbox.art.sandbox.repositories.storage_migrations.StorageMigrationV1;

import z1.TaskRequest;

public final class RentaViaListener implements ForegroundListener {
    public final CommonPreferences preferences;
    public final Context context;

    public RentaViaListener(Context context) {
        CommonPreferences commonPreferences;
        // lazily creates the shared preferences singleton
        synchronized (CommonPreferences.class) {
            if (CommonPreferences.instance == null) {
                CommonPreferences.instance = new CommonPreferences(context);
            }
            commonPreferences = CommonPreferences.instance;
        }
        preferences = commonPreferences;
        this.context = context;
    }

    @Override
    public void onStateChanged(boolean showVisual) {
        TaskStore manager = null;
        try {
            manager = TaskStore.getInstance(context);
        } catch (Throwable e) {
            Crashes.B(e);
            if (showVisual) {
                Analytics.w("NO_MANAGER_FR");
            } else {
                Analytics.w("NO_MANAGER_BG");
            }
            return;
        }
        // This request is executed on every state change, before the foreground check.
        TaskRequest cancelRequest = new TaskRequest(manager, "STORAGE_MIGRATION", true);
        ((BackgroundExecutor) manager.taskExecutor).execute(cancelRequest);
        // Migration is only enqueued when the app is not visible.
        if (showVisual) {
            return;
        }
        //Do not auto migrate if services running
        if (ContentImporter.isRunning || ContentExporter.isRunning) {
            return;
        }
        // A missing key reads as 0. Only version 0 schedules work; any other version leaves
        // request null.
        int version = preferences.preferences.getInt("STORAGE_VERSION", 0);
        c_2 request = null;
        switch (version) {
            case 0: {
                d_2.a_2 builder = new c_2.a_2(StorageMigrationV1.class);
                TimeUnit unit = TimeUnit.SECONDS;
                // builder.b.g is set to 15 seconds, which is 15000 ms.
                builder.b.g = unit.toMillis(15L);
                // This rejects a value large enough that adding it to the current time would
                // overflow a long.
                if (Long.MAX_VALUE - System.currentTimeMillis() <= builder.b.g) {
                    throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
                }
                request = builder.a();
                break;
            }
        }
        if (request != null) {
            // The request is queued under the same STORAGE_MIGRATION name used above.
            manager.beginChain("STORAGE_MIGRATION", Collections.singletonList(request)).enqueue();
        }
    }
}
