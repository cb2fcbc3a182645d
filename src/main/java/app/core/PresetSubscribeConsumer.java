package app.core;

import io.reactivex.functions.Consumer;

import app.animation.fragments.BaseGameFragment;
import sandbox.art.sandbox.activities.fragments.models.SoundIconState;

/**
 * Kind 8: while a sound preset is being selected, the game screen's sound icon shows loading.
 */
public final class PresetSubscribeConsumer implements Consumer {
    public final BaseGameFragment fragment;
    public final int kind;

    public PresetSubscribeConsumer(BaseGameFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void accept(Object disposable) {
        fragment.viewModel.postSoundIconState(SoundIconState.LOADING_PRESET);
    }
}
