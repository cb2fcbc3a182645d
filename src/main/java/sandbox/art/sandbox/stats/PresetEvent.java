package sandbox.art.sandbox.stats;

/**
 * One preset (photo filter) statistics event: what happened to which preset, and when.
 */
public final class PresetEvent {
    public enum ACTION {
        PRESET_VIEWED, PRESET_PREVIEWED, PRESET_USED, PRESET_PURCHASE_SHOWED, PRESET_PURCHASED
    }

    public final String presetId;
    public final ACTION action;
    public final long time;

    public PresetEvent(String presetId, ACTION action) {
        this.presetId = presetId;
        this.action = action;
        this.time = System.currentTimeMillis();
    }
}
