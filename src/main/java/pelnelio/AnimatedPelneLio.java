/*
 * Exports a board the same way as its base class. For personal boards with animation, it also
 * attaches each frame listed in the board's animated frame index to the exchange model. The file
 * dates come from the board directory that the boards manager's cache resolves, and the record
 * comes from the record store. A failure while loading frames is logged, and the frames collected
 * before it are kept.
 */
package pelnelio;

import app.boards.AnimatedFrameStore;
import app.boards.BoardsManager;
import app.boards.RecordStore;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.store.AnimatedFrameStorage;

import org.apache.commons.lang3.time.FastDateFormat;

import sandbox.art.sandbox.device_content_sync.models.BoardExchangeModel;
import sandbox.art.sandbox.device_content_sync.models.FrameExchangeModel;
import sandbox.art.sandbox.repositories.RecordsRepositoryException;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.AnimatedFrameIndex;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Record;

import app.logging.Logger2;

public final class AnimatedPelneLio extends PelneLioSource{
    public final BoardsManager boardFileStore;
    public final RecordStore recordsRepository;
    public final AnimatedFrameStore animatedFrameStore;


    public AnimatedPelneLio(
            Board board,
            File rootDir,
            Gson gson,
            BoardsManager boardFileStore,
            RecordStore recordsRepository,
            AnimatedFrameStore animatedFrameStore,
            FastDateFormat dateFormat
    ) {
        super(board, rootDir, gson, dateFormat);
        this.animatedFrameStore = animatedFrameStore;
        this.boardFileStore = boardFileStore;
        this.recordsRepository = recordsRepository;
    }

    @Override
    public BoardExchangeModel toExchangeModel() {
        BoardExchangeModel boardModel = super.toExchangeModel();
        // A null base model (no board or no content) is returned unchanged, so frames are only
        // attached to a model that exists.
        if (boardModel != null && board.isPersonalWithAnimation()) {
            ArrayList<FrameExchangeModel> frameModels = new ArrayList<>();
            AnimatedFrameStorage animatedFrameStorage = animatedFrameStore.fileStore;
            try {
                // A null index leaves the frame list empty rather than null, and the model still
                // receives that empty list.
                AnimatedFrameIndex frameIndex = animatedFrameStorage.loadIndex(board.getId());
                if (frameIndex != null) {
                    // Frames are exported in the order the index lists them.
                    for (String frameId : frameIndex.getFrames()) {
                        AnimatedFrame frame = animatedFrameStorage.loadFrame(board.getId(), frameId);
                        FrameExchangeModel frameModel = new FrameExchangeModel();
                        frameModel.ids = frame.getId();
                        frameModel.content = frame.getBoardContent(board.getPalette()).toFlattened();
                        // The stored duration is divided by 1000 as a float, so a stored 1500
                        // becomes 1.5.
                        frameModel.duration = ((float)frame.getDuration()) / 1000;
                        frameModels.add(frameModel);
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                Logger2.logError(e);
            }
            // This runs after a caught exception too, so the model carries whatever frames loaded
            // before the failure.
            boardModel.frames = frameModels;
        }
        return boardModel;
    }

    @Override
    public long boardLastModified() {
        // File.lastModified returns 0 when the directory does not exist, and the caller formats
        // that 0 as a date.
        return boardFileStore.cache.boardDir(board.getId()).lastModified();
    }

    @Override
    public long metaLastModified() {
        return new File(boardFileStore.cache.boardDir(board.getId()), "meta.json").lastModified();
    }

    @Override
    public Record loadRecord() {
        Record result = null;
        try {
            // A repository exception is logged and null is returned, so callers must handle a
            // missing record.
            result = recordsRepository.readRecord(board.getId());
        } catch (RecordsRepositoryException e) {
            Logger2.logError(e);
        }
        return result;
    }
}
