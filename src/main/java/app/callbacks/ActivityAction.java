package app.callbacks;

import io.reactivex.functions.Consumer;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.ImageEditorActivity;

/**
 * The failure of the image editor's work before the purchase screen (kind 1, the one the code
 * uses): the error is shown and the action button works again.
 */
public final class ActivityAction implements Consumer<Throwable> {
    public final ImageEditorActivity activity;
    public final int kind;

    public ActivityAction(ImageEditorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        activity.showErrorMessage(activity.getString(R.string.default_error_text));
        activity.binding.actionButton.setEnabled(true);
    }
}
