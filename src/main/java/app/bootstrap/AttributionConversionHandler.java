/*
 * Receives AppsFlyer conversion data and, for a non-organic first launch, sends a UTM report with
 * the attribution fields, the AppsFlyer UID and the device's advertising id. The report runs as an
 * RxJava chain: the advertising id is fetched on an I/O thread, UtmFlatMapper turns it into the
 * device request, and the outcome reaches ResultConsumer or FunctionDispatcher on the main thread.
 * The other AppsFlyer callbacks do nothing.
 */
package app.bootstrap;

import android.annotation.SuppressLint;
import android.app.Application;

import ads.GoogleAdvertisingIdGenerator;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import app.core.FunctionDispatcher;
import app.animation.fragments.ResultConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.Objects;

public final class AttributionConversionHandler implements AppsFlyerConversionListener {

    public final AttributionTracker tracker;
    public final Application application;

    public AttributionConversionHandler(AttributionTracker tracker, Application application) {
        this.tracker = tracker;
        this.application = application;
    }

    @Override
    @SuppressLint("CheckResult")
    public void onConversionDataSuccess(Map<String, Object> data) {
        // af_status must equal "Non-organic" exactly, and is_first_launch must be the Boolean
        // true. A String "true" or a missing key skips the report.
        if (data != null && Objects.equals(data.get("af_status"), "Non-organic") && Objects.equals(data.get("is_first_launch"), true)) {
            String source;
            String campaign;
            String keywords;
            String adId;
            // Facebook installs report ad, campaign and ad-set ids, with the source fixed to
            // facebook. Other installs use media source, campaign name and keywords, and send no
            // ad id. Any value that is not a String becomes null.
            if (Objects.equals(data.get("is_fb"), true)) {
                adId = AttributionTracker.stringOrNull(tracker, data.get("ad_id"));
                campaign = AttributionTracker.stringOrNull(tracker, data.get("campaign_id"));
                keywords = AttributionTracker.stringOrNull(tracker, data.get("adset_id"));
                source = "facebook";
            }
            else {
                adId = null;
                source = AttributionTracker.stringOrNull(tracker, data.get("media_source"));
                campaign = AttributionTracker.stringOrNull(tracker, data.get("campaign"));
                keywords = AttributionTracker.stringOrNull(tracker, data.get("af_keywords"));
            }
            String appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(application.getApplicationContext());
            // subscribeOn puts the id lookup and the flat-mapped request on Schedulers.io;
            // observeOn moves only the final callbacks to the main thread.
            new SingleFlatMap<>(new SingleFromCallable<>(new GoogleAdvertisingIdGenerator(application, 1)),
                    new UtmFlatMapper(application, source, campaign, keywords, adId, appsFlyerUid))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ConsumerSingleObserver<>(new ResultConsumer(1),
                            new FunctionDispatcher(10)));
        }
    }

    @Override
    public void onConversionDataFail(String s) {

    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {

    }

    @Override
    public void onAttributionFailure(String s) {

    }
}
