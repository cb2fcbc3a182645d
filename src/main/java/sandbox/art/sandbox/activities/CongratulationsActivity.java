/*
 * Keeps one animation file, at most one video exporter and the last exported video for the screen.
 * onCreate runs its start-up work on the io scheduler and continues on the main thread. share
 * either reuses the finished video or starts or reuses an exporter and registers where its result
 * should go. shareFile copies the video into a movies folder and lets a media scanner listener
 * finish the share or report the save. The exporter field is used both by share and by onDestroy,
 * so both change it under the activity's monitor.
 */
package sandbox.art.sandbox.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import app.callbacks.MultiActionClickListener2;
import app.callbacks.MultiActionListener;
import app.callbacks.NavigationClickListener2;
import app.callbacks.PendingCloseTask;
import app.callbacks.ShareVideoListener;
import app.callbacks.ThemedActivity;
import app.core.DeferredAction;
import app.services.VideoRepository;
import app.events.MultiCallback;
import app.ui.FileUtils2;
import app.video.VideoExporter;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import sandbox.art.sandbox.R;

/**
 * The screen shown for an achievement: it plays the achievement's animation and shares it as a
 * video, saves the video to the gallery or keeps it as the live wallpaper.
 */
public class CongratulationsActivity extends ThemedActivity {

    /** Where a shared video goes. */
    public enum SHARE_TARGET {
        DEFAULT,
        INSTAGRAM,
        GALLERY
    }

    /**
     * Used both to check that Instagram can be launched and to send the intent straight to it.
     */
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    /**
     * Cleared in onDestroy, which disposes the start-up work if the screen closes before that work
     * ends.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final VideoRepository videoRepository = new VideoRepository(this);
    public Binding binding;
    /** The achievement's animation, an animated WebP copied out of the resources. */
    public File achievementFile;
    /** The animation shown and exported. */
    public File resultFile;
    /** The exported video, once there is one. */
    public File videoFile;
    public VideoExporter videoExporter;
    public PendingCloseTask closeTask;
    public boolean started;
    public boolean shared;
    public Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulations);
        binding = new Binding(this);
        binding.closeButton.setOnClickListener(new NavigationClickListener2(this, 0));
        binding.shareButton.setOnClickListener(new ClickDispatcher(this, 1));
        binding.instagramButton.setOnClickListener(new OptionClickListener(this, 0));
        binding.galleryButton.setOnClickListener(new TapActionListener(this, 0));
        binding.wallpaperButton.setOnClickListener(new MultiActionClickListener2(this, 0));
        achievementFile = new File(getCacheDir(), "achievement.webp");
        // Until something replaces resultFile, the file that is shown and exported is the
        // achievement file itself.
        resultFile = achievementFile;
        // The MultiActionListener work runs on an io thread, and MultiCallback follows on the main
        // thread; any error shows the default error text instead.
        disposables.add(Completable.fromAction(() -> new MultiActionListener(this, 0).run())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> new MultiCallback(this, 1).run(),
                        error -> showError(getString(R.string.default_error_text))));
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        if (closeTask != null) {
            closeTask.cancel();
        }
        // Locked on the activity, just as share is, so the exporter can't be swapped while it is
        // being cancelled.
        synchronized (this) {
            if (videoExporter != null) {
                videoExporter.cancel();
                videoExporter = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Shares the video of the animation; while it is still being made, the button pulses and the
     * share waits for it.
     */
    public synchronized void share(View view, SHARE_TARGET target) {
        // A finished video that still exists on disk is shared right away, with no new export.
        if (videoFile != null && videoFile.exists()) {
            shareFile(target, videoFile);
            return;
        }
        if (view != null) {
            // Alpha runs from 1 to 0.4 in 500 ms and back again, without end, so one full pulse
            // lasts 1000 ms until clearAnimation is called.
            Animation pulse = new AlphaAnimation(1.0f, 0.4f);
            pulse.setDuration(500L);
            pulse.setRepeatMode(Animation.REVERSE);
            pulse.setRepeatCount(Animation.INFINITE);
            view.startAnimation(pulse);
        }
        // An exporter whose tempFile is still null is reused. With no exporter, or with one whose
        // tempFile is set, a new export starts from resultFile.
        if (videoExporter == null || videoExporter.tempFile != null) {
            videoExporter = new VideoExporter();
            try {
                videoExporter.startFromFile(this, resultFile);
            } catch (Exception e) {
                videoExporter = null;
                if (view != null) {
                    view.clearAnimation();
                }
                showError(getString(R.string.default_error_text));
                return;
            }
        }
        // The listener field holds one callback, so a second tap before the export ends replaces
        // the first tap's target and view.
        videoExporter.listener = new ShareFileCallback(this, view, target);
    }

    /** Keeps the video in the gallery and hands it to the target. */
    public void shareFile(SHARE_TARGET target, File file) {
        // videoFile is set before the copy, so a later share reuses this video even if the gallery
        // copy fails here.
        videoFile = file;
        File gallery = saveToGallery(this, file);
        if (gallery == null) {
            showError(getString(R.string.default_error_text));
            return;
        }
        // GALLERY ends with VideoSavedListener; DEFAULT and INSTAGRAM go to ShareVideoListener
        // along with the watermark text.
        MediaScannerConnection.OnScanCompletedListener onScanned = target == SHARE_TARGET.GALLERY
                ? new VideoSavedListener()
                : new ShareVideoListener(this, getString(R.string.video_watermark_text));
        // The scanner gets the copy's path and the video/mp4 type, and it calls the listener once
        // its scan completes.
        MediaScannerConnection.scanFile(this, new String[]{gallery.getAbsolutePath()}, new String[]{"video/mp4"}, onScanned);
    }

    public void showError(String message) {
        showErrorMessage(message);
    }

    /**
     * Copies a video into the public movies folder, or returns null when that fails.
     */
    public static File saveToGallery(Context context, File file) {
        // The public movies folder comes first and the app's own external movies folder is the
        // fallback. Null is returned when neither exists and neither can be made.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        }
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        // The file name holds the current milliseconds, so each save is a new file next to the
        // earlier ones.
        File gallery = new File(dir, "sandbox_" + System.currentTimeMillis() + ".mp4");
        FileUtils2.copyFile(file, gallery);
        // Success is judged only by whether the copy exists afterwards.
        return gallery.exists() ? gallery : null;
    }

    /**
     * The chooser that shares a video; for Instagram it goes to Instagram when that is installed.
     */
    public static Intent shareIntent(Context context, SHARE_TARGET target, Uri video) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, video);
        // Instagram gets the plain send intent only when a launch intent is found for its package.
        // Otherwise, and for the other targets, a chooser titled "share" is returned.
        if (target == SHARE_TARGET.INSTAGRAM
                && context.getPackageManager().getLaunchIntentForPackage(INSTAGRAM_PACKAGE) != null) {
            intent.setPackage(INSTAGRAM_PACKAGE);
            return intent;
        }
        return Intent.createChooser(intent, "share");
    }

    /** Tells the user that the video is in the gallery, once the media scanner has it. */
    public final class VideoSavedListener implements MediaScannerConnection.OnScanCompletedListener {
        public final CongratulationsActivity this$0 = CongratulationsActivity.this;

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Scan callbacks can come off the main thread, so shared is set first and the
            // follow-up is posted through runOnUiThread.
            this$0.shared = true;
            this$0.runOnUiThread(new DeferredAction(this, 1));
        }
    }

    /** The views of the screen. */
    public static final class Binding {
        public final SimpleDraweeView preview;
        public final View shareButton;
        public final View instagramButton;
        public final View galleryButton;
        public final View wallpaperButton;
        public final View closeButton;

        public Binding(CongratulationsActivity activity) {
            preview = activity.findViewById(R.id.congratulations_preview);
            shareButton = activity.findViewById(R.id.congratulations_share);
            instagramButton = activity.findViewById(R.id.congratulations_instagram);
            galleryButton = activity.findViewById(R.id.congratulations_gallery);
            wallpaperButton = activity.findViewById(R.id.congratulations_wallpaper);
            closeButton = activity.findViewById(R.id.congratulations_close);
        }
    }
}
