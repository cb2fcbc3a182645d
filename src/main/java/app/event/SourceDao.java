/*
 * Declares lookup by source model and insert for user_event_source rows.
 */
package app.event;

import sandbox.art.sandbox.api.models.SourceModel;

import te.ContentItem;

public interface SourceDao {

    ContentItem findByModel(final SourceModel src);

    long insert(final ContentItem entity);
}
