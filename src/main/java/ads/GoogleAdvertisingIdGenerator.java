package ads;

import android.app.Application;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;

/**
 * Reads the device's Google advertising id. Without Play services the call fails and the error
 * goes to the subscriber.
 */
public final class GoogleAdvertisingIdGenerator implements Callable<String> {
    public final Application application;

    public GoogleAdvertisingIdGenerator(Application application, int kind) {
        this.application = application;
    }

    @Override
    public String call() throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(application).getId();
    }
}
