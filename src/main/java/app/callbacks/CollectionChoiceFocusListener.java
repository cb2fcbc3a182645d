/*
 * Swaps the hint of the collection name field as focus moves. While focused it shows the
 * create-name hint in the plain hint color, and otherwise it shows the create-action hint in the
 * collection-choice action color.
 */
package app.callbacks;

import android.view.View;

import compat.ColorUtils;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.CollectionChoiceActivity;

public final class CollectionChoiceFocusListener implements View.OnFocusChangeListener {
    public final CollectionChoiceActivity activity;

    public CollectionChoiceFocusListener(CollectionChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        final CollectionChoiceActivity activity = this.activity;
        if (hasFocus) {
            activity.binding.nameInput.setHint(R.string.collections_hint_create_name);
            // Colors are resolved through ColorUtils against the activity on each focus change,
            // not cached.
            activity.binding.nameInput.setHintTextColor(ColorUtils.getColor(activity, R.color.hint_text));
        } else {
            activity.binding.nameInput.setHint(R.string.collections_hint_create_action);
            activity.binding.nameInput.setHintTextColor(ColorUtils.getColor(activity, R.color.collection_choice_action));
        }
    }
}
