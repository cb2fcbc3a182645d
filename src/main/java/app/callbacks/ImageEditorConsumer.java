/*
 * Handles two events of an image editor task, picked by caseIndex: 0 for its error, and any other
 * value for the moment it is subscribed.
 */
package app.callbacks;

import com.microsoft.appcenter.crashes.Crashes;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.ImageEditorActivity;

public final class ImageEditorConsumer implements io.reactivex.functions.Consumer {
    public final int caseIndex;
    public final ImageEditorActivity activity;

    public ImageEditorConsumer(ImageEditorActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void accept(Object object) {
        switch (caseIndex) {
            case 0:
                ImageEditorActivity editorActivity = activity;
                Throwable _error = (Throwable) object;
                // The button animation is cleared and the message is shown before the error is
                // passed to Crashes.
                editorActivity.binding.actionButton.clearAnimation();
                editorActivity.showErrorMessage(editorActivity.getString(R.string.default_error_text));
                Crashes.trackError(_error);
                break;
            default:
                ImageEditorActivity imageEditorActivity = activity;
                io.reactivex.disposables.Disposable disposable = (io.reactivex.disposables.Disposable) object;
                // The action button is disabled as soon as the work is subscribed, so it cannot be
                // pressed again meanwhile. The error case does not re-enable it.
                imageEditorActivity.binding.actionButton.setEnabled(false);
                break;
        }
    }
}
