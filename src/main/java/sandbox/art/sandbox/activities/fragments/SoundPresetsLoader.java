package sandbox.art.sandbox.activities.fragments;

import androidx.lifecycle.MutableLiveData;

import app.boards.ColoringPresetsRepository;
import app.boards3.SoundIconRunnable;
import app.callbacks.ConsumerDispatcher;
import app.callbacks.ResultConsumer2;
import app.dispatch.CallbackDispatcher;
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

    /**
     * The icon pulses while the presets load, then shows the stored sound switch; the presets go
     * to the view model (null when they could not be loaded).
     */
    public void load(ColoringPresetsRepository repository) {
        boolean soundEnabled = repository.soundPreferences.getBoolean("SOUND_ENABLED", false);
        repository.getPresets()
                .doOnSubscribe(new CallbackDispatcher(this, 9))
                .doFinally(new SoundIconRunnable(this, soundEnabled))
                .subscribe(new ResultConsumer2(viewModel, 5), new ConsumerDispatcher(this, 3));
    }
}
