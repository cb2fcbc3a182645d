/*
 * Reports a failed call, a non-2xx code or a missing body straight to callback.onResult with a
 * null result. A good body goes to ConvertBoardModelTask, which gets the repository and the same
 * callback and runs on the given executor.
 */
package responses;

import java.util.concurrent.Executor;

import app.board.tasks.ConvertBoardModelTask;
import app.boards.ResultCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sandbox.art.sandbox.api.models.BoardModel;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;

/**
 * Turns a whole board from the backend into a stored Board (ConvertBoardModelTask, on the
 * executor) and hands it to the callback.
 */
public class SingleBoardCallback implements Callback<BoardModel> {
    public final BoardsRepository repository;
    public final ResultCallback callback;
    public final Executor executor;

    public SingleBoardCallback(BoardsRepository repository, ResultCallback callback, Executor executor) {
        this.repository = repository;
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onResponse(Call<BoardModel> call, Response<BoardModel> response) {
        if (!response.isSuccessful() || response.body() == null) {
            callback.onResult(new BoardsRepositoryException("Can't load board, code = " + response.code()), null);
            return;
        }
        // The conversion and the final onResult happen on the executor, not on the thread that
        // delivered the response.
        new ConvertBoardModelTask(repository, response.body(), callback).executeOnExecutor(executor);
    }

    @Override
    public void onFailure(Call<BoardModel> call, Throwable t) {
        callback.onResult(t, null);
    }
}
