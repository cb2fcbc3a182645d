package app.callbacks;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import sandbox.art.sandbox.activities.CongratulationsActivity;

public final class ShareVideoListener implements MediaScannerConnection.OnScanCompletedListener {
    public final CongratulationsActivity activity;
    public final String title;

    public ShareVideoListener(CongratulationsActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        CongratulationsActivity congratulationsActivity = this.activity;
        String s = this.title;

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("video/*");
        intent.putExtra("android.intent.extra.SUBJECT", s);
        intent.putExtra("android.intent.extra.TITLE", s);
        // The URI comes from the scanner, not from the file path; the scanner passes null when the
        // scan failed.
        intent.putExtra("android.intent.extra.STREAM", uri);

        congratulationsActivity.startActivity(Intent.createChooser(intent, "share"));
    }
}
