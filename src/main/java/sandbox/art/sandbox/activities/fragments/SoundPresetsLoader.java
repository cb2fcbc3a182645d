package sandbox.art.sandbox.activities.fragments;

import androidx.lifecycle.MutableLiveData;

import app.viewmodel.MainViewModel;

import sandbox.art.sandbox.activities.fragments.models.SoundIconState;

/**
 * Loads the sound presets for the colouring screen into its view model; the sound icon follows
 * iconState.
 */
public final class SoundPresetsLoader {
    public final MainViewModel viewModel;
    public final MutableLiveData<SoundIconState> iconState;

    public SoundPresetsLoader(MainViewModel viewModel) {
        this.viewModel = viewModel;
        this.iconState = viewModel.soundIconState;
    }
}
