/*
 * Picks one of two API calls by kind and applies it to the API object with the stored string.
 */
package app.boards;

import app.functions.ActionTask;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;

public final class BoardUrlMapper implements ActionTask {
    public final int kind;
    public final String value;

    public BoardUrlMapper(String str, int i) {
        this.kind = i;
        this.value = str;
    }

    @Override
    public Object apply(Object obj) {
        // Kind 0 asks for the board link; every other kind, negatives included, asks for the large
        // file.
        switch (this.kind) {
            case 0:
                String str = this.value;
                return ((SandboxRestrictedAPI) obj).getBoardLink(str);
            default:
                String str2 = this.value;
                return ((SandboxRestrictedAPI) obj).getLargeFile(str2);
        }
    }
}
