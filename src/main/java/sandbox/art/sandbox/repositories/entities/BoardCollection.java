package sandbox.art.sandbox.repositories.entities;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import sandbox.art.sandbox.api.models.CollectionTemplateModel;

/**
 * A user's collection of boards. Its meta.json holds the @Expose fields; serverId is the id the
 * server gave it once synced.
 */
public class BoardCollection implements Serializable {
    @Expose private String id;
    @Expose private String serverId;
    @Expose private String name;
    @Expose private String templateId;
    @Expose private ArrayList<String> boardIds = new ArrayList<>();

    public BoardCollection() {
    }

    public BoardCollection(CollectionTemplateModel template) {
        this.name = template.getName();
        this.templateId = template.getId();
    }

    /** The id of the template the collection was made from, if any. */
    public String getTemplateId() {
        return templateId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getBoardIds() {
        if (boardIds == null) {
            boardIds = new ArrayList<>();
        }
        return boardIds;
    }

    public void setBoardIds(ArrayList<String> boardIds) {
        this.boardIds = boardIds;
    }

    /** The ids to send to the server. */
    public ArrayList<String> getServerBoardIds() {
        return new ArrayList<>(getBoardIds());
    }

    /** Adds a board once; the last added is the collection's cover. */
    public void addBoardId(String boardId) {
        getBoardIds().remove(boardId);
        getBoardIds().add(boardId);
    }

    public String getLastBoardId() {
        return getBoardIds().isEmpty() ? null : boardIds.get(boardIds.size() - 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BoardCollection)) {
            return false;
        }
        BoardCollection other = (BoardCollection) o;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name)
                && getBoardIds().equals(other.getBoardIds());
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
