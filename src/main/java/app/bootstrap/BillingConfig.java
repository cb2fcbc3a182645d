package app.bootstrap;

import org.solovyev.android.checkout.Billing;

/**
 * Uses the library's default billing configuration with no overrides.
 */
public final class BillingConfig extends Billing.DefaultConfiguration {
}
