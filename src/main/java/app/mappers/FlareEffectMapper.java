package app.mappers;

import android.webkit.URLUtil;

import org.apache.commons.lang3.Range;

import sandbox.art.sandbox.api.models.UIEffectModel;
import sandbox.art.sandbox.repositories.entities.FlareEffect;

/**
 * Turns the server's flare into the stored flare effect.
 */
public final class FlareEffectMapper {

    /**
     * No flare gives none; a flare without a valid texture URL is refused, and one without its
     * line or timing fails on the missing part.
     */
    public static FlareEffect map(UIEffectModel.Flare flare) {
        if (flare == null) {
            return null;
        }
        if (!URLUtil.isValidUrl(flare.texture_url)) {
            throw new IllegalArgumentException("Invalid texture_url");
        }
        FlareEffect.Direction direction = new FlareEffect.Direction(
                new FlareEffect.Point(flare.start.x, flare.start.y),
                new FlareEffect.Point(flare.stop.x, flare.stop.y));
        return new FlareEffect(flare.texture_url, flare.exclude_color_indexes, direction,
                Range.between(flare.duration.min, flare.duration.max),
                Range.between(flare.delay.min, flare.delay.max));
    }
}
