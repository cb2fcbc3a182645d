package app.billing;

import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;

import java.util.List;

import app.tasks.ResultHandler;

import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleCreate;

/**
 * The store's subscription products, read through Checkout's inventory. Without a store (as in
 * tests) the product comes back with no purchases and no SKUs, so nothing counts as bought.
 */
public final class BillingRepository {
    public final Inventory inventory;
    /** The "subs" product of the last load. */
    public Inventory.Product subscription;

    public BillingRepository(Checkout checkout) {
        this.inventory = checkout.makeInventory();
    }

    /**
     * The "subs" product with its purchases and the details of the given SKUs (ResultHandler asks
     * the inventory, CallbackAdapter hands on the answer).
     */
    public Single<Inventory.Product> loadProducts(List<String> skus) {
        return new SingleCreate<>(new ResultHandler(2, this, skus));
    }
}
