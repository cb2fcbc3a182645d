/*
 * Once a restricted API client is supplied, sends the product id and purchase token for
 * verification. The answer is routed through AcknowledgeCallback to the stored listener.
 */
package app.sandbox.boards;

import app.sandbox.client.Callback;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;

public final class PurchaseVerifier implements Callback {
    public final String productId;
    public final PurchaseListener listener;

    @Override
    public void onComplete(final Throwable t, final SandboxRestrictedAPI sandboxRestrictedAPI) {
        sandboxRestrictedAPI.verifyPurchase(this.productId, this.purchaseToken).enqueue(new AcknowledgeCallback(this.listener));

    }

    public final String purchaseToken;

    public PurchaseVerifier(final String productId, final String purchaseToken, final PurchaseListener listener) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.listener = listener;
    }
}
