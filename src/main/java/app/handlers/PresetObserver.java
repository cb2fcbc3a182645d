package app.handlers;

import androidx.lifecycle.Observer;

import app.boards3.GamesPagerFragment;

import sandbox.art.sandbox.repositories.entities.ColoringPreset;

/**
 * Kind 7 applies the sound preset chosen for the hint pager; while the pager is paused it is kept
 * until the next resume.
 */
public final class PresetObserver implements Observer<ColoringPreset> {
    public final GamesPagerFragment fragment;
    public final int kind;

    public PresetObserver(GamesPagerFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(ColoringPreset preset) {
        if (kind == 7) {
            if (fragment.paused) {
                fragment.pendingPreset = preset;
            } else {
                fragment.applyPreset(preset);
            }
        }
    }
}
