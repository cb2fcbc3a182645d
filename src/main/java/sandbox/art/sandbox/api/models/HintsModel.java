package sandbox.art.sandbox.api.models;

import java.util.List;

import sandbox.art.sandbox.repositories.entities.Hints;

/**
 * The hints the server suggests: boards to colour next, each with its card style.
 */
public class HintsModel {
    private List<Hints.Hint> items;
    /** Where the hints come from, reported with the events of the boards opened from them. */
    private SourceModel src;

    public List<Hints.Hint> getItems() {
        return items;
    }

    public SourceModel getSrc() {
        return src;
    }
}
