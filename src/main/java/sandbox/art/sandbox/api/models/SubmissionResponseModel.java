package sandbox.art.sandbox.api.models;

/**
 * A submitted or shared board: its id, its image, its animation if any and its share link.
 */
public class SubmissionResponseModel {
    private String id;
    private String imgUrl;
    private String animationUrl;
    private String shareUrl;

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAnimationUrl() {
        return animationUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
