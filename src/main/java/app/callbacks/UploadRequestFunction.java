/*
 * Maps an API instance to a request call with the stored body. Type 0 uploads archived content and
 * any other type submits board states, and whatever the chosen API method returns is passed back
 * unchanged.
 */
package app.callbacks;

import app.functions.ActionTask;

import okhttp3.RequestBody;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;

public final class UploadRequestFunction implements ActionTask {
    public final RequestBody body;
    public final int type;

    public UploadRequestFunction(RequestBody body, int type) {
        this.type = type;
        this.body = body;
    }

    @Override
    public final Object apply(final Object o) {
        switch (type) {
            case 0: {
                return ((SandboxRestrictedAPI) o).uploadArchivedContent(this.body);
            }
            default:
                return ((SandboxRestrictedAPI) o).submitBoardsStates(body);
        }
    }
}
