package sandbox.art.sandbox.api.models;

/**
 * A collection as the server keeps it.
 */
public class CollectionModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
