package app.upload;

import app.boards.BoardsManager;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * The upload of one board's preview: the manager that sends it and the board it belongs to.
 * DispatchAdapter(task, 5) maps the preview file to the upload.
 */
public final class PreviewUploadTask {
    public final BoardsManager manager;
    public final Board board;

    public PreviewUploadTask(BoardsManager manager, Board board) {
        this.manager = manager;
        this.board = board;
    }
}
