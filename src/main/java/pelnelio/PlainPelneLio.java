/*
 * Supplies the base exporter's file dates from the board directory that the boards repository
 * resolves. It reads the board's record from the record store, logging a read failure and
 * returning null.
 */
package pelnelio;

import app.boards.RecordStore;

import com.google.gson.Gson;

import java.io.File;

import org.apache.commons.lang3.time.FastDateFormat;

import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.RecordsRepositoryException;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Record;

import app.logging.Logger2;

public final class PlainPelneLio extends PelneLioSource{
    public final BoardsRepository boardsRepository;
    public final RecordStore recordsRepository;


    public PlainPelneLio(
            Board board,
            File rootDir,
            Gson gson,
            BoardsRepository boardsRepository,
            RecordStore recordsRepository,
            FastDateFormat dateFormat
    ) {
        super(board, rootDir, gson, dateFormat);
        this.boardsRepository = boardsRepository;
        this.recordsRepository = recordsRepository;

    }

    @Override
    public long boardLastModified() {
        // File.lastModified gives 0 for a missing directory, and that 0 is then formatted as an
        // export date.
        return boardsRepository.getBoardDir(board.getId()).lastModified();
    }

    @Override
    public long metaLastModified() {
        // The meta date comes from meta.json inside the same directory; a missing file also gives
        // 0.
        return new File(boardsRepository.getBoardDir(board.getId()), "meta.json").lastModified();
    }

    @Override
    public Record loadRecord() {
        Record result = null;
        try {
            result = recordsRepository.readRecord(board.getId());
        } catch (RecordsRepositoryException e) {
            Logger2.logError(e);
        }
        return result;
    }
}
