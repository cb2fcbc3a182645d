/*
 * Decides when to ask the user to rate the app, keeping counters and a timestamp in a private
 * SharedPreferences file. Each call to maybeShowRatingDialog counts one event. A prompt appears
 * only after at least three counted events and at least a day after the last prompt. Calls stop
 * counting for good once the rated flag is set or either the Google or the ignore counter reaches
 * three; this class only reads those values. On Lollipop and later the call starts the Play in-app
 * review request and passes the result to a ResultHandler; older devices get an AlertDialog with
 * rate and later buttons.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.callbacks.DialogActionListener;
import app.callbacks.DialogClickListener;

import app.tasks.ResultHandler;

import sandbox.art.sandbox.R;

public final class RateManager {
    private static final String ALREADY_RATED = "ALREADY_RATED";
    private static final String EVENTS_COUNT_KEY = "EVENTS_COUNT";
    private static final String GOOGLE_EVENTS_COUNT_KEY = "GOOGLE_EVENTS_COUNT";
    private static final String IGNORE_EVENTS_COUNT_KEY = "IGNORE_EVENTS_COUNT";
    /**
     * 86400000 ms is 24 hours, the minimum gap between two prompts.
     */
    private static final long IGNORE_PERIOD_MILLISECONDS = 86400000;
    // Show the rate dialog each 3th event
    private static final int MIN_EVENTS = 3;
    private static final int MIN_GOOGLE_EVENTS = 3;
    private static final int MIN_IGNORE_EVENTS = 3;
    private static final String PREFERENCE_NAME = "Rate_Preference";
    private static final String LAST_DATE_DIALOG_SHOWN_KEY = "LAST_DATE_DIALOG_SHOWN";

    public final Activity activity;
    /**
     * Stays null when the activity is null; maybeShowRatingDialog returns before reading it in
     * that case.
     */
    public SharedPreferences prefs;

    /**
     * Constructor.
     *
     * @param activity the activity in which rate actions must be executed
     */
    public RateManager(FragmentActivity activity) {
        this.activity = activity;
        if (activity != null) {
            prefs = activity.getSharedPreferences(PREFERENCE_NAME, 0);
        }
    }

    public void maybeShowRatingDialog() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (prefs.getBoolean(ALREADY_RATED, false)
                || prefs.getInt(GOOGLE_EVENTS_COUNT_KEY, 0) >= MIN_GOOGLE_EVENTS
                || prefs.getInt(IGNORE_EVENTS_COUNT_KEY, 0) >= MIN_IGNORE_EVENTS) {
            return;
        }

        int count = prefs.getInt(EVENTS_COUNT_KEY, 0);
        // The count is stored before the cooldown check, so events during the cooldown still add
        // up: after three calls inside one day, the first call after the day ends shows the
        // prompt.
        prefs.edit().putInt(EVENTS_COUNT_KEY, ++count).apply();

        long lastDateDialogShown = prefs.getLong(LAST_DATE_DIALOG_SHOWN_KEY, 0);
        // With no saved time the default 0 makes this false, so the first prompt is never held
        // back by the cooldown.
        if ((lastDateDialogShown + IGNORE_PERIOD_MILLISECONDS) > System.currentTimeMillis()) {
            return;
        }

        if (count < MIN_EVENTS) {
            return;
        }

        // The time is saved and the counter reset before anything is shown, so the next prompt
        // needs three new events and another full day.
        prefs.edit().putLong(LAST_DATE_DIALOG_SHOWN_KEY, System.currentTimeMillis()).apply();
        prefs.edit().putInt(EVENTS_COUNT_KEY, 0).apply();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The application context is preferred for the ReviewManager, and the activity is used
            // if it returns null.
            Context context = this.activity;
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                context = applicationContext;
            }
            ReviewManager manager = ReviewManagerFactory.create(context);
            // Request the in-app review flow; it fails at once when the Play Store is not usable
            ResultHandler listener = new ResultHandler(12, this, manager);
            manager.requestReviewFlow().addOnCompleteListener(listener);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(R.string.rate_dialog_title);
            builder.setIcon(R.drawable.icon_transparent_launcher_heart);
            builder.setMessage(R.string.rate_dialog_message);
            builder.setPositiveButton(R.string.rate_dialog_action_rate, new DialogClickListener(this, 1));
            builder.setNegativeButton(R.string.rate_dialog_action_later, new DialogActionListener(this, 3));
            builder.show();
        }
    }

    /** The same as maybeShowRatingDialog. */
    public void maybeShow() {
        maybeShowRatingDialog();
    }

    public static Intent buildMarketIntent(String url) {
        String appName = "sandbox.art.sandbox";
        // A url u becomes "u?id=sandbox.art.sandbox".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, appName)));
        // NO_HISTORY keeps the opened screen out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        return intent;
    }
}
