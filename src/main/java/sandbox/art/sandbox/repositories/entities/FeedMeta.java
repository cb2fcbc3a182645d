package sandbox.art.sandbox.repositories.entities;

/**
 * The feed's version and the date it was last updated, as the server's list source gives them.
 */
public class FeedMeta {
    public String version;
    public String dateUpdate;

    public FeedMeta(String version, String dateUpdate) {
        this.version = version;
        this.dateUpdate = dateUpdate;
    }

    /** A "v2" feed is paged by page number and cached page by page. */
    public boolean isFeedVersionV2() {
        return "v2".equalsIgnoreCase(version);
    }
}
