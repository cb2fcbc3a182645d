/*
 * Rx Function with two modes over a coloring preset repository. Mode 0 converts a
 * ColoringPresetsModel into a list of ColoringPreset entities. Any other mode passes a (String,
 * File) pair to saveImage and returns the result as an Observable.
 */
package app.boards;

import java.io.File;
import java.util.ArrayList;

import sandbox.art.sandbox.api.models.ColoringPresetItemModel;
import sandbox.art.sandbox.api.models.ColoringPresetsModel;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import io.reactivex.functions.Function;
import androidx.core.util.Pair;

public final class PresetMapper implements Function {

    public final ColoringPresetsRepository repository;
    public final int mode;

    public PresetMapper(ColoringPresetsRepository repository, int mode) {
        this.mode = mode;
        this.repository = repository;
    }

    public final Object apply(Object input) {
        switch (mode) {
            case 0:
                ColoringPresetsRepository repository = this.repository;
                ColoringPresetsModel presets = (ColoringPresetsModel) input;
                ArrayList<ColoringPreset> presetList = new ArrayList<>();

                // A null model yields an empty list. Items for which fromModel returns null are
                // dropped, so three items with one that cannot be converted give a two-element
                // list.
                if (presets != null) {
                    for (ColoringPresetItemModel item : presets.items) {
                        ColoringPreset preset = ColoringPreset.fromModel(item);
                        if (preset != null) {
                            presetList.add(preset);
                        }
                    }
                }
                return presetList;
            default:
                repository = this.repository;
                Pair data = (Pair) input;
                // The pair holds the string key first and the File second, the same order in which
                // PresetCoverMapper and BoardTask build their pairs; saveImage takes the file
                // first.
                String coverKey = (String) data.first;
                return repository.saveImage((File) data.second, coverKey).toObservable();
        }
    }
}
