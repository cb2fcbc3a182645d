/*
 * Reads the list of board names from a BoardIndex on a background thread and passes it to the
 * callback. A failure is logged, sent to crash tracking, and passed to the callback as the error
 * with a null list. The constructor accepts a TaskCallback and stores it as the list callback;
 * boardNames keeps the last list read.
 */
package app.board.tasks;

import android.os.AsyncTask;

import app.boards2.BoardIndex;

import app.boards.ResultCallback;

import com.microsoft.appcenter.crashes.Crashes;

import logging.Logger;

import java.util.List;

import app.tasks.TaskCallback;

public final class LoadBoardsIndexTask extends AsyncTask<Object, Object, Object>
{
    public BoardIndex repository;
    public ResultCallback<List<String>> callback;
    public List<String> boardNames;

    public LoadBoardsIndexTask(BoardIndex repository, TaskCallback callback)
    {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(Object... objects)
    {
        try
        {
            boardNames = repository.readIndex();
            callback.onResult(null, boardNames);
        }
        catch (Exception e)
        {
            Logger.INSTANCE.error("Can't load boards index");
            Crashes.trackError(e);
            callback.onResult(e, null);
        }
        return null;
    }
}
