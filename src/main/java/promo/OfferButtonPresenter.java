/*
 * Shows and hides an offer button together with its Waves view, taking the button's pressed color
 * and label from the unlimited-access offer held by the device-state repository. show() does its
 * setup once per hide() cycle. It fades the button in from transparent, takes a pressed color from
 * the offer with a gray fallback and an idle color from the repository, and builds a localized
 * label with narrow emoji stripped. It then attaches a touch listener that swaps the two colors.
 * The shown flag is the only guard against repeated setup.
 */
package promo;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

import app.boards.DeviceStateRepository;

import app.paint.BoardPaint;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.views.Waves;

public final class OfferButtonPresenter
{
    /**
     * Set by show() and cleared by hide(); while it is true, further show() calls return at once.
     */
    public boolean shown;
    public Button button;
    public Waves waves;
    public DeviceStateRepository offerSource;

    public OfferButtonPresenter(Button button, Waves waves, DeviceStateRepository offerSource)
    {
        this.button = button;
        this.waves = waves;
        this.offerSource = offerSource;
    }

    public final void hide()
    {
        shown = false;
        // Clearing the animation stops any running button animation before the view is hidden.
        button.clearAnimation();
        button.setVisibility(View.GONE);
        waves.setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void show()
    {
        if (shown) return;
        shown = true;

        button.setAlpha(0f);
        button.setVisibility(View.VISIBLE);

        // Setup color
        offerSource.ensureLoaded();
        // Each link in the offer, action button and background color chain is checked, so any
        // missing part leaves appearance null and the gray fallback applies.
        DeviceStateModel.ActionButton.BackgroundColor appearance = null;
        if
        (
                offerSource.getUnlimitedAccessOffer() != null
                        && offerSource.getUnlimitedAccessOffer().getActionButton() != null
                        && offerSource.getUnlimitedAccessOffer().getActionButton().getBackgroundColor() != null
        )
        {
            appearance = offerSource.getUnlimitedAccessOffer().getActionButton().getBackgroundColor();
        }

        Integer activeColorValue = null;
        if (appearance != null)
        {
            try
            {
                // A missing or malformed active color string leaves the value null instead of
                // making show() fail.
                activeColorValue = Color.parseColor(appearance.getActive());
            }
            catch (IllegalArgumentException | NullPointerException exception)
            {
                // Do nothing
            }
        }
        if (activeColorValue == null)
        {
            activeColorValue = Color.parseColor("#AFAFAF");
        }
        int onColor = activeColorValue;

        // The idle color comes from the repository, not from the offer's background color.
        int offColor = offerSource.getActionButtonColor();

        // Setup text
        String title = null;
        String language = Locale.getDefault().getLanguage();
        offerSource.ensureLoaded();
        if
        (
                offerSource.getUnlimitedAccessOffer() != null
                        && offerSource.getUnlimitedAccessOffer().getActionButton() != null
                        && offerSource.getUnlimitedAccessOffer().getActionButton().getText() != null
        )
        {
            String text;
            // The device language code selects the label; a language without an entry falls back
            // to English. A null label becomes empty, which later falls back to the default title.
            if (offerSource.getUnlimitedAccessOffer().getActionButton().getText().containsKey(language))
            {
                text = offerSource.getUnlimitedAccessOffer().getActionButton().getText().get(language);
            } else
            {
                text = offerSource.getUnlimitedAccessOffer().getActionButton().getText().get("en");
            }

            if (text == null) text = "";

            // Drop emoji that render too narrow to be real glyphs
            Paint paint = new BoardPaint(0);
            paint.setTextSize(10);
            Pattern emoji = Pattern.compile("(?:[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|\u24C2\uFE0F?|[\uD83C\uDDE6-\uD83C\uDDFF]{1,2}|[\uD83C\uDD70\uD83C\uDD71\uD83C\uDD7E\uD83C\uDD7F\uD83C\uDD8E\uD83C\uDD91-\uD83C\uDD9A]\uFE0F?|[#*0-9]\uFE0F?\u20E3|[\u2194-\u2199\u21A9-\u21AA]\uFE0F?|[\u2B05-\u2B07\u2B1B\u2B1C\u2B50\u2B55]\uFE0F?|[\u2934\u2935]\uFE0F?|[\u3030\u303D]\uFE0F?|[\u3297\u3299]\uFE0F?|[\uD83C\uDE01\uD83C\uDE02\uD83C\uDE1A\uD83C\uDE2F\uD83C\uDE32-\uD83C\uDE3A\uD83C\uDE50\uD83C\uDE51]\uFE0F?|[\u203C\u2049]\uFE0F?|[\u25AA\u25AB\u25B6\u25C0\u25FB-\u25FE]\uFE0F?|[\u00A9\u00AE]\uFE0F?|[\u2122\u2139]\uFE0F?|\uD83C\uDC04\uFE0F?|\uD83C\uDCCF\uFE0F?|[\u231A\u231B\u2328\u23CF\u23E9-\u23F3\u23F8-\u23FA]\uFE0F?)");
            // The matcher scans the original text while replace() edits the copy. Each narrow
            // match therefore removes all its occurrences at once, and later matches are still
            // found in the original.
            Matcher matcher = emoji.matcher(text);
            while (matcher.find())
            {
                if (!(paint.measureText(matcher.group()) > 7))
                {
                    text = text.replace(matcher.group(), "");
                }
            }
            title = text.trim();
        }
        // Example: a label that trims to empty, or no offer text at all, shows SANDBOX UNLIMITED.
        button.setText(title == null || title.length() == 0 ? "SANDBOX UNLIMITED" : title);

        // mutate() gives this button its own drawable state, so recoloring does not change other
        // views built from the same background resource.
        GradientDrawable drawable = (GradientDrawable) button.getBackground().mutate();
        drawable.setColor(offColor);
        drawable.invalidateSelf();

        button.setOnTouchListener(new ColorTouchListener(drawable, onColor, offColor));

        // The fade lasts 200 ms, and this presenter is handed to OfferButtonShowListener as the
        // animation listener.
        button.animate().alpha(1.0f).setDuration(200).setListener(new OfferButtonShowListener(this))
                .start();
    }
}
