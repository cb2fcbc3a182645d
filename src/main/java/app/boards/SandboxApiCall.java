/*
 * Rx Function that maps a SandboxRestrictedAPI to a request for the stored id: getLargeFile for
 * mode 0 and getUIEffect for any other mode. SuggestionLoader uses mode 1 inside a flat-map.
 */
package app.boards;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import io.reactivex.functions.Function;

public final class SandboxApiCall implements Function {

    public final int mode;
    public final String id;

    public SandboxApiCall(String id, int mode) {
        this.mode = mode;
        this.id = id;
    }

    @Override
    public Object apply(Object object) {
        switch (mode) {
            case 0:
                SandboxRestrictedAPI api = (SandboxRestrictedAPI) object;
                String value = this.id;
                return api.getLargeFile(value);

            default:
                api = (SandboxRestrictedAPI) object;
                value = this.id;
                return api.getUIEffect(value);
        }
    }
}
