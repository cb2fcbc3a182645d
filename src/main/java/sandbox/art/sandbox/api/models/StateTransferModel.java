package sandbox.art.sandbox.api.models;

/**
 * An archive of the app's content uploaded for another device: its id and where to fetch it.
 */
public class StateTransferModel {
    public String id;
    public String binaryUrl;
}
