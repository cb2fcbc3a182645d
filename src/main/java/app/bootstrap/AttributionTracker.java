/*
 * Starts AppsFlyer attribution by registering an AttributionConversionHandler for conversion data
 * and then starting tracking.
 */
package app.bootstrap;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;

public final class AttributionTracker {

    /**
     * Returns the value only when it is a String. For example, a Long id or a null value gives
     * null.
     */
    public static String stringOrNull(AttributionTracker tracker, Object object) {
        return object instanceof String ? (String) object : null;
    }

    /**
     * The listener is registered before tracking starts, so conversion data has a receiver.
     */
    public void start(Application application) {
        AppsFlyerLib.getInstance().registerConversionListener(
                application.getApplicationContext(),
                new AttributionConversionHandler(AttributionTracker.this, application)
        );
        AppsFlyerLib.getInstance().startTracking(application, "YOUR_APPSFLYER_DEV_KEY");
    }

}
