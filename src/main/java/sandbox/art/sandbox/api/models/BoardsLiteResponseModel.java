package sandbox.art.sandbox.api.models;

import java.util.List;

/**
 * A page of boards; nextCursor names the next page, null after the last.
 */
public class BoardsLiteResponseModel {
    public List<BoardLiteModel> items;
    public String nextCursor;
    public SourceModel src;
}
