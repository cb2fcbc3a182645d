/*
 * Writes the board index to storage on a background thread. An IOException is logged and sent to
 * crash tracking but otherwise dropped, and with no callback the caller never learns whether the
 * write succeeded.
 */
package app.board.tasks;

import android.os.AsyncTask;

import app.boards2.BoardIndex;

import com.microsoft.appcenter.crashes.Crashes;

import logging.Logger;

import java.io.IOException;

public final class SaveBoardsIndexTask extends AsyncTask<Object, Object, Object>
{
    public BoardIndex repository;

    public SaveBoardsIndexTask(BoardIndex repository)
    {
        this.repository = repository;
    }

    @Override
    public final Object doInBackground(Object... voids)
    {
        try
        {
            repository.writeIndex();
        }
        catch (IOException e)
        {
            Logger.INSTANCE.error("Can't save boards index", e);
            Crashes.trackError(e);
        }
        return null;
    }
}
