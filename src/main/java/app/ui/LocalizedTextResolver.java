/*
 * Picks a localized string from a language-keyed map and puts a price into an offer button's text.
 * The device language is read once, at construction, and resolveLocalizedText uses it to choose
 * the button text.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.Button;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sandbox.art.sandbox.api.models.DeviceStateModel;

public final class LocalizedTextResolver {
	public String language;

	public LocalizedTextResolver() {
		Locale locale = Locale.getDefault();
		if (locale != null) {
			language = locale.getLanguage();
		}
	}

	public static boolean hasUnlimitedOffer(DeviceStateModel deviceStateModel) {
		return deviceStateModel != null &&
				deviceStateModel.getFeatures() != null &&
				deviceStateModel.getFeatures().getUnlimitedAccessOffer() != null;
	}

	public final String resolveLocalizedText(Map<String, String> purchaseButtonLocalizedTexts) {
		if (purchaseButtonLocalizedTexts != null) {
			// Lookup order is the device language, then "en", then null; for example, "de" with
			// keys {en, fr} returns the en entry.
			if (!TextUtils.isEmpty(language) && purchaseButtonLocalizedTexts.containsKey(language)) {
				return purchaseButtonLocalizedTexts.get(language);
			} else if (purchaseButtonLocalizedTexts.containsKey("en")) {
				return purchaseButtonLocalizedTexts.get("en");
			}
		}
		return null;
	}

	@SuppressLint("ClickableViewAccessibility")
	public final void applyOfferPrice(Button button, DeviceStateModel.AccessOfferButton accessOfferButton, String skuPrice) {
		if (button == null || accessOfferButton == null || skuPrice == null) {
			return;
		}

		final String buttonText = resolveLocalizedText(accessOfferButton.getText());
		if (TextUtils.isEmpty(buttonText)) {
			return;
		}

		final String pattern = "<price>";
		// Only the first "<price>" is replaced. Both sides are quoted, so regex characters or '$'
		// in the price are literal.
		final String buttonTextPrice = buttonText.replaceFirst(Pattern.quote(pattern), Matcher.quoteReplacement(skuPrice));
		// If the text had no placeholder and doesn't already contain the price, the button keeps
		// its old text.
		if (buttonTextPrice.contains(skuPrice)) {
			button.setText(buttonTextPrice);
		}
	}
}
