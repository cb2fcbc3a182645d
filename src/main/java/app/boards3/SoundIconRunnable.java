package app.boards3;

import sandbox.art.sandbox.activities.fragments.SoundPresetsLoader;
import sandbox.art.sandbox.activities.fragments.models.SoundIconState;

public final class SoundIconRunnable implements da.a_2 {

    public final SoundPresetsLoader loader;
    public final boolean enabled;

    public SoundIconRunnable(SoundPresetsLoader loader, boolean enabled) {
        this.loader = loader;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        // Publishes ENABLED or DISABLED to the loader's icon state, per the flag fixed at
        // construction.
        loader.iconState.d(enabled ? SoundIconState.ENABLED : SoundIconState.DISABLED);
    }
}
