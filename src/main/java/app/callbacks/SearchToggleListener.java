/*
 * Switches the collection screen's toolbar from title mode to search mode when the search menu
 * item is tapped. It copies the title into the search input, hides the action views and title
 * container, and shows the input. It then attaches a focus listener and a text watcher, focuses
 * the input and asks for the soft keyboard. The change fades in only when enough memory is
 * available.
 */
package app.callbacks;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import app.ui.MemoryUtils;
import sandbox.art.sandbox.activities.CollectionActivity;
import views.ToolbarHolder;

public final class SearchToggleListener implements MenuItem.OnMenuItemClickListener {
    public final CollectionActivity activity;

    public SearchToggleListener(CollectionActivity collectionActivity) {
        this.activity = collectionActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        CollectionActivity collectionActivity = this.activity;
        ToolbarHolder holder = collectionActivity.binding.toolbarBinding;
        // Pre-fills the search input with the current title text.
        holder.searchInput.setText(((TextView) holder.titleView).getText());
        collectionActivity.binding.toolbarBinding.actionsView.setVisibility(View.GONE);
        // The 150 ms fade runs only when MemoryUtils reports at least 10000000; below that the
        // views switch without animation.
        if (MemoryUtils.availableMemory() >= 10000000L) {
            Fade fade = new Fade();
            fade.setDuration(150L);
            // beginDelayedTransition must come before the visibility changes below, or they would
            // not animate.
            TransitionManager.beginDelayedTransition((Toolbar) collectionActivity.binding.toolbarBinding.toolbarView, fade);
        }
        ((LinearLayout) collectionActivity.binding.toolbarBinding.titleContainer).setVisibility(View.GONE);
        collectionActivity.binding.toolbarBinding.searchInput.setVisibility(View.VISIBLE);
        // New listeners are added on each tap; the watcher forwards typed text to the activity's
        // search.
        collectionActivity.binding.toolbarBinding.searchInput.setOnFocusChangeListener(new InputFocusListener(collectionActivity, 0));
        collectionActivity.binding.toolbarBinding.searchInput.addTextChangedListener(new CollectionActivity.SearchTextWatcher(collectionActivity));
        // Focus is requested before showSoftInput so the keyboard is bound to the search input.
        collectionActivity.binding.toolbarBinding.searchInput.requestFocus();
        ((InputMethodManager) collectionActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(collectionActivity.binding.toolbarBinding.searchInput, InputMethodManager.SHOW_IMPLICIT);
        // Returning false leaves the click unconsumed, so the menu system may still handle it.
        return false;
    }
}
