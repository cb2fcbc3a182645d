package sandbox.art.sandbox.api.models;

/**
 * A search term suggested for a query, with the part that matches it (offset and length).
 */
public class SuggestedItemModel {
    private String term;
    private Integer offset;
    private Integer length;

    public String getTerm() {
        return term;
    }

    public Integer getOffset() {
        return offset;
    }

    public Integer getLength() {
        return length;
    }
}
