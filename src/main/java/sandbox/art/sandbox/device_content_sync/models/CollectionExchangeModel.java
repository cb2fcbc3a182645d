package sandbox.art.sandbox.device_content_sync.models;

import java.util.List;

import sandbox.art.sandbox.api.models.BoardLiteModel;

/**
 * A collection as the archive's col.json holds it.
 */
public class CollectionExchangeModel {
    public String id;
    public String name;
    public String updateDate;
    public List<BoardLiteModel> boards;

    /**
     * This app writes an empty id for a collection without a server id and never null, so a
     * missing id marks a collection written by the other platform, whose boards are not reversed.
     */
    public boolean fromIos() {
        return id == null;
    }
}
