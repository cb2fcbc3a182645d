package sandbox.art.sandbox.api.models;

/**
 * Where a board list came from, as the server names it; it is sent back with user events.
 */
public class SourceModel {
    public String sourceId;
    public String version;
}
