/*
 * Shows a BoardListFragment for the collection and lets the toolbar's input edit the name. The
 * edited name goes straight into the collection object and the title, while savedName keeps the
 * last stored one. isChanged compares the two and so decides whether the done item shows.
 * saveChanges makes the current name the stored one and hands the collection to the repository.
 * The toolbar's listeners are separate classes that call back into the public methods here.
 */
package sandbox.art.sandbox.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.boards.AppServices;
import app.boards.CollectionRepository;
import app.boards3.BoardListFragment;
import app.callbacks.ClickDispatcher3;
import app.callbacks.CollectionMenuListener;
import app.callbacks.EditorActionListener;
import app.callbacks.GameNavigationActivity;
import app.callbacks.SearchToggleListener;
import app.core.ActionRunnable;
import app.logging.Logger2;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import views.ToolbarHolder;

/**
 * The boards of one collection (extra "COLLECTION"), opened from the coloured boards list. The
 * toolbar's edit field renames the collection; the done item saves the new name.
 */
public class CollectionActivity extends GameNavigationActivity {
    public static final int REQUEST_CODE = 501;

    /** The views the screen and its listeners use. */
    public static final class Binding {
        public final ToolbarHolder toolbarBinding;
        public final View searchPanel;

        public Binding(Activity activity) {
            // The toolbar views are looked up under the content root, so setContentView must run
            // before this is built.
            toolbarBinding = new ToolbarHolder(activity.findViewById(android.R.id.content));
            searchPanel = activity.findViewById(R.id.search_panel);
        }
    }

    /** Refreshes the toolbar while the name is edited. */
    public static final class SearchTextWatcher implements TextWatcher {
        public final CollectionActivity activity;

        public SearchTextWatcher(CollectionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit refreshes the title and the done item; the other two TextWatcher callbacks
            // do nothing.
            activity.refreshViews();
        }
    }

    public Binding binding;
    public BoardCollection collection;
    /** The name as it is stored. */
    public String savedName;
    public CollectionRepository collectionsRepository;
    public MenuItem searchItem;
    public MenuItem doneItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        binding = new Binding(this);
        // The intent must carry the collection, because its name is read on the next line.
        collection = (BoardCollection) getIntent().getSerializableExtra("COLLECTION");
        savedName = collection.getName();
        collectionsRepository = AppServices.getDataStore(this);
        Toolbar toolbar = (Toolbar) binding.toolbarBinding.toolbarView;
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(new ClickDispatcher3(this, 0));
        toolbar.inflateMenu(R.menu.collection);
        searchItem = toolbar.getMenu().findItem(R.id.action_rename);
        searchItem.setOnMenuItemClickListener(new SearchToggleListener(this));
        doneItem = toolbar.getMenu().findItem(R.id.action_done);
        doneItem.setOnMenuItemClickListener(new CollectionMenuListener(this));
        binding.toolbarBinding.searchInput.setOnEditorActionListener(new EditorActionListener(this, 0));
        getSupportFragmentManager().addOnBackStackChangedListener(new ActionRunnable(this, 1)::run);
        // When the activity is recreated, the fragment manager restores the fragment it had, so
        // adding one only on a first start keeps a single list.
        if (savedInstanceState == null) {
            BoardListFragment fragment = new BoardListFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("COLLECTION", collection);
            // The stored view mode is handed to the list as its items per row.
            arguments.putInt("ITEMS_PER_ROW", AppServices.getQueueStore(this).getViewMode());
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.collection_boards, fragment).commit();
        }
        // Runs once here so that the title and the done item match the collection before any edit.
        refreshViews();
    }

    public boolean hasSearchQuery() {
        // A name made only of spaces counts as empty.
        return binding.toolbarBinding.searchInput.getText().toString().trim().length() > 0;
    }

    /** Takes the edited name as the collection's name. */
    public void applySearch() {
        // The text is trimmed, so "  Cats " becomes "Cats", and that trimmed value is what
        // isChanged compares with savedName.
        collection.setName(binding.toolbarBinding.searchInput.getText().toString().trim());
    }

    /** Leaves the name editing and shows the title again. */
    public void closeSearch() {
        ToolbarHolder holder = binding.toolbarBinding;
        // Focus is cleared and the keyboard hidden first; then the title, the actions and the
        // rename item come back in place of the input.
        holder.searchInput.clearFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(holder.searchInput.getWindowToken(), 0);
        holder.searchInput.setVisibility(View.GONE);
        holder.titleContainer.setVisibility(View.VISIBLE);
        holder.actionsView.setVisibility(View.VISIBLE);
        binding.searchPanel.setVisibility(View.GONE);
        searchItem.setVisible(true);
        refreshViews();
    }

    public void refreshViews() {
        ((TextView) binding.toolbarBinding.titleView).setText(collection.getName());
        // The title shows the name being edited, not the stored one, and done shows only while the
        // two differ.
        doneItem.setVisible(isChanged());
    }

    public boolean isChanged() {
        // TextUtils.equals treats two nulls as equal, so a collection with no name matches a null
        // savedName.
        return !TextUtils.equals(collection.getName(), savedName);
    }

    /** Stores the collection; the repository carries the change to the backend. */
    public void saveChanges() {
        // savedName takes the new name before the store finishes, so isChanged turns false even if
        // the update fails; a failure is only logged.
        savedName = collection.getName();
        collectionsRepository.updateCollection(collection).subscribe(() -> { }, Logger2::log);
    }

    public void finishEditing() {
        closeSearch();
    }
}
