package sandbox.art.sandbox.activities.fragments.models;

/** What the sound button of a game shows. */
public enum SoundIconState {
    LOADING_PRESETS,
    LOADING_PRESET,
    DISABLED,
    ENABLED
}
