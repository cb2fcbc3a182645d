package sandbox.art.sandbox.device_content_sync.models;

import java.util.List;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * A board as the device content archive holds it (board.json of the board's zip).
 */
public class BoardExchangeModel {
    public String id;
    public String content;
    public String datePublish;
    public List<Board.Property> properties;
    public String animationUrl;
    public FileDate fileDate;
    public List<Board.PaletteColor> palette;
    public List<Board.PaletteColor> customPalette;
    public boolean isSharedBoard;
    public List<FrameExchangeModel> frames;

    /**
     * The board's file dates, formatted with the exchange date format.
     */
    public static class FileDate {
        public String dateCreate;
        public String dateUpdate;

        public FileDate(String dateCreate, String dateUpdate) {
            this.dateCreate = dateCreate;
            this.dateUpdate = dateUpdate;
        }
    }
}
