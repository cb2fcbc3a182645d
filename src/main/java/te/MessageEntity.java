package te;

/**
 * Row of user_event_message: one user event waiting to be sent; status holds a MessageStatus value.
 */
public class MessageEntity {
    public long id;
    public String boardId;
    public String type;
    public String properties;
    public int status;

    public MessageEntity(String boardId, String type, String properties, int status) {
        this.boardId = boardId;
        this.type = type;
        this.properties = properties;
        this.status = status;
    }
}
