package sandbox.art.sandbox.repositories.entities;

/**
 * A board's painting history: one encoded action per long, oldest first.
 */
public class Record {
    private String id;
    public long[] actions = new long[0];

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long[] getActions() {
        return actions;
    }

    public void setActions(long[] actions) {
        this.actions = actions;
    }
}
