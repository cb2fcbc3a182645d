package app.handlers;

import io.reactivex.functions.Consumer;

import app.animation.fragments.BaseGameFragment;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.models.SoundIconState;

/**
 * Kind 2: a sound preset could not be selected. Sound is turned off; the message shows only while
 * the game screen is not paused.
 */
public final class PresetLoadAction implements Consumer<Throwable> {
    public final BaseGameFragment fragment;
    public final int kind;

    public PresetLoadAction(BaseGameFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        fragment.presetRepository.setSoundEnabled(false);
        fragment.viewModel.postSoundIconState(SoundIconState.DISABLED);
        if (!fragment.paused) {
            fragment.showError(fragment.getString(R.string.default_error_text));
        }
    }
}
