package app.bootstrap;

import org.solovyev.android.checkout.Billing;

/**
 * Uses the library's default billing configuration. The app ships no licence key: the library
 * needs a non-empty value, and this placeholder is no key, so no purchase signature verifies and
 * every purchase stays unverified.
 */
public final class BillingConfig extends Billing.DefaultConfiguration {
    @Override
    public String getPublicKey() {
        return "NO_LICENCE_KEY";
    }
}
