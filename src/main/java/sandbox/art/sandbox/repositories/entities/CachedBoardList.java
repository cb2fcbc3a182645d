package sandbox.art.sandbox.repositories.entities;

import java.util.List;

import sandbox.art.sandbox.api.models.BoardLiteModel;
import sandbox.art.sandbox.api.models.SourceModel;

/**
 * One page of a board list as it is cached on disk.
 */
public class CachedBoardList {
    public List<BoardLiteModel> items;
    public String nextCursor;
    public SourceModel src;
    public FeedMeta meta;
}
