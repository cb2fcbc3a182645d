/*
 * Handles the result of requesting the restricted API for a LoadBoardContentTask. On failure it
 * reports the error through the task's callback with no board. Otherwise it requests the board by
 * the task's current board id, stores the call on the task, and enqueues it with a
 * SingleBoardCallback built from the task's repository, callback and executor.
 */
package app.board.tasks;

import retrofit2.Call;

import responses.SingleBoardCallback;

import app.sandbox.client.Callback;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.BoardModel;

public final class LoadBoardFromApiCallback implements Callback
{
    public final LoadBoardContentTask task;

    public LoadBoardFromApiCallback(LoadBoardContentTask task)
    {
        this.task = task;
    }

    @Override
    public final void onComplete(Throwable throwable, SandboxRestrictedAPI sandboxAPI)
    {
        if (throwable != null) {
            task.callback.onResult(throwable, null);
        } else {
            Call<BoardModel> request = sandboxAPI
                    .getBoard(task.board.getId());
            // The call is stored before it is enqueued, so the task's onCancelled can cancel it
            // from this point on.
            task.request = request;
            request.enqueue(new SingleBoardCallback(task.repository, task.callback, task.executor));
        }
    }
}
