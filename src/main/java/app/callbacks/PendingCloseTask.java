/*
 * Runs on a Timer thread and releases the congratulations screen's video exporter once no encoding
 * is running, then clears the activity's reference to it.
 */
package app.callbacks;

import java.util.TimerTask;

import app.video.VideoEncoderThread;
import app.video.VideoExporter;
import sandbox.art.sandbox.activities.CongratulationsActivity;

public final class PendingCloseTask extends TimerTask {
    public final CongratulationsActivity activity;

    @Override
    public final void run() {
        CongratulationsActivity activity = this.activity;
        // Locking the activity serializes this with other code synchronized on it. While an
        // encoder thread is still running, nothing is released and this run ends without retrying.
        synchronized (activity) {
            VideoExporter exporter = activity.videoExporter;
            if (exporter != null) {
                VideoEncoderThread encoder = exporter.encoderThread;
                // release only when no encoding is in progress
                if (encoder == null || !encoder.running) {
                    exporter.releaseMuxer();
                    activity.videoExporter = null;
                }
            }
        }
    }

    public PendingCloseTask(CongratulationsActivity activity) {
        this.activity = activity;
    }
}
