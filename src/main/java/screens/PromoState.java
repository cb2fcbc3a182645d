package screens;

/**
 * The state PromoBannerController keeps for its banner; nothing is kept in it yet.
 */
public final class PromoState {
}
