/*
 * Handles Firebase push events. A new token goes to SandboxClient.requestRestrictedApi with a
 * TokenUploadCallback, and onNewToken does not wait for the upload. A message becomes a
 * CachedBoardPreview built from its data payload and notification body, then runs through an
 * RxJava chain on the io scheduler that prepares the preview and then notifies. preparePreview and
 * notifyPreview are public so those callbacks can call back into the service. Errors in the chain
 * go to RxJava's global error handler, and then no notification is shown.
 */
package sandbox.art.sandbox.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import io.reactivex.Single;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import app.boards.ActionCallback;
import app.sandbox.boards.CachedBoardPreview;
import app.sandbox.boards.TokenUploadCallback;
import app.sandbox.client.SandboxClient;
import app.tasks.TaskCallback;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.MainScreenActivity;

/**
 * Push messages: a new token is sent to the backend once the account's API is ready, and a
 * message about a board is shown as a notification with the board's picture.
 */
public class SBFirebaseMessagingService extends FirebaseMessagingService {

    /** The notification's picture is loaded before the notification is shown. */
    public static final int MODE = 0;
    /**
     * The channel registration and every builder use this id; on Android O and later, a new id
     * creates a separate channel and the user's settings for the old one do not carry over.
     */
    public static final String CHANNEL_ID = "boards";

    @Override
    public void onNewToken(String token) {
        SandboxClient.getInstance(getApplicationContext()).requestRestrictedApi(new TokenUploadCallback(this, token));
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        CachedBoardPreview preview = new CachedBoardPreview(1, System.currentTimeMillis());
        // A missing key gives null; a null board id later makes the notification id 0.
        preview.hash = data.get("board_id");
        preview.url = data.get("image_url");
        // The notification body is used first; the data field "text" is used only when the message
        // carries no notification part.
        preview.label = message.getNotification() != null ? message.getNotification().getBody() : data.get("text");
        // ActionCallback kind 2 prepares the preview and then shows it.
        Single.just(preview)
                .flatMap(new ActionCallback(2, this, preview))
                .subscribeOn(Schedulers.io())
                .subscribe(new ActionCallback(2, this, preview), Functions.ERROR_CONSUMER);
    }

    /** Loads the preview's picture off the main thread (TaskCallback kind 6). */
    public Single<CachedBoardPreview> preparePreview(CachedBoardPreview preview) {
        // observeOn moves the TaskCallback onto an io thread. map emits the same preview object,
        // so anything the callback sets on it reaches the notifier.
        return Single.just(Boolean.TRUE)
                .observeOn(Schedulers.io())
                .doOnSuccess(new TaskCallback(preview, 6))
                .map(ready -> preview);
    }

    public static void notifyPreview(SBFirebaseMessagingService service, CachedBoardPreview preview) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; registering an existing id again keeps the
        // channel and only updates its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(service, MainScreenActivity.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses a
        // MainScreenActivity already in the task and closes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 means every notification shares one PendingIntent, which
        // FLAG_UPDATE_CURRENT refreshes; apps targeting Android 12 and later must state
        // mutability, hence FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_transparent_launcher_heart)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(preview.label)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Without a decoded picture the notification shows text only.
        if (preview.preview != null) {
            builder.setLargeIcon(preview.preview)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(preview.preview));
        }
        // The id comes from the board id's hash, so a later message for the same board replaces
        // the earlier notification, and every message without a board id shares id 0.
        manager.notify(preview.hash != null ? preview.hash.hashCode() : 0, builder.build());
    }
}
