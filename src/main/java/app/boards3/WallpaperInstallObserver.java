/*
 * Watches the WorkManager job that installs a wallpaper for a RecordFragment. On success it clears
 * the fragment's job reference and finishes at once or after the progress animation; on
 * cancellation or failure it clears the reference and shows the default error; other states and
 * null are ignored. run shows the success toast when a context exists and closes the fragment.
 */
package app.boards3;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import app.core.ActionRunnable;
import app.functions.Consumer;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.RecordFragment;

public final class WallpaperInstallObserver implements Observer, Consumer {

    public final RecordFragment fragment;


    @Override
    public final void onChanged(Object value) {
        WorkInfo info = (WorkInfo) value;
        if (info != null && info.getState() == WorkInfo.State.SUCCEEDED) {
            fragment.wallpaperWork = null;
            ProgressAnimator animator = fragment.progressAnimator;
            ActionRunnable onFinished = new ActionRunnable(fragment, 5);
            if (animator.view.getAnimation() == null) {
                onFinished.run();
            } else {
                // Let the running animation end before finishing
                animator.onComplete = onFinished;
                // Example: cycles 4 gives a repeat count of 3, cycles 5 gives 2.
                int repeatCount = animator.cycles % 2 == 0 ? 3 : 2;
                animator.animation.setRepeatCount(repeatCount);
            }
        } else if (info != null) {
            WorkInfo.State state = info.getState();
            if (state == WorkInfo.State.CANCELLED || state == WorkInfo.State.FAILED) {
                fragment.wallpaperWork = null;
                fragment.showError(fragment.getString(R.string.default_error_text));
            }
        }
    }

    @Override
    public final void run() {
        String message = fragment.getString(R.string.wallpaper_successfully_installed);
        Context context = fragment.getContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        // close runs even without a context, so the fragment closes without the toast.
        fragment.close();
    }


    public WallpaperInstallObserver(RecordFragment fragment) {
        this.fragment = fragment;
    }
}
