/*
 * Success hook for the preview upload. It casts the response to SubmissionResponseModel and has
 * BoardsManager store the response's remote id on the board; IO and repository errors it throws go
 * back to the Rx chain.
 */
package app.boards;

import java.io.IOException;

import app.functions.PurchaseCallback;
import sandbox.art.sandbox.api.models.SubmissionResponseModel;
import sandbox.art.sandbox.repositories.boards.BoardsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;

public final class RemoteIdSaver implements PurchaseCallback {
    public final BoardsManager boardsManager;
    public final Board board;

    public RemoteIdSaver(BoardsManager boardsManager, Board board) {
        this.boardsManager = boardsManager;
        this.board = board;
    }

    @Override
    public void accept(Object o) throws IOException, BoardsRepositoryException {
        boardsManager.saveRemoteId((SubmissionResponseModel) o, board);
    }
}
