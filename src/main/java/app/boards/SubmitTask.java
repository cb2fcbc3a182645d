/*
 * Holds three untyped values whose meaning depends on the method called. apply treats them as a
 * BoardsManager, an optional image file and a board, and uploads the preview through the API. run
 * treats them as an AnimatedFrameStore, a directory and a frame, and saves the frame to disk.
 */
package app.boards;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.Board;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

public final class SubmitTask implements Action, Function {
    public final Object owner;
    public final Object file;
    public final Object board;

    public SubmitTask(Object owner, Object file, Object board) {
        this.owner = owner;
        this.file = file;
        this.board = board;
    }

    @Override
    public final Object apply(Object api) {
        BoardsManager boardsManager = (BoardsManager) owner;
        File boardFile = (File) file;
        Board board = (Board) this.board;

        RequestBody previewBody;
        // A given file is sent as is, as a GIF part; without one, the board's own preview is sent
        // as a PNG.
        boolean animated = boardFile != null;
        if (boardFile != null) {
            previewBody = RequestBody.create(MediaType.parse("multipart/form-data"), boardFile);
        } else {
            previewBody = BoardsManager.previewToRequestBody(board);
        }

        MultipartBody.Part preview = MultipartBody.Part.createFormData("boardImg",
            animated ? "image.gif" : "image.png", previewBody);

        // A null or empty remote id uses the upload call without an id; otherwise the board's
        // remote id is passed along with the image.
        if (TextUtils.isEmpty(board.getRemoteId())) {
            return ((SandboxRestrictedAPI) api).submitBoard(preview);
        } else {
            return ((SandboxRestrictedAPI) api).submitBoard(board.getRemoteId(), preview);
        }
    }

    @Override
    public final void run() throws IOException {
        AnimatedFrameStore frameStore = (AnimatedFrameStore) owner;
        String directory = (String) file;
        AnimatedFrame frame = (AnimatedFrame) board;
        frameStore.fileStore.saveFrame(directory, frame);
    }
}
