/*
 * Turns a server colouring-preset item into a value object and lists the media files it needs
 * downloaded. fromModel is the only shown code that fills the fields, so a preset made with the
 * no-argument constructor has every URL null and is not paid. getSoundMediaUrls gathers the
 * non-empty sound URLs in a fixed order, and getMediaUrls builds on that list by putting the cover
 * in front.
 */
package sandbox.art.sandbox.repositories.entities;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sandbox.art.sandbox.api.models.ColoringPresetItemModel;

/**
 * A colouring preset: a cover and the sounds played while colouring. A paid preset needs the
 * subscription.
 */
public class ColoringPreset implements Serializable {
    private String id;
    private boolean paid;
    private String coverUrl;
    private String tapSoundUrl;
    private String doubleTapSoundUrl;
    private String tapMissSoundUrl;
    private String paletteChangeSoundUrl;
    private String backgroundSoundUrl;

    /** Null for an item without an id. */
    public static ColoringPreset fromModel(ColoringPresetItemModel model) {
        // TextUtils.isEmpty treats null and "" alike, so a model with either kind of id gives null
        // and callers must check for it.
        if (model == null || TextUtils.isEmpty(model.id)) {
            return null;
        }
        ColoringPreset preset = new ColoringPreset();
        preset.id = model.id;
        // Only the exact, case-sensitive value "PAID" marks the preset as paid; null, "paid" or
        // any other type gives false, and calling equals on the literal keeps a null type from
        // throwing.
        preset.paid = "PAID".equals(model.type);
        preset.coverUrl = model.coverUrl;
        preset.tapSoundUrl = model.tapSoundUrl;
        preset.doubleTapSoundUrl = model.doubleTapSoundUrl;
        preset.tapMissSoundUrl = model.tapMissSoundUrl;
        preset.paletteChangeSoundUrl = model.paletteChangeSoundUrl;
        preset.backgroundSoundUrl = model.backgroundSoundUrl;
        return preset;
    }

    public String getId() {
        return id;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTapSoundUrl() {
        return tapSoundUrl;
    }

    public String getDoubleTapSoundUrl() {
        return doubleTapSoundUrl;
    }

    public String getTapMissSoundUrl() {
        return tapMissSoundUrl;
    }

    public String getPaletteChangeSoundUrl() {
        return paletteChangeSoundUrl;
    }

    public String getBackgroundSoundUrl() {
        return backgroundSoundUrl;
    }

    /** The sound files to download; missing ones are left out. */
    public List<String> getSoundMediaUrls() {
        // A new list on each call, so a caller may change it; getMediaUrls depends on this when it
        // inserts the cover.
        List<String> urls = new ArrayList<>();
        // The order is fixed: tap, double tap, miss, palette change, background. With only the tap
        // and background URLs set, the result is [tap, background].
        for (String url : new String[]{tapSoundUrl, doubleTapSoundUrl, tapMissSoundUrl,
                paletteChangeSoundUrl, backgroundSoundUrl}) {
            if (!TextUtils.isEmpty(url)) {
                urls.add(url);
            }
        }
        return urls;
    }

    /** The cover and the sounds. */
    public List<String> getMediaUrls() {
        List<String> urls = getSoundMediaUrls();
        if (!TextUtils.isEmpty(coverUrl)) {
            // Index 0 puts the cover first: a cover and a tap sound give [cover, tap]. An empty
            // cover is left out, so the list can be empty.
            urls.add(0, coverUrl);
        }
        return urls;
    }
}
