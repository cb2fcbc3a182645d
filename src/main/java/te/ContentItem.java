package te;

import sandbox.art.sandbox.api.models.SourceModel;

/**
 * Row of user_event_source: a content source, stored as JSON in the src column.
 */
public class ContentItem {
    public long id;
    public SourceModel src;
}
