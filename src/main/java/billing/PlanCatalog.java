/*
 * A fixed lookup from store product identifiers to short plan names, filled once when the class
 * loads; get returns null for any identifier not listed.
 */
package billing;

import java.util.HashMap;

public final class PlanCatalog {
    public static final HashMap PRODUCT_PLANS = new HashMap();

    static {
        PRODUCT_PLANS.put("art.sandbox.sub.week.test", "weekly_trial");
        PRODUCT_PLANS.put("art.sandbox.subs.month.test", "monthly");
        PRODUCT_PLANS.put("art.sandbox.subs.year.test", "annual");
        PRODUCT_PLANS.put("art.sandbox.subs.one.month.promo", "promo_monthly");
        PRODUCT_PLANS.put("art.sandbox.subs.one.year.promo", "promo_annual");
    }
}
