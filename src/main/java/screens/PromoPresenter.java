package screens;

/**
 * The screen that shows the promo banner (PromoBannerController is made for it).
 */
public interface PromoPresenter {
}
