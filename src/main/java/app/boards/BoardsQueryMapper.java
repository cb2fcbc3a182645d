/*
 * Runs a board search on the API object with a keyword, a sort order and tags, asking for a fixed
 * number of results.
 */
package app.boards;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.functions.ActionTask;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;

public final class BoardsQueryMapper implements ActionTask {
    public final String keyword;
    public final String sort;
    public final List tags;
    public final int limit;

    public BoardsQueryMapper(String keyword, String sort, ArrayList tags) {
        this.keyword = keyword;
        this.sort = sort;
        this.tags = tags;
        // Every search asks for at most 40 boards; the constructor offers no way to change this.
        this.limit = 40;
    }

    @Override
    public Object apply(Object techApi) {
        // Tags are sent comma-joined, so ["x","y"] becomes "x,y".
        return ((SandboxRestrictedAPI) techApi).getBoardsByQuery(keyword, sort, TextUtils.join(",", tags), limit);
    }
}
