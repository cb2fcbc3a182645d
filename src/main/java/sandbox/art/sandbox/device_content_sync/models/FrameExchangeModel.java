package sandbox.art.sandbox.device_content_sync.models;

/**
 * One animation frame of a personal board in the archive; duration is in seconds.
 */
public class FrameExchangeModel {
    public String ids;
    public String content;
    public float duration;
}
