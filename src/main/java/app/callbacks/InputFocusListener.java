/*
 * Reacts to focus changes for one of two screens, chosen by the type code. Type 0 treats the
 * target as a CollectionActivity with a search panel. Any other value treats the target as a
 * ProfileFragmentBase input whose background reflects the focused, error or normal state.
 */
package app.callbacks;

import android.view.View;

import text.TextSizeUtils;
import auth.ProfileFragmentBase;

import sandbox.art.sandbox.activities.CollectionActivity;

public final class InputFocusListener implements View.OnFocusChangeListener {
    public final int type;
    public final Object target;

    public InputFocusListener(final Object target, final int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onFocusChange(final View view, final boolean b) {
        switch (this.type) {
            case 0: {
                final CollectionActivity collectionActivity = (CollectionActivity) this.target;
                // On gaining focus the search menu item is hidden and the search panel shown.
                // Losing focus changes neither, and refreshViews runs in both cases.
                if (b) {
                    collectionActivity.searchItem.setVisible(false);
                    collectionActivity.binding.searchPanel.setVisibility(View.VISIBLE);
                }
                collectionActivity.refreshViews();
                return;
            }
            default: {
                final ProfileFragmentBase profileFragmentBase = (ProfileFragmentBase) this.target;
                final String text = profileFragmentBase.binding.input.getText().toString();
                if (b) {
                    profileFragmentBase.binding.input.setBackground(profileFragmentBase.focusedBackground);
                }
                else if (text.length() != 0 && !TextSizeUtils.isValid(text)) {
                    profileFragmentBase.binding.input.setBackground(profileFragmentBase.errorBackground);
                }
                else {
                    profileFragmentBase.binding.input.setBackground(profileFragmentBase.normalBackground);
                }
                return;
            }
        }
    }
}
