/*
 * Action that posts ENABLED or DISABLED to the loader's iconState, chosen by the flag fixed at
 * construction, so one instance always posts the same state.
 */
package app.boards3;

import io.reactivex.functions.Action;

import sandbox.art.sandbox.activities.fragments.SoundPresetsLoader;
import sandbox.art.sandbox.activities.fragments.models.SoundIconState;

public final class SoundIconRunnable implements Action {

    public final SoundPresetsLoader loader;
    public final boolean enabled;

    public SoundIconRunnable(SoundPresetsLoader loader, boolean enabled) {
        this.loader = loader;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        loader.iconState.postValue(enabled ? SoundIconState.ENABLED : SoundIconState.DISABLED);
    }
}
