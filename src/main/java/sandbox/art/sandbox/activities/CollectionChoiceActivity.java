package sandbox.art.sandbox.activities;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import app.adapters.BoardCollectionAdapter;
import app.boards.ActionCallback;
import app.boards.AppServices;
import app.boards.CollectionRepository;
import app.boards.PagedResult;
import app.callbacks.CollectionChoiceExitHandler;
import app.callbacks.CollectionChoiceFocusListener;
import app.callbacks.EditorActionListener;
import app.callbacks.ThemedActivity;
import app.dispatch.CallbackDispatcher;
import app.logging.Logger2;
import app.tasks.TaskDispatcher;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

/**
 * Adds a board (extra "boardId") to a collection: one of the list, a new one named in the field
 * above it, or one of the names the backend suggests. The board is stored and the collection saved
 * before the screen closes.
 */
public class CollectionChoiceActivity extends ThemedActivity {

    /** The views the screen and its listeners use. */
    public static final class Binding {
        public final Toolbar toolbar;
        public final EditText nameInput;
        public final RecyclerView suggestionsView;
        public final RecyclerView recyclerView;

        public Binding(Activity activity) {
            toolbar = activity.findViewById(R.id.toolbar);
            nameInput = activity.findViewById(R.id.name_input);
            suggestionsView = activity.findViewById(R.id.suggestions_view);
            recyclerView = activity.findViewById(R.id.recycler_view);
        }
    }

    /** Measures the emoji of suggested names in the name field's text size. */
    public static final class EmojiMeasurer {
        public final Paint paint;

        public EmojiMeasurer(Paint paint) {
            this.paint = paint;
        }
    }

    public Binding binding;
    public String boardId;
    /** The id of the collection the board went to. */
    public String collectionName;
    /** The stored collections, and up to five suggested new ones. */
    public final PagedResult<BoardCollection> existingCollections = new PagedResult<>(new ArrayList<>(), null);
    public BoardCollectionAdapter adapter;
    public BoardCollectionAdapter suggestions;
    public EmojiMeasurer emojiMeasurer;
    public BoardsRepository boardRepository;
    public CollectionRepository collectionsRepository;
    private Disposable collectionsLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_choice);
        binding = new Binding(this);
        boardId = getIntent().getStringExtra("boardId");
        boardRepository = AppServices.getBoardsRepository(this);
        collectionsRepository = AppServices.getDataStore(this);
        binding.toolbar.setTitle(R.string.boards_list_add_to_collection);
        binding.toolbar.setNavigationIcon(R.drawable.icon_back);
        binding.toolbar.setNavigationOnClickListener(new ClickDispatcher(this, 0));
        binding.nameInput.setOnFocusChangeListener(new CollectionChoiceFocusListener(this));
        binding.nameInput.setOnEditorActionListener(new EditorActionListener(this, 1));
        emojiMeasurer = new EmojiMeasurer(binding.nameInput.getPaint());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BoardCollectionAdapter(existingCollections, binding.recyclerView, boardId);
        adapter.clickListener = new TaskDispatcher(this, 2);
        binding.recyclerView.setAdapter(adapter);
        binding.suggestionsView.setLayoutManager(new LinearLayoutManager(this));
        suggestions = new BoardCollectionAdapter(new PagedResult<>(new ArrayList<>(), null), binding.suggestionsView, boardId);
        suggestions.clickListener = position -> {
            BoardCollection collection = suggestions.collections.items.get(position);
            collection.addBoardId(boardId);
            addCollection(collection);
        };
        binding.suggestionsView.setAdapter(suggestions);
        // The suggestions are asked for once the stored collections are known, as they leave those
        // out.
        collectionsLoad = collectionsRepository.loadCollection(null)
                .doOnNext(page -> adapter.appendCollections((PagedResult<BoardCollection>) page))
                .flatMapSingle(new CallbackDispatcher(this, 3))
                .subscribe(new app.core.TaskDispatcher(this, 0), error -> Logger2.log((Throwable) error));
    }

    /** A new collection that holds the board. */
    public void addCollection(BoardCollection collection) {
        saveCollection(collection);
    }

    /** Stores the board, then the collection that now holds it. */
    public void saveCollection(BoardCollection collection) {
        ActionCallback callback = new ActionCallback(9, this, collection);
        boardRepository.getBoard(boardId).observeOn(AndroidSchedulers.mainThread())
                .subscribe((board, error) -> callback.onResult(error, board));
    }

    /** Saves the collection; the screen closes once it is stored. */
    public void returnCollection(BoardCollection collection) {
        collectionsRepository.updateCollection(collection)
                .doOnComplete(() -> collectionName = collection.getId())
                .subscribe(new CollectionChoiceExitHandler(this), error -> showError(getString(R.string.default_error_text)));
    }

    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        if (collectionsLoad != null) {
            collectionsLoad.dispose();
        }
        super.onDestroy();
    }
}
