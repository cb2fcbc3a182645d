/*
 * Receives the exported video file and hands it to the UI thread as a kind-0 UiTaskDispatcher,
 * together with the view and share target captured at construction, to finish the share on the
 * congratulations screen.
 */
package sandbox.art.sandbox.activities;

import android.view.View;

import app.video.VideoExporter;

import java.io.File;

public final class ShareFileCallback implements VideoExporter.Callback {
    public final CongratulationsActivity activity;
    public final View view;
    public final CongratulationsActivity.SHARE_TARGET target;

    public ShareFileCallback(CongratulationsActivity activity, View view, CongratulationsActivity.SHARE_TARGET target) {
        this.activity = activity;
        this.view = view;
        this.target = target;
    }

    @Override
    public final void onVideoReady(File result) {
        activity.runOnUiThread(new UiTaskDispatcher(activity, view, target, result, 0));
    }
}
