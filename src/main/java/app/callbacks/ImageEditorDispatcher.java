/*
 * Handles two events of an image editor task, picked by caseIndex: 0 for the moment it is
 * subscribed, and any other value for its error.
 */
package app.callbacks;

import com.microsoft.appcenter.crashes.Crashes;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.ImageEditorActivity;

public final class ImageEditorDispatcher implements io.reactivex.functions.Consumer {
    public final int caseIndex;
    public final ImageEditorActivity activity;

    public ImageEditorDispatcher(ImageEditorActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void accept(Object object) {
        switch (caseIndex) {
            case 0:
                ImageEditorActivity imageEditorActivity = activity;
                io.reactivex.disposables.Disposable disposable = (io.reactivex.disposables.Disposable) object;
                // A delayed task is posted to the activity's handler, to run 700 ms after the
                // subscription starts.
                imageEditorActivity.handler.postDelayed(new androidx.appcompat.widget.s1_2(imageEditorActivity, 2), 700);
                break;
            default:
                ImageEditorActivity editorActivity = activity;
                Throwable _error = (Throwable) object;
                Crashes.trackError(_error);
                editorActivity.showErrorMessage(editorActivity.getString(R.string.default_error_text));
                // The error path re-enables the action button after reporting and showing the
                // message, so the user can try again.
                editorActivity.binding.actionButton.setEnabled(true);
                break;
        }
    }
}
