/*
 * Loads a board from its directory on disk and returns it through the callback when it is usable;
 * otherwise it asks the client for the restricted API and lets LoadBoardFromApiCallback fetch the
 * board remotely. A board is usable when its content has positive width and height and its palette
 * is non-empty. If the board passed in had an animation URL, an anim.webp file must also exist in
 * its directory. The request field is shared with LoadBoardFromApiCallback, which stores the
 * pending API call there so that onCancelled can cancel it.
 */
package app.board.tasks;

import android.os.AsyncTask;

import app.boards.ResultCallback;

import retrofit2.Call;

import app.sandbox.client.SandboxClient;

import logging.Logger;

import java.io.File;
import java.util.concurrent.Executor;

import sandbox.art.sandbox.api.models.BoardModel;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Board.BoardContent;

public final class LoadBoardContentTask extends AsyncTask<Object, Object, Object>
{
    public BoardsRepository repository;
    public SandboxClient apiProvider;
    public Board board;
    public ResultCallback<Board> callback;
    /**
     * Not used here; it is passed on to SingleBoardCallback when the board is fetched from the
     * API.
     */
    public Executor executor;
    public Call<BoardModel> request;

    public LoadBoardContentTask(BoardsRepository boardsRepository,
                                SandboxClient sandboxApiProvider,
                                Board board,
                                ResultCallback<Board> callback,
                                Executor executor)
    {
        this.repository = boardsRepository;
        this.apiProvider = sandboxApiProvider;
        this.board = board;
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public final Object doInBackground(Object... objects)
    {
        Logger.INSTANCE.debug("LoadBoardContentTask started...");
        boolean isAnimationMissing = false;
        try
        {
            // The directory is boardsDir/<id>; File treats the "/%s" child as a path under
            // boardsDir.
            File boardDir = new File(repository.boardsDir, String.format("/%s", board.getId()));
            Board loadedBoard = repository.loadBoard(boardDir);

            // The animation URL is taken from the board passed in, before it is replaced.
            if (board.getAnimationUrl() != null)
            {
                File file = new File(boardDir.getPath(), "anim.webp");
                isAnimationMissing = !file.exists();
            }
            // From here on, board is the copy loaded from disk, so the API fallback below requests
            // that board's id.
            board = loadedBoard;
        }
        catch (Exception e)
        {
            Logger.INSTANCE.error("Can't load board from disk. Try to load from API", e);
            // A disk error skips the disk checks below and fetches the whole board through the API.
            apiProvider.requestRestrictedApi(new LoadBoardFromApiCallback(this));
            return null;
        }
        BoardContent content = board.getContent();
        // A board with content of width 0 or height 0 counts as bad and is fetched again. For
        // example, 0 x 10 content triggers the API path even when the palette is fine.
        boolean isContentGood = content != null &&
                (content.getHeight() > 0 && content.getWidth() > 0);
        boolean currentPaletteValid = board.getPalette() != null && board.getPalette().size() > 0;
        boolean success = isContentGood && currentPaletteValid && !isAnimationMissing;

        if (success)
        {
            callback.onResult(null, board);
        }
        else
        {
            apiProvider.requestRestrictedApi(new LoadBoardFromApiCallback(this));
        }
        return null;
    }

    @Override
    public final void onCancelled()
    {
        super.onCancelled();
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
