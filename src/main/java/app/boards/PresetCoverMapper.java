/*
 * Rx Function with two modes over a coloring preset repository. Mode 0 ignores its input and
 * returns the repository's presets. Any other mode turns a list of presets into an Observable of
 * (cover URL, target file) pairs for covers that are missing or empty on disk.
 */
package app.boards;

import android.webkit.URLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import io.reactivex.functions.Function;
import androidx.core.util.Pair;
import io.reactivex.Observable;

public final class PresetCoverMapper implements Function {

    public final ColoringPresetsRepository repository;
    public final int mode;

    public PresetCoverMapper(ColoringPresetsRepository repository, int mode) {
        this.mode = mode;
        this.repository = repository;
    }

    public final Object apply(Object param) {
        switch (mode) {
            case 0:
                ColoringPresetsRepository repository = this.repository;
                return repository.getPresets();
            default:
                repository = this.repository;
                List<ColoringPreset> presets = (List<ColoringPreset>) param;
                ArrayList<Pair> pairs = new ArrayList<>();

                for (ColoringPreset preset : presets) {
                    String presetCoverUrl = preset.getCoverUrl();
                    // Presets whose cover URL fails URLUtil.isValidUrl, a null URL included, are
                    // skipped.
                    if (!URLUtil.isValidUrl(presetCoverUrl)) {
                        continue;
                    }
                    File file = repository.presetFiles.presetFile(preset.getId(), presetCoverUrl);
                    // A null file from presetFile also skips the preset.
                    if (file != null) {
                        // only covers that are missing or empty still have to be downloaded
                        if (!(file.exists() && file.length() > 0L)) {
                            pairs.add(new Pair(presetCoverUrl, file));
                        }
                    }
                }
                // For example, two presets with valid covers, one file holding data and one of
                // zero bytes, emit one pair for the zero-byte file. An empty list emits nothing
                // and completes.
                return Observable.fromIterable(pairs);
        }
    }
}
