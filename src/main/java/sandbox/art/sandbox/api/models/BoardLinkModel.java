package sandbox.art.sandbox.api.models;

/**
 * The link that shares a board.
 */
public class BoardLinkModel {
    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }
}
