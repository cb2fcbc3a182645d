package sandbox.art.sandbox.api.models;

/**
 * The server's answer to a write: whether it took it.
 */
public class AcknowledgedModel {
    public boolean acknowledged;
}
