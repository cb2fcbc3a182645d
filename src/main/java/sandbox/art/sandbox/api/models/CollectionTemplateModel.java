/*
 * Holds a suggested collection's id and name; only the name can be changed, through setName.
 */
package sandbox.art.sandbox.api.models;

/**
 * A suggested collection name.
 */
public class CollectionTemplateModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
