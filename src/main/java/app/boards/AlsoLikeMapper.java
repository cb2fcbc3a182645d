/*
 * Calls getAlsoLike on the API object it is given, passing the stored board id, page, sort and
 * tags, so the request can be built now and run later.
 */
package app.boards;

import android.text.TextUtils;

import java.util.List;

import app.functions.ActionTask;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;

public final class AlsoLikeMapper implements ActionTask {
    public final String boardId;
    public final int page;
    public final String sort;
    public final List tags;

    public AlsoLikeMapper(int page, String boardId, String sort, List tags) {
        this.boardId = boardId;
        this.page = page;
        this.sort = sort;
        this.tags = tags;
    }

    @Override
    public Object apply(Object techApi) {
        // Tags go out as one comma-joined string, so ["a","b"] becomes "a,b" and an empty list
        // becomes "".
        return ((SandboxRestrictedAPI) techApi).getAlsoLike(boardId, page, sort, TextUtils.join(",", tags));
    }
}
