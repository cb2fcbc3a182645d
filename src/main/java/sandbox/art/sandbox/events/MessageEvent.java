package sandbox.art.sandbox.events;

/**
 * A message for the screens.
 */
public class MessageEvent {
}
