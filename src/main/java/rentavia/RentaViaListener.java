/*
 * Reacts to app state changes by managing a one-time storage migration job. Every change first
 * cancels the unique work named STORAGE_MIGRATION. StorageMigrationV1 is queued again only when
 * the app goes to the background, no import or export is running, and the stored storage version
 * is 0. If WorkManager cannot be obtained, the error is reported to Crashes and an event records
 * whether the app was in the foreground or background.
 */
package rentavia;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.impl.WorkManagerImpl;

import app.boards.CommonPreferences;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import app.bootstrap.ForegroundListener;

import java.util.concurrent.TimeUnit;

import sandbox.art.sandbox.device_content_sync.ContentExporter;
import sandbox.art.sandbox.device_content_sync.ContentImporter;
import sandbox.art.sandbox.repositories.storage_migrations.StorageMigrationV1;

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
        WorkManagerImpl manager = null;
        try {
            // Any Throwable, errors included, is reported and ends the call, so nothing is
            // cancelled or scheduled.
            manager = WorkManagerImpl.getInstance(context);
        } catch (Throwable e) {
            Crashes.trackError(e);
            if (showVisual) {
                Analytics.trackEvent("NO_MANAGER_FR");
            } else {
                Analytics.trackEvent("NO_MANAGER_BG");
            }
            return;
        }
        // The pending migration is cancelled on every state change, before the foreground check.
        manager.cancelUniqueWork("STORAGE_MIGRATION");
        if (showVisual) {
            return;
        }
        //Do not auto migrate if services running
        if (ContentImporter.isImporting || ContentExporter.isExporting) {
            return;
        }
        // A missing key reads as 0; only version 0 has a migration, so any other stored version
        // schedules nothing.
        int version = preferences.preferences.getInt("STORAGE_VERSION", 0);
        OneTimeWorkRequest request = null;
        switch (version) {
            case 0: {
                OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(StorageMigrationV1.class);
                TimeUnit unit = TimeUnit.SECONDS;
                // The migration starts 15 seconds after the app went to the background.
                builder.setInitialDelay(15L, unit);
                request = builder.build();
                break;
            }
        }
        if (request != null) {
            // ExistingWorkPolicy.KEEP keeps an unfinished work already queued under this name
            // instead of replacing it with this request.
            manager.enqueueUniqueWork("STORAGE_MIGRATION", ExistingWorkPolicy.KEEP, request);
        }
    }
}
