/*
 * Turns a ready API into the palette request for one board, with the palette serialized to JSON by
 * the manager's Gson.
 */
package app.tasks;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import app.boards.BoardsManager;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.api.models.AcknowledgedModel;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Kind 10: sends a drawn board's palette to the server once the API is ready.
 */
public final class TaskFunction implements Function<SandboxRestrictedAPI, Single<AcknowledgedModel>> {
    public final int kind;
    public final BoardsManager repository;
    public final Board board;

    public TaskFunction(int kind, BoardsManager repository, Board board) {
        this.kind = kind;
        this.repository = repository;
        this.board = board;
    }

    @Override
    public Single<AcknowledgedModel> apply(SandboxRestrictedAPI api) {
        // The board id fills both of the first two arguments, and the palette goes as one JSON
        // string.
        return api.submitPalette(board.getId(), board.getId(), repository.gson.toJson(board.getPalette()));
    }
}
