package g8;

import java.util.List;

import te.ContentEntity;
import te.ContentItem;

/**
 * A user_event_content row with the user_event_source rows its source_id points at.
 */
public class ContentList {
    public ContentEntity content;
    public List<ContentItem> items;
}
