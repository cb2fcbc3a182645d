package sandbox.art.sandbox.api.models;

import java.io.Serializable;

/**
 * The payload of a user event: the list it came from and, for a purchase, what was bought.
 */
public class UserEventModel {
    public String src;
    public String from;
    public Purchase purchase;

    public static class Purchase implements Serializable {
        public String productId;
        public String purchaseToken;
    }
}
