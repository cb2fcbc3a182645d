package app.analytics;

import java.util.Collections;

/**
 * Board events sent to App Center analytics with the board id.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void logEvent(String name, String boardId) {
        com.microsoft.appcenter.analytics.Analytics.trackEvent(name, Collections.singletonMap("board_id", boardId));
    }
}
