/*
 * Second step of the UTM report chain. It receives the advertising id from the previous Single and
 * flat-maps the device's SandboxClient Single into UtmRequestFunction, carrying the attribution
 * fields along. The input is cast to String, so a value of another type fails the chain through
 * the flat map's error path.
 */
package app.bootstrap;

import android.app.Application;

import app.sandbox.client.SandboxClient;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleFlatMap;

public final class UtmFlatMapper implements Function {
    public final Application application;
    public final String source;
    public final String campaign;
    public final String keywords;
    public final String adId;
    public final String appsFlyerUid;

    public UtmFlatMapper(Application application, String source, String campaign, String keywords, String adId, String appsFlyerUid) {
        this.application = application;
        this.source = source;
        this.campaign = campaign;
        this.keywords = keywords;
        this.adId = adId;
        this.appsFlyerUid = appsFlyerUid;
    }

    @Override
    public Object apply(Object o) {
        // Each apply call asks SandboxClient for a new device Single built from the application
        // context.
        return new SingleFlatMap<>(
                SandboxClient.getInstance(this.application.getApplicationContext()).createDeviceSingle(),
                new UtmRequestFunction(source, campaign, keywords, adId, appsFlyerUid, (String) o));
    }
}
