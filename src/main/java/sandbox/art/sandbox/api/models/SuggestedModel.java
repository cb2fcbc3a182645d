/*
 * Wraps the list of search suggestions returned for one query.
 */
package sandbox.art.sandbox.api.models;

import java.util.List;

public class SuggestedModel {
    private List<SuggestedItemModel> items;

    public List<SuggestedItemModel> getItems() {
        return items;
    }
}
