/*
 * Handles soft-keyboard actions for four text fields, chosen by kind: the collection search box,
 * the new-collection name box, the profile username field and the login email field. Action id 6
 * is EditorInfo.IME_ACTION_DONE and 5 is IME_ACTION_NEXT, and any other action returns false.
 * Returning true consumes the action, so the keyboard and focus stay where they are. Returning
 * false lets the system do its default, such as moving to the next field.
 */
package app.callbacks;

import android.view.KeyEvent;
import android.widget.TextView;

import auth.LoginFragment;
import auth.ProfileFragmentBase;
import sandbox.art.sandbox.activities.CollectionActivity;
import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import text.TextSizeUtils;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public EditorActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        int mode = this.kind;
        boolean handled = false;
        switch (mode) {
            case 0:
                CollectionActivity collectionActivity = (CollectionActivity) this.target;
                // With a query the search is applied and closed and false is returned; with an
                // empty query the action is consumed so nothing happens.
                if (actionId == 6) {
                    if (collectionActivity.hasSearchQuery()) {
                        collectionActivity.applySearch();
                        collectionActivity.closeSearch();
                    } else {
                        handled = true;
                    }
                }
                return handled;
            case 1:
                CollectionChoiceActivity collectionChoiceActivity = (CollectionChoiceActivity) this.target;
                if (actionId == 6) {
                    String trim = collectionChoiceActivity.binding.nameInput.getText().toString();
                    // The raw input text is used as the name; an empty field creates nothing, but
                    // the Done action is consumed either way.
                    if (trim.length() > 0) {
                        BoardCollection boardCollection = new BoardCollection();
                        boardCollection.setName(trim);
                        boardCollection.addBoardId(collectionChoiceActivity.boardId);
                        collectionChoiceActivity.addCollection(boardCollection);
                    }
                    handled = true;
                }
                return handled;
            case 2:
                ProfileFragmentBase profileFragmentBase = (ProfileFragmentBase) this.target;
                if (actionId == 5) {
                    // An invalid username consumes Next so focus stays on the field, and a valid
                    // one returns false so focus moves on.
                    if (!TextSizeUtils.isValidUsername(profileFragmentBase.binding.usernameInput.getText().toString())) {
                        handled = true;
                    }
                }
                return handled;
            default:
                LoginFragment loginFragment = (LoginFragment) this.target;
                if (actionId == 5) {
                    // The email is trimmed before validation, so surrounding spaces do not make it
                    // invalid.
                    if (!TextSizeUtils.isValidEmail(loginFragment.binding.emailInput.getText().toString().trim())) {
                        handled = true;
                    }
                }
                return handled;
        }
    }
}
