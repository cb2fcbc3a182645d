/*
 * Last step of the UTM report chain. It takes the SandboxRestrictedAPI emitted by the device
 * Single and returns the result of its utm call, built from the stored fields and the advertising
 * id; that result becomes the chain's output.
 */
package app.bootstrap;

import io.reactivex.functions.Function;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;

public final class UtmRequestFunction implements Function {
    public final String source;
    public final String campaign;
    public final String keywords;
    public final String adId;
    public final String appsFlyerUid;
    public final String advertisingId;

    public UtmRequestFunction(String source, String campaign, String keywords, String adId, String appsFlyerUid, String advertisingId) {
        this.source = source;
        this.campaign = campaign;
        this.keywords = keywords;
        this.adId = adId;
        this.appsFlyerUid = appsFlyerUid;
        this.advertisingId = advertisingId;
    }

    @Override
    public Object apply(Object o) {
        // The second utm argument is always passed as null.
        return ((SandboxRestrictedAPI) o)
                .utm(source, null, campaign, keywords, adId, appsFlyerUid, advertisingId);
    }
}
