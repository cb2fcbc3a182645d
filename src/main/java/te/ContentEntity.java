package te;

/**
 * Row of user_event_content: a board shown in a channel, tied to the content source it came from.
 */
public class ContentEntity {
    public long id;
    public String boardId;
    public int channel;
    public long sourceId;

    public ContentEntity(String boardId, int channel, long sourceId) {
        this.boardId = boardId;
        this.channel = channel;
        this.sourceId = sourceId;
    }
}
