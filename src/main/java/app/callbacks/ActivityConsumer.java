package app.callbacks;

import io.reactivex.functions.Consumer;

import sandbox.art.sandbox.activities.ImageEditorActivity;

/**
 * The start of the image editor's work before the purchase screen (kind 1, the one the code
 * uses): the action button waits until the work ends.
 */
public final class ActivityConsumer implements Consumer<Object> {
    public final ImageEditorActivity activity;
    public final int kind;

    public ActivityConsumer(ImageEditorActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(Object disposable) {
        activity.binding.actionButton.setEnabled(false);
    }
}
