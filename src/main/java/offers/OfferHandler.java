package offers;

/**
 * A step that a purchase offer interrupted; the screen runs it once the purchase screen returns.
 */
public interface OfferHandler {
    void run();
}
