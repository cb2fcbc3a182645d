/*
 * Carries one board of a list answer as plain accessors over its fields, and BoardModel extends it
 * with the board's content and palette, so any change here also reaches whole boards.
 */
package sandbox.art.sandbox.api.models;

import java.util.List;

/**
 * A board as lists give it: its id, previews and properties (Board.Property names), without
 * content.
 */
public class BoardLiteModel {
    /**
     * Unlike the other fields, id is public, so callers can read or set it directly as well as
     * through getId and setId.
     */
    public String id;
    /**
     * Each URL is kept as the text it arrives as; nothing in this class checks or loads it.
     */
    private String previewGrayScaleUrl;
    private String previewColorUrl;
    private String previewGrayScaleTransparentUrl;
    private String animationUrl;
    private BoardCopyrightInfoModel copyright;
    private List<String> properties;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPreviewGrayScaleUrl() {
        return previewGrayScaleUrl;
    }

    public void setPreviewGrayScaleUrl(String previewGrayScaleUrl) {
        this.previewGrayScaleUrl = previewGrayScaleUrl;
    }

    public String getPreviewColorUrl() {
        return previewColorUrl;
    }

    public void setPreviewColorUrl(String previewColorUrl) {
        this.previewColorUrl = previewColorUrl;
    }

    /**
     * This URL has no setter, so code using this class's methods can read it but never change it.
     */
    public String getPreviewGrayScaleTransparentUrl() {
        return previewGrayScaleTransparentUrl;
    }

    public String getAnimationUrl() {
        return animationUrl;
    }

    public void setAnimationUrl(String animationUrl) {
        this.animationUrl = animationUrl;
    }

    public BoardCopyrightInfoModel getCopyright() {
        return copyright;
    }

    public void setCopyright(BoardCopyrightInfoModel copyright) {
        this.copyright = copyright;
    }

    public List<String> getProperties() {
        return properties;
    }

    public void setProperties(List<String> properties) {
        this.properties = properties;
    }
}
