/*
 * Saves one board through the repository on a background thread and reports the result to the
 * callback. On success it passes no error. On a BoardsRepositoryException or IOException it passes
 * the exception after logging it and sending it to crash tracking. The board is passed back in
 * both cases, and other exceptions are not caught.
 */
package app.board.tasks;

import android.os.AsyncTask;

import app.boards.ResultCallback;

import com.microsoft.appcenter.crashes.Crashes;

import logging.Logger;

import java.io.IOException;

import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;

public final class SaveBoardTask extends AsyncTask<Object, Object, Object>
{
    public BoardsRepository repository;
    public Board board;
    public ResultCallback<Board> callback;

    public SaveBoardTask(BoardsRepository repository, Board board, ResultCallback<Board> callback)
    {
        this.repository = repository;
        this.board = board;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(Object... voids)
    {
        try
        {
            // Lets the catch below name the checked exceptions.
            if (false)
            {
                throw (BoardsRepositoryException) null;
            }
            if (false)
            {
                throw (IOException) null;
            }
            repository.saveBoard(board);
            // The callback runs only after saveBoard returns, on the worker thread, so a null
            // error means the save has finished.
            callback.onResult(null, board);
        }
        catch (BoardsRepositoryException | IOException e)
        {
            Logger.INSTANCE.error("Can't save board", e);
            Crashes.trackError(e);
            // The unsaved board is still returned with the error, so the caller keeps its
            // reference and can retry.
            callback.onResult(e, board);
        }
        return null;
    }
}
