package sandbox.art.sandbox.repositories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.board.tasks.LoadBoardsListTask;
import app.board.tasks.SaveBoardTask;
import app.boards.ApiBoardsRequest;
import app.boards.BoardFetchCallback;
import app.boards.CachedBoardListLoader;
import app.boards.ResultCallback;
import app.boards2.BoardIndex;
import app.boards2.PageCache;
import app.sandbox.client.SandboxClient;
import app.store.BoardStorage;
import app.ui.FileUtils2;

import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleObserveOn;
import app.boards.AlsoLikeMapper;
import app.mappers.BoardMapper;
import sandbox.art.sandbox.api.models.BoardLiteModel;

import requests.RequestRegistry;

import retrofit2.Call;

import sandbox.art.sandbox.api.models.BoardsLiteResponseModel;
import sandbox.art.sandbox.api.models.SuggestedModel;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.CachedBoardList;
import sandbox.art.sandbox.repositories.entities.FeedMeta;

/**
 * The boards of the feed and the ones the user coloured: one directory each under "boards" (the
 * meta.json, the content, the mask.png and gray.png previews), the index of the feed's order, the
 * cached pages of the feed, and the loading of lists and boards from the backend.
 */
public class BoardsRepository extends BoardStorage {

    public enum BoardListsSourceType {
        API,
        CACHE_OFFLINE,
        CACHE_FAULT,
        UNKNOWN
    }

    public enum BoardListsAction {
        CLEAR_ALL_PREVIOUS,
        STOP_LOADING,
        UNKNOWN
    }

    public enum BoardFilter {
        COLORED
    }

    public final Context context;
    public final File boardsDir;
    /** The backend client the boards are loaded with. */
    public final SandboxClient boardStorage;
    public final BoardIndex boardIndex;
    public final PageCache pageCache;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** The boards loaded in this run, by id. */
    public final Map<String, Board> boards = new ConcurrentHashMap<>();
    public volatile SuggestedModel cachedSuggestions;
    public volatile Call<BoardsLiteResponseModel> similarBoardsCall;
    public volatile Call<BoardsLiteResponseModel> trendingRequest;

    public BoardsRepository(Context context) {
        super(context.getDir("boards", Context.MODE_PRIVATE));
        this.context = context;
        this.boardsDir = dir;
        this.boardStorage = SandboxClient.getInstance(context);
        this.boardIndex = new BoardIndex(context.getFilesDir(), new Gson());
        this.pageCache = new PageCache(context, new Gson());
    }

    /** Boards with the same id and the same stored content. */
    public static boolean hasSameContent(Board board, Board other) {
        if (board == null || other == null || !Objects.equals(board.getId(), other.getId())) {
            return false;
        }
        if (board.getContent() == null || other.getContent() == null) {
            return board.getContent() == other.getContent();
        }
        return board.getContent().toFlattened().equals(other.getContent().toFlattened());
    }

    public File getBoardDir(String boardId) {
        return boardDir(boardId);
    }

    /** Removes the board's stored animation, anim.webp in its directory. */
    public void deleteAnimation(String boardId) {
        File file = new File(getBoardDir(boardId), "anim.webp");
        if (file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }

    public void addBoard(Board board) {
        boards.put(board.getId(), board);
    }

    /** The board of this run with the id, else the one stored on disk; null when there is none. */
    public Board findBoard(String boardId) {
        Board board = boards.get(boardId);
        if (board == null && new File(getBoardDir(boardId), "meta.json").exists()) {
            try {
                board = loadBoard(getBoardDir(boardId));
                addBoard(board);
            } catch (Exception e) {
                board = null;
            }
        }
        return board;
    }

    /** The board with the id, from this run, the disk or the backend. */
    public Single<Board> getBoard(String boardId) {
        return Single.create(emitter -> {
            Board board = findBoard(boardId);
            if (board != null && board.getContent() != null) {
                emitter.onSuccess(board);
                return;
            }
            boardStorage.requestRestrictedApi(new BoardFetchCallback(this, (error, result) -> {
                if (result != null) {
                    emitter.onSuccess((Board) result);
                } else {
                    emitter.tryOnError(error != null ? error : new BoardsRepositoryException("No board " + boardId));
                }
            }, boardId));
        });
    }

    /** getBoard with its answer on the main thread, where the game screens go on with it. */
    public SingleObserveOn<Board> loadBoard(String boardId) {
        return new SingleObserveOn<>(getBoard(boardId), AndroidSchedulers.mainThread());
    }

    /** getBoard on the io scheduler; the callback gets the board or the error there. */
    public void getBoard(String boardId, ResultCallback callback) {
        getBoard(boardId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((board, error) -> callback.onResult(error, board));
    }

    /** The board a single gives, or null when it fails. */
    public Board resolve(Single<Board> board) {
        try {
            return board.blockingGet();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A board's meta.json; null when there is none. */
    public Board loadBoardMeta(File boardDir) throws IOException {
        lock.lockRead(boardDir.toString());
        try {
            File metaFile = new File(boardDir, "meta.json");
            if (!metaFile.exists()) {
                return null;
            }
            Board board;
            try (FileInputStream in = new FileInputStream(metaFile)) {
                board = gson.fromJson(FileUtils2.readText(in), Board.class);
            }
            if (board != null) {
                updateMaskPath(board);
                File gray = new File(boardDir, "gray.png");
                board.setPreviewGrayPath(gray.exists() ? gray.getAbsolutePath() : null);
            }
            return board;
        } finally {
            lock.unlockRead(boardDir.toString());
        }
    }

    /** A stored board with its content and previews. */
    public Board loadBoard(File boardDir) throws IOException, BoardsRepositoryException {
        Board board = loadBoardMeta(boardDir);
        if (board == null) {
            throw new BoardsRepositoryException(String.format("No board in %s", boardDir.getAbsolutePath()));
        }
        lock.lockRead(boardDir.toString());
        try {
            board.setContent(serializer.load(boardDir));
            board.setPreviewUserMask(decode(new File(boardDir, "mask.png")));
            board.setPreviewGray(decode(new File(boardDir, "gray.png")));
        } finally {
            lock.unlockRead(boardDir.toString());
        }
        return board;
    }

    private static Bitmap decode(File file) {
        return file.length() > 0L ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** Stores the board's meta.json, its content when it has one, and its previews. */
    public void saveBoard(Board board) throws IOException, BoardsRepositoryException {
        File boardDir = getBoardDir(board.getId());
        lock.lockWrite(boardDir.toString());
        try {
            if (!boardDir.exists() && !boardDir.mkdirs()) {
                throw new BoardsRepositoryException(
                        String.format("Can't create boardDir = %s", boardDir.getAbsolutePath()));
            }
            if (board.getContent() != null) {
                saveContent(board);
            }
            saveMask(board);
            if (board.getPreviewGray() != null) {
                File gray = new File(boardDir, "gray.png");
                try (FileOutputStream out = new FileOutputStream(gray)) {
                    board.getPreviewGray().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                board.setPreviewGrayPath(gray.getAbsolutePath());
            }
            saveMeta(board);
        } finally {
            lock.unlockWrite(boardDir.toString());
        }
        addBoard(board);
    }

    /** Saves on a background thread; the callback gets the board, and the error if it failed. */
    public void saveBoardAsync(Board board, ResultCallback<Board> callback) {
        new SaveBoardTask(this, board, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void saveBoard(Board board, ResultCallback<Board> callback) {
        saveBoardAsync(board, callback);
    }

    /**
     * A page of the stored boards from boardId on: the feed's boards in the index's order, or,
     * with the COLORED filter, the coloured ones, the latest first.
     */
    public void loadCachedBoards(String boardId, int limit, List<BoardFilter> filters,
                                 ResultCallback<BoardRepository> callback) {
        new LoadBoardsListTask(this, boardId, limit, filters, callback).executeOnExecutor(executor);
    }

    /**
     * A page of the feed from the backend. The returned registry holds its calls, so that they can
     * be cancelled.
     */
    public RequestRegistry loadBoardLists(String boardId, int page, int limit, boolean local,
                                          FeedMeta feedMeta, ResultCallback<BoardRepository> callback) {
        RequestRegistry registry = new RequestRegistry();
        boardStorage.requestRestrictedApi(new ApiBoardsRequest(this, boardId, page, new ArrayList(), registry,
                callback, local, feedMeta, limit));
        return registry;
    }

    public void loadFeed(String boardId, int limit, int page, boolean local, FeedMeta feedMeta,
                         ResultCallback<BoardRepository> callback) {
        loadBoardLists(boardId, page, limit, local, feedMeta, callback);
    }

    /**
     * Keeps the boards of a list: a board not stored yet gets its meta.json, so the list can be
     * shown offline; a stored one is replaced by the stored copy, which holds the progress. The
     * callback gets the boards.
     */
    public void processBoards(List<Board> list, ResultCallback callback, Executor executor) {
        executor.execute(() -> {
            List<Board> processed = new ArrayList<>();
            try {
                for (Board board : list) {
                    Board stored = loadBoardMeta(getBoardDir(board.getId()));
                    if (stored == null) {
                        saveBoard(board);
                        stored = board;
                    }
                    processed.add(stored);
                }
            } catch (IOException | BoardsRepositoryException e) {
                callback.onResult(e, null);
                return;
            }
            callback.onResult(null, processed);
        });
    }

    /** The feed version and update date stored with the cached first page; null when none is cached. */
    public FeedMeta getFeedMeta() throws IOException {
        CachedBoardList first = new CachedBoardListLoader(this, 0, 40).call();
        return first != null ? first.meta : null;
    }

    /** The id a listed board is stored under. */
    public String resolveBoardId(String boardId) {
        return boardId;
    }

    /**
     * Boards like the given one, from the backend, as a page of at most limit boards. A board
     * this run or the disk already has is taken from there.
     */
    public Single<BoardRepository> getAlsoLike(String boardId, int limit, boolean local, List tags) {
        Single<BoardsLiteResponseModel> response =
                boardStorage.createDeviceSingle().flatMap(new AlsoLikeMapper(1, boardId, null, tags));
        return response.map(body -> {
            List<Board> boards = new ArrayList<>();
            if (body.items != null) {
                for (BoardLiteModel model : body.items) {
                    if (boards.size() == limit) {
                        break;
                    }
                    Board board = findBoard(model.getId());
                    boards.add(board != null ? board : BoardMapper.toBoard(model));
                }
            }
            return new BoardRepository(boards, body.nextCursor, body.src);
        });
    }
}
