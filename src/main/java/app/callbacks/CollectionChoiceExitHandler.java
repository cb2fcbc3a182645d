/*
 * Serves the collection-choice screen as both a check and an action. The check reports whether the
 * activity's current collection name passes Checks.isValidObjectId. The action posts an
 * informational UserInformation event with empty text on the bus from TrackerHolder, then finishes
 * the activity.
 */
package app.callbacks;

import app.bootstrap.TrackerHolder;
import app.functions.ActionCallback;
import app.functions.FilterCallback;
import app.util.Checks;

import org.greenrobot.eventbus.EventBus;

import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.events.UserInformation;

public final class CollectionChoiceExitHandler implements FilterCallback, ActionCallback {

    public final CollectionChoiceActivity activity;

    public CollectionChoiceExitHandler(CollectionChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean test(Object obj) {
        // The check depends only on the activity's collectionName field, and the value passed in
        // is ignored.
        return Checks.isValidObjectId(activity.collectionName);
    }

    @Override
    public final void run() {
        final EventBus bus = TrackerHolder.getInstance();
        final UserInformation information = new UserInformation("", UserInformation.Type.INFO);
        // Posted as a sticky event, so later subscribers still receive it; the activity finishes
        // only after posting.
        bus.postSticky(information);
        activity.finish();
    }
}
