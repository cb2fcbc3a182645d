package app.purchase;

import io.reactivex.functions.Consumer;

/**
 * A consumer of one value: RxJava's Consumer under the name its implementers give it.
 */
public interface PurchaseCallback extends Consumer {
}
