/*
 * Sends each board and event type pair at most once per shared instance. markUnique builds the key
 * "boardId_TYPE" and records it, then sendEvent, for a valid board id and a live Context, tags the
 * model with its source channel, records the event through UserEventIntentService and starts that
 * service with the sync action. Every exception in sendEvent is swallowed.
 */
package userevent;

import android.content.Context;
import android.content.Intent;

import app.util.MiscUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import sandbox.art.sandbox.api.models.UserEventModel;
import sandbox.art.sandbox.services.UserEventIntentService;
import sandbox.art.sandbox.user_events.UserEventType;
import sandbox.art.sandbox.user_events.entety.ChannelType;

import timber.log.Timber;

public final class UserEventTracker {
    /**
     * markUnique returns false while this is null, so sendEvent does nothing until it is assigned.
     */
    public static UserEventTracker instance;

    public ArrayList recordedKeys;
    /**
     * Weak reference, so the Context can be collected; sendEvent then skips sending.
     */
    public final WeakReference<Context> contextRef;

    public UserEventTracker(Context context) {
        this.recordedKeys = new ArrayList();
        this.contextRef = new WeakReference(context);
    }

    /** Records the key for the event type; returns false if it was already recorded. */
    public static boolean markUnique(String key, UserEventType eventType) {
        UserEventTracker tracker = instance;
        if (tracker == null) {
            return false;
        } else {
            // Example: key "abc" with COLORING_PREVIEW_TAPPED gives "abc_COLORING_PREVIEW_TAPPED".
            String uniqueKey = key + '_' + eventType.name();
            tracker = instance;
            if (tracker.recordedKeys.contains(uniqueKey)) {
                return false;
            } else {
                tracker = instance;
                // Keys are never removed, so a repeated pair returns false for as long as this
                // instance lives.
                tracker.recordedKeys.add(uniqueKey);
                return true;
            }
        }
    }

    public static void sendEvent(
        String boardId, UserEventModel eventModel, UserEventType eventType, ChannelType channel) {
        try {
            // markUnique runs first, so the key is recorded even when the id then fails validation
            // or the Context is gone, and that pair is never retried.
            if (markUnique(boardId, eventType) && MiscUtils.isValidObjectId(boardId)) {
                StringBuilder builder = new StringBuilder();
                String message = builder.append(eventType).append(' ').append(boardId).toString();
                Object[] args = new Object[0];
                Timber.d(message, args);
                Context context = instance.contextRef.get();
                if (context != null) {
                    // Only FEED and HINT set from; other channels keep the model's existing value.
                    if (channel != null) {
                        if (channel == ChannelType.FEED) {
                            eventModel.from = "feed";
                        } else if (channel == ChannelType.HINT) {
                            eventModel.from = "hints";
                        }
                    }

                    // The event is recorded before the sync intent starts the service.
                    UserEventIntentService.record(context, boardId, eventType, channel, eventModel);
                    Intent intent = new Intent(context, UserEventIntentService.class);
                    intent.setAction("sandbox.art.sandbox.services.user_event.sync");
                    context.startService(intent);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void sendColoringPreviewTapped(String key, ChannelType channelType) {
        UserEventType type = UserEventType.COLORING_PREVIEW_TAPPED;
        sendEvent(key, new UserEventModel(), type, channelType);
    }
}
